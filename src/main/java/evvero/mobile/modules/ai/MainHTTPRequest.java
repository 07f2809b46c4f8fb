/*
 * Runs the location lookups for the ai module by sending Volley GET requests that return XML,
 * converting each response to JSON and reporting back through Callback. Nearby searches from
 * doRequest, and bus stops from doSearchBusStop rebuilt into the same one-entry dataset shape,
 * collect in the paired jsonArray and totalDatas buffers. When the request flagged as last and all
 * earlier requests have finished, onRequestFinished calls checkResult. checkResult waits for the
 * bus stop lookups if searchBusStop is set, turns buffered entries into venue and distance
 * records, clears the buffers and hands the records to MainCollection for sorting. The onSorted
 * handler built in the constructor then trims the venue list, collects the matching results and
 * calls onResult. getDataFromLocation and getCurrentLocation are separate single lookups that
 * answer through their own callback methods.
 */
package evvero.mobile.modules.ai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import evvero.mobile.service.URLFactory;

/**
 * Holds the state of one search round: the buffers, flags and venue list are reset only inside
 * checkResult, so one instance should run one round at a time.
 */
public class MainHTTPRequest {

    /**
     * One entry kept by getDataFromLocation, all values as text; latitude comes from the response
     * field y and longitude from x.
     */
    public static class Collection {
        public String latitude;
        public String longitude;
        public String pid;
        public String aid;
        public String venue;
        public String address;

        public Collection(String latitude, String longitude, String pid, String aid, String venue, String address){
            this.latitude = latitude;
            this.longitude = longitude;
            this.pid = pid;
            this.aid = aid;
            this.venue = venue;
            this.address = address;
        }
    }

    /**
     * onResult follows each sorting round (true) or onError (false); onGetCurrentLocationResult
     * gets empty strings when nothing matched and nulls on a request error; onGetDataFromLocation
     * gets the filtered list, which is empty after an error.
     */
    interface Callback {
        void onResult(boolean result, MainCollection mainCollection, ChatHistory chatHistory);
        void onGetCurrentLocationResult(String venue, String address);
        void onGetDataFromLocation(List<Collection> result);
    }

    /**
     * Used to obtain the shared request queue and handed to BusStop.
     */
    private Context context;
    public Callback callback;
    private MainCollection mainCollection;
    public int totalResultFetched;
    /**
     * Capped total per buffered response; entry i belongs to jsonArray entry i, and checkResult
     * relies on that pairing.
     */
    private List<Integer> totalDatas;
    /**
     * JSON form of every response buffered during the current round, emptied at the end of
     * checkResult.
     */
    private JSONArray jsonArray;

    /**
     * Replaced by a new list on each getDataFromLocation call, and that same list is passed to
     * onGetDataFromLocation.
     */
    public List<Collection> collectionList;

    /**
     * Trimmed venue names of the current round in buffer order; checkResult rebuilds it and
     * onSorted reads it.
     */
    public List<String> venues = new ArrayList<>();
    /**
     * Read only by onSorted, where the names are joined with spaces and tested for bus and MRT
     * keywords.
     */
    public List<String> categoryNames = new ArrayList<>();

    /**
     * When true, checkResult waits until searchBusStopDone becomes true before reading the
     * buffers.
     */
    public boolean searchBusStop = false;
    public boolean searchBusStopDone = false;

    /**
     * Leaves mainCollection and totalDatas unset, so this form suits getDataFromLocation and
     * getCurrentLocation; doRequest, checkResult and onError need the chat-history constructor.
     */
    public MainHTTPRequest(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.totalResultFetched = 0;
        this.jsonArray = new JSONArray();
        Log.d("SingaporeMapAI", "MainHTTPRequest, initialize");
    }

    /**
     * Creates the MainCollection whose onSorted handler finishes each round, plus the totalDatas
     * buffer used by doRequest and checkResult.
     */
    public MainHTTPRequest(Context context, ChatHistory chatHistory, Callback callback) {
        this.context = context;
        this.mainCollection = new MainCollection(chatHistory, new MainCollection.Callback() {
            @Override
            public void onSorted(List<MainCollection.collectTemporary> result) {

                // With no venues or no sorted results, nothing is collected and the handler goes
                // straight to onResult.
                if(venues.size() > 0) {
                    if(result.size() > 0) {

                        // Deduplicates before counting, so five distinct names never trigger the
                        // trimming below.
                        List<String> newVenue = MainCollection.removeDuplicates(venues);

                        // Two or more names are joined, e.g. ["bus", "stop"] gives "bus stop"; an
                        // empty list leaves the category empty.
                        String mCategoryName = "";
                        if(categoryNames.size() > 1) {
                            mCategoryName = String.join(" ", categoryNames);
                        } else if(categoryNames.size() == 1) {
                            mCategoryName = categoryNames.get(0);
                        }

                        // Too many venues: keep the first bus stop, MRT station and other venues only
                        if(newVenue.size() > 5){

                            // These fields outlive a round, so they are reset to -1, meaning not
                            // found, before each scan.
                            indexOfBus = -1;
                            indexOfTaxi = -1;
                            indexOfMrt = -1;
                            indexOfOtherCats = -1;

                            // lastIndex counts null and empty entries too, so the indexes match
                            // indexTemp in the second pass.
                            int lastIndex = 0, indexTrigger = 0;
                            for (String venue: newVenue) {
                                if (venue != null && !venue.isEmpty()) {
                                    // Only the first bus venue is recorded; it adds to
                                    // indexTrigger only when the category also mentions bus.
                                    if (venue.trim().toLowerCase().contains("bus")) {
                                        if (indexOfBus < 0) {
                                            indexOfBus = lastIndex;

                                            if (mCategoryName.trim().toLowerCase().contains("bus")) {
                                                indexTrigger++;
                                            }
                                        }
                                    } else {
                                        // The same rule for the first venue matched by
                                        // containsAllMRTKeyword, checked against the category.
                                        if (StringHelper.containsAllMRTKeyword(venue.trim().toLowerCase())) {
                                            if (indexOfMrt < 0) {
                                                indexOfMrt = lastIndex;
                                                if (StringHelper.containsAllMRTKeyword(mCategoryName.trim().toLowerCase())) {
                                                    indexTrigger++;
                                                }
                                            }
                                        } else {
                                            // A plain venue marks the start of other venues only
                                            // when the category is empty or names neither public
                                            // transport nor MRT.
                                            if (!mCategoryName.isEmpty()) {
                                                    if (!StringHelper.containsPublicTransportationKeyword(mCategoryName) && !StringHelper.containsAllMRTKeyword(mCategoryName)) {
                                                        if (indexOfOtherCats < 0) {
                                                            indexOfOtherCats = lastIndex;
                                                        }
                                                    }
                                            } else {
                                                if (indexOfOtherCats < 0) {
                                                    indexOfOtherCats = lastIndex;
                                                }
                                            }
                                        }
                                    }
                                }
                                lastIndex++;
                            }

                            // indexTrigger is 0, 1 or 2, the number of transport kinds both found
                            // and asked for; 0 means no transport category, so up to five venues
                            // may be taken.
                            if(indexTrigger < 1){
                                indexTrigger = 5;
                            }

                            List<String> venue = new ArrayList<String>();

                            int indexMain = 0, indexTemp = 0;
                            // Example with an empty category and no MRT matches: for Cafe A, Bus
                            // Stop X, Mall B, Bus Stop Y, Shop C, Park D, indexOfOtherCats is 0
                            // and indexOfBus is 1, so the pass adds Cafe A, Bus Stop X, Mall B,
                            // Bus Stop Y and Shop C, then stops at five.
                            for (String keptVenue: newVenue) {
                                if (keptVenue != null && !keptVenue.isEmpty()) {
                                    // Checked first, so the first bus venue is taken at its own
                                    // index even when the other-venue branch is already active.
                                    if (indexTemp >= indexOfBus && indexOfBus >= 0) {
                                        venue.add(keptVenue);
                                        indexOfBus = -1;
                                        indexMain++;
                                    } else if (indexTemp >= indexOfMrt && indexOfMrt >= 0) {
                                        venue.add(keptVenue);
                                        indexOfMrt = -1;
                                        indexMain++;
                                    } else if (indexTemp >= indexOfOtherCats && indexOfOtherCats >= 0) {
                                        venue.add(keptVenue);
                                        // Once active, this branch adds every later non-empty
                                        // venue not taken by the bus or MRT branches, including
                                        // further bus stops, until the list holds five.
                                        if(venue.size() >= 5) {
                                            indexOfOtherCats = -1;
                                        }
                                        indexMain++;
                                    }
                                }
                                indexTemp++;
                                // With indexTrigger 1 or 2 the pass ends after that many
                                // additions, whichever branches made them.
                                if (indexMain >= indexTrigger) {
                                    break;
                                }
                            }

                            // Nothing picked: fall back to the first five venues
                            int counterVenue = 0;
                            if(venue.size() < 1){
                                // counterVenue counts only non-empty names, so five real names are
                                // taken when that many exist.
                                for (String keptVenue: newVenue) {
                                    if (keptVenue != null && !keptVenue.isEmpty()) {
                                        venue.add(keptVenue);
                                        counterVenue++;
                                    }
                                    if (counterVenue >= 5) {
                                        break;
                                    }
                                }
                            }

                            // Only the selected names can be matched against the sorted results
                            // below.
                            newVenue = venue;
                        }

                        // Each sorted result is paired with the first kept name equal to its
                        // venue, and that name is removed so it is collected at most once; results
                        // whose venue is not kept are dropped.
                        for (MainCollection.collectTemporary resultResultPoint : result) {
                            if (newVenue.size() > 0) {
                                int loop = -1;
                                for (String keptVenue : newVenue) {
                                    loop++;
                                    if (keptVenue != null && !keptVenue.isEmpty()) {
                                        if (keptVenue.equals(resultResultPoint.venue)) {
                                            // Removing is safe only because the break follows at
                                            // once and ends this iteration over the list.
                                            newVenue.remove(loop);

                                            // The distance is passed as whole-number text, e.g.
                                            // 152.6 becomes "153".
                                            mainCollection.collectResult(resultResultPoint.venue, resultResultPoint.address, String.valueOf(Math.round(resultResultPoint.distance)));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs after every sort, whether or not anything was collected.
                callback.onResult(true, mainCollection, mainCollection.chatHistory);
            }
        });
        this.callback = callback;
        this.totalResultFetched = 0;
        this.jsonArray = new JSONArray();
        totalDatas = new ArrayList<Integer>();
        Log.d("SingaporeMapAI", "MainHTTPRequest, initialize");
    }

    /**
     * Reports failure with the collection and chat history as they stand.
     */
    public void onError() {
        callback.onResult(false, mainCollection, mainCollection.chatHistory);
    }

    /**
     * Bus stop results go straight into the shared buffers; checkResult waits for them only when
     * searchBusStop is true.
     */
    public void doSearchBusStop(double lat, double lng, int limit) {
        
        // getNearestBusStopForLocationRequest takes longitude before latitude.
        new BusStop(this.context, new BusStop.Callback() {
            @Override
            public void onResultForLocationRequest(List<BusStop.BusStopData> busStopDataList) {

                Log.d("SingaporeMapAI", "MainHTTPRequest, doSearchBusStop, onResultForLocationRequest, busStopDataList size: " + busStopDataList.size());

                // indx counts from 1, so the call for the final stop has index equal to the list
                // size and marks the lookup done.
                if (busStopDataList.size() > 0) {
                    int indx = 0;
                    for (BusStop.BusStopData busStopData: busStopDataList) {
                        indx++;
                        getBusStopDataFromLocation(busStopData.venue, busStopData.location, Double.toString(busStopData.distance), indx, busStopDataList.size());
                    }
                } else {
                    // An empty list still ends the wait in checkResult.
                    Log.d("SingaporeMapAI", "MainHTTPRequest, doSearchBusStop, onResultForLocationRequest, searchBusStopDone busStopDataList.size() == 0");
                    searchBusStopDone = true;
                }

            }

            @Override
            public void onResult(int total) {
            }
        }).getNearestBusStopForLocationRequest(lng, lat, -1.0, limit);
    }

    /**
     * Collects one nearby-search response per call. checkResult runs once the request flagged
     * isLastRequest and every request sent before it have finished, on success or error, so one
     * request per round carries the flag.
     */
    public void doRequest(String longitude, String latitude, String category, double distance, int limit, boolean isLastRequest) {

        // x carries the longitude and y the latitude; category, distance and limit are inserted as
        // given and start=0 asks for the first page.
        String urlString = URLFactory.getServer() + "/api/nearby_2/location_3?" +
                "output=xml" +
                "&profile=iphone" +
                "&country=sg" +
                "&category=" + category +
                "&nocache=1" +
                "&x=" + longitude +
                "&y=" + latitude +
                "&dist=" + distance +
                "&start=0" +
                "&limit=" + limit +
                "&ver=0";

        Log.d("SingaporeMapAI", "MainHTTPRequest, doRequest, URL: " + urlString);

        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlString) {

                        // Line breaks are removed before both the DOM parse and the JSON
                        // conversion.
                        String removedLineBreaks = xmlString.replaceAll("\\r?\\n", "");

                        // The count is capped at the requested limit, e.g. total 40 with limit 10
                        // stores 10, so checkResult reads at most 10 entries from this response.
                        int total = getTotalValue(removedLineBreaks);
                        if(total > limit) {
                            total = limit;
                        }

                        JSONObject json = new XmlToJson.Builder(removedLineBreaks).build().toJson();

                        // Both buffers are appended together so their indexes stay paired.
                        jsonArray.put(json);
                        totalDatas.add(total);

                        onRequestFinished(isLastRequest);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SingaporeMapAI", "MainHTTPRequest, doRequest, Error: " + error.getMessage());

                    // A failed request is counted down too, or the round would never reach
                    // checkResult.
                    onRequestFinished(isLastRequest);

                }
            });
        // Counted before queuing; onRequestFinished takes one off on success or error.
        pendingRequests++;
        queue.add(stringRequest);

    }

    /**
     * Cuts the text to 30 characters, then URL-encodes it as UTF-8 and turns the encoder's + for a
     * space into %20, e.g. "Orchard Road" becomes "Orchard%20Road".
     */
    private static String encode(String input) {
        String temp = input;
        if(input.length() > 30){
            temp = temp.substring(0, 30);
        }

        try {
            return URLEncoder.encode(temp, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            return "";
        }
    }

    /**
     * Reads the total attribute of the root element; a missing or empty attribute, XML that fails
     * to parse, or a non-numeric value all give 1.
     */
    private static int getTotalValue(String xmlString) {

        int total = 1; // default value 1

        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Makes the parser reject any DOCTYPE; parsers without this feature go on parsing
                // without the restriction.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));
            document.getDocumentElement().normalize();

            // getAttribute returns an empty string when the attribute is absent, which keeps the
            // default.
            String totalX = document.getDocumentElement().getAttribute("total");

            if(totalX != null && !totalX.isEmpty()){
                // "0" gives 0, and callers then skip the response because they handle only totals
                // of 1 or more.
                total = Integer.parseInt(totalX);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * Scratch positions for the onSorted selection, valid only inside one run of it.
     */
    private int indexOfBus;
    private int indexOfTaxi;
    private int indexOfMrt;
    private int indexOfOtherCats;

    /**
     * Requests sent by doRequest that have not yet answered or failed.
     */
    private int pendingRequests = 0;
    /**
     * Set when the flagged last request finishes, so the round can end once the counter reaches
     * zero.
     */
    private boolean lastRequestDone = false;

    private static RequestQueue requestQueue;

    /** The one request queue of the AI searches (also used by SerpApi and ViewOnMap). */
    static synchronized RequestQueue getRequestQueue(Context context) {
        // Built once on the application context, so the queue does not keep an Activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Example: three requests with the third flagged; if it finishes first the counter goes 3 to 2
     * and the flag is set, and checkResult runs when the other two bring it to 0.
     */
    private void onRequestFinished(boolean isLastRequest) {
        pendingRequests--;
        if (isLastRequest) {
            lastRequestDone = true;
        }
        if (lastRequestDone && pendingRequests <= 0) {
            // Cleared before checkResult so the next round needs its own flagged request.
            lastRequestDone = false;
            checkResult();
        }
    }

    /**
     * Escapes only &, < and >, which is enough for text placed inside elements; null stays null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Guards Double.parseDouble in checkResult; an empty distance returns false and drops the
     * entry.
     */
    private static boolean isParsableNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wraps one bus stop in the one-entry dataset format of the nearby search so checkResult reads
     * it like any other response.
     */
    private void getBusStopDataFromLocation(String venue, String address, String distance, int index, int total) {

        Log.d("SingaporeMapAI", "MainHTTPRequest, doSearchBusStop, onResultForLocationRequest, getBusStopDataFromLocation, index: "+ index + ", total: " + total);

        String xml = "";
        // total="1" makes getTotalValue return 1, so checkResult reads data as a single object.
        xml = xml + "<dataset total=\"1\">\n";
        xml = xml + "<data>\n";
        xml = xml + "<v>"+ escapeXml(venue) +"</v>\n";
        xml = xml + "<a>" +escapeXml(address)+ "</a>\n";
        // distance comes from Double.toString, e.g. "85.3", which checkResult rounds to 85.
        xml = xml + "<d>" + distance + "</d>\n";
        xml = xml + "</data>\n";
        xml = xml + "</dataset>";

        String removedLineBreaks = xml.replaceAll("\\r?\\n", "");

        int value = getTotalValue(removedLineBreaks);
        if(value > 1) {
            value = 1;
        }

        JSONObject json = new XmlToJson.Builder(removedLineBreaks).build().toJson();

        jsonArray.put(json);
        totalDatas.add(value);

        // The call with the highest index marks the bus stop lookup done.
        if (index >= total) {

            Log.d("SingaporeMapAI", "MainHTTPRequest, doSearchBusStop, onResultForLocationRequest, searchBusStopDone, index ("+index+") >= total ("+total+")");

            searchBusStopDone = true;
        }

    }

    /**
     * Looks a venue up by name with limit=1 and buffers the answer with its count capped at 1.
     */
    private void getBusStopDataFromLocation(String venue, int index, int total) {

        String urlString = URLFactory.getServer() + "/api/search/" +
                "all?" +
                "output=xml" +
                "&lang=en" +
                "&ver=0" +
                "&profile=sd_mobile" +
                "&start=0" +
                "&no_cache=1" +
                "&show_additional=0" +
                "&ver=0" +
                "&country=sg" +
                "&limit=1" +
                "&q=" + encode(venue);

        Log.d("SingaporeMapAI", "MainHTTPRequest, getBusStopDataFromLocation, URL: " + urlString);

        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlString) {

                        Log.d("SingaporeMapAI", "MainHTTPRequest, getBusStopDataFromLocation, Success, length of xmlstring is "+ xmlString.length());

                        String removedLineBreaks = xmlString.replaceAll("\\r?\\n", "");

                        // The cap makes checkResult read data as a single object, the shape
                        // produced when one data element is returned.
                        int value = getTotalValue(removedLineBreaks);
                        if(value > 1) {
                            value = 1;
                        }

                        JSONObject json = new XmlToJson.Builder(removedLineBreaks).build().toJson();

                        jsonArray.put(json);
                        totalDatas.add(value);

                        // Done is set by whichever response carries the final index, on success or
                        // on error.
                        if (index >= total) {
                            searchBusStopDone = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (index >= total) {
                    searchBusStopDone = true;
                }

            }
        });
        queue.add(stringRequest);

    }

    /**
     * Searches by keyword and reports kept entries through onGetDataFromLocation; matchers must
     * not be null, and an empty array switches to the bld filter.
     */
    public void getDataFromLocation(String keyword, String[] matchers, int limit, String country) {

        String urlString = URLFactory.getServer() + "/api/search/" +
                "all?" +
                "output=xml" +
                "&lang=en" +
                "&ver=0" +
                "&profile=sd_mobile" +
                "&start=0" +
                "&no_cache=1" +
                "&show_additional=0" +
                "&ver=0" +
                "&country=" + country +
                "&limit="+ limit +
                "&q=" + encode(keyword);

        Log.d("SingaporeMapAI", "MainHTTPRequest, getDataFromLocation, URL: " + urlString);

        // Created before sending so the error path always reports an empty list.
        collectionList = new ArrayList<>();

        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlString) {

                        Log.d("SingaporeMapAI", "MainHTTPRequest, getDataFromLocation, Success, length of xmlstring is "+ xmlString.length());

                        String venue = "";
                        String address = "";
                        String latitude = "";
                        String longitude = "";
                        String pid = "";
                        String aid = "";
                        String bld = "";

                        String removedLineBreaks = xmlString.replaceAll("\\r?\\n", "");

                        // Capped so the total matches the number of entries the request allows.
                        int total = getTotalValue(removedLineBreaks);
                        if(total > limit) {
                            total = limit;
                        }

                        JSONObject json = new XmlToJson.Builder(removedLineBreaks).build().toJson();

                        // With more than one result data is an array; every entry in it is
                        // examined.
                        if (total > 1) {
                            try {
                                JSONArray data = json.getJSONObject("dataset").getJSONArray("data");
                                if (data.length() > 0) {

                                    for(int i = 0; i < data.length(); i++) {

                                        // Reset per entry so a missing field does not carry the
                                        // previous entry's value.
                                        latitude = "";
                                        longitude = "";
                                        pid = "";
                                        aid = "";
                                        venue = "";
                                        address = "";

                                        // Each field is read separately, so one missing field
                                        // leaves only that value empty.
                                        try {
                                            latitude = data.getJSONObject(i).getString("y");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            longitude = data.getJSONObject(i).getString("x");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            pid = data.getJSONObject(i).getString("pid");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            aid = data.getJSONObject(i).getString("aid");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            venue = data.getJSONObject(i).getString("v");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            address = data.getJSONObject(i).getString("a");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Entries with an empty venue or one matched by
                                        // containsUCVenue are never kept.
                                        if (!venue.isEmpty() && !StringHelper.containsUCVenue(venue)) {

                                            // With matchers, an entry is kept when any matcher
                                            // appears in its venue or address, ignoring case and
                                            // surrounding spaces. It is added once.
                                            if(matchers.length >= 1){

                                                for (String matcher : matchers) {
                                                    // Example: matcher " Mall " trims and lowercases to
                                                    // "mall", which keeps a venue named "Sunny Mall".
                                                    if (venue.toLowerCase().trim().contains(matcher.toLowerCase().trim()) || address.toLowerCase().trim().contains(matcher.toLowerCase().trim())) {
                                                        collectionList.add(new Collection(latitude, longitude, pid, aid, venue, address));
                                                        break;
                                                    }
                                                }

                                            } else {

                                                // Without matchers an entry is kept when bld is 1,
                                                // or 0 with containsOtherBuildingLocationKeyword
                                                // true; a missing bld drops it.
                                                bld = "";
                                                try {
                                                    bld = data.getJSONObject(i).getString("bld");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if(!bld.isEmpty()) {

                                                    if(Integer.parseInt(bld) == 1) {
                                                        collectionList.add(new Collection(latitude, longitude, pid, aid, venue, address));
                                                    }

                                                    if(Integer.parseInt(bld) == 0 && StringHelper.containsOtherBuildingLocationKeyword(venue)) {
                                                        collectionList.add(new Collection(latitude, longitude, pid, aid, venue, address));
                                                    }

                                                }

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("SingaporeMapAI", "MainHTTPRequest, getDataFromLocation, parsing data error: " + e.getMessage());
                                e.printStackTrace();
                            }

                        } else if (total == 1) {
                            try {
                                latitude = json.getJSONObject("dataset").getJSONObject("data").getString("y");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                longitude = json.getJSONObject("dataset").getJSONObject("data").getString("x");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                pid = json.getJSONObject("dataset").getJSONObject("data").getString("pid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                aid = json.getJSONObject("dataset").getJSONObject("data").getString("aid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                venue = json.getJSONObject("dataset").getJSONObject("data").getString("v");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                address = json.getJSONObject("dataset").getJSONObject("data").getString("a");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if(!venue.isEmpty() && !StringHelper.containsUCVenue(venue)) {
                                collectionList.add(new Collection(latitude, longitude, pid, aid, venue, address));
                            }

                        }

                        // Called once per response, with an empty list when the total was 0 or
                        // nothing passed the filters.
                        callback.onGetDataFromLocation(collectionList);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SingaporeMapAI", "MainHTTPRequest, getDataFromLocation, Error: " + error.getMessage());
                callback.onGetDataFromLocation(collectionList);

            }
        });
        queue.add(stringRequest);

    }

    /**
     * Fetches the nearby place for a coordinate and reports its venue and address.
     */
    public void getCurrentLocation(String latitude, String longitude) {

        String urlString = URLFactory.getServer() + "/api/location_nearby/" +
                "mobile?" +
                "output=xml" +
                "&x=" + longitude +
                "&y=" + latitude +
                "&ver=0";

        Log.d("SingaporeMapAI", "MainHTTPRequest, getCurrentLocation, URL: " + urlString);

        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlString) {

                        Log.d("SingaporeMapAI", "MainHTTPRequest, getCurrentLocation, Success, length of xmlstring is "+ xmlString.length());

                        String venue = "";
                        String address = "";

                        String removedLineBreaks = xmlString.replaceAll("\\r?\\n", "");

                        // Only used to choose between the array and single-object shapes of data.
                        int total = getTotalValue(removedLineBreaks);

                        JSONObject json = new XmlToJson.Builder(removedLineBreaks).build().toJson();

                        if (total > 1) {
                            try {
                                JSONArray data = json.getJSONObject("dataset").getJSONArray("data");
                                if (data.length() > 0) {
                                    try {
                                        // Only the first entry is used when several are returned.
                                        venue = data.getJSONObject(0).getString("v");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        address = data.getJSONObject(0).getString("a");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("SingaporeMapAI", "MainHTTPRequest, getCurrentLocation, parsing data error: " + e.getMessage());
                                e.printStackTrace();
                            }

                        } else if (total == 1) {
                            try {
                                venue = json.getJSONObject("dataset").getJSONObject("data").getString("v");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                address = json.getJSONObject("dataset").getJSONObject("data").getString("a");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Empty strings reach the callback when the total is 0 or the fields are
                        // missing.
                        callback.onGetCurrentLocationResult(venue, address);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("SingaporeMapAI", "MainHTTPRequest, getCurrentLocation, Error: " + error.getMessage());
                callback.onGetCurrentLocationResult(null, null);

            }
        });
        queue.add(stringRequest);

    }

    /**
     * Ends a search round: turns the buffered responses into sorted venue records and starts the
     * onSorted handler.
     */
    public void checkResult() {

        // Wait until the bus stop lookups have finished
        if(searchBusStop && !searchBusStopDone) {
            // Re-checks every second on the main looper and keeps waiting until searchBusStopDone
            // is true, with no limit on the number of retries.
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkResult();
                }
            }, 1000);

            return;
        }

        // Both flags are cleared so the next round does not wait on an old bus stop lookup.
        if(searchBusStop) {
            searchBusStop = false;
        }

        if(searchBusStopDone) {
            searchBusStopDone = false;
        }

        // A new list, so onSorted sees only this round's names.
        venues = new ArrayList<String>();

        List<MainCollection.collectTemporary> collectTemporaries = new ArrayList<MainCollection.collectTemporary>();

        try {

            if(jsonArray.length() > 0) {

                JSONObject json;
                int total;

                for(int i = 0; i < jsonArray.length(); i++) {

                    json = jsonArray.getJSONObject(i);
                    // The capped total for this response decides how data is read.
                    total = totalDatas.get(i);

                    if (total > 1) {
                        try {
                            JSONArray data = json.getJSONObject("dataset").getJSONArray("data");
                            if (data.length() > 0) {

                                int nodeList = data.length();
                                // Reads no more entries than the stored total, which was capped at
                                // the request limit.
                                if(nodeList > total) {
                                    nodeList = total;
                                }

                                for (int j = 0; j < nodeList; j++) {

                                    String venue = "";
                                    String address = "";
                                    String distanceX = "";

                                    // Venue and distance share one try, so a missing d leaves the
                                    // distance empty and the entry is dropped.
                                    try {
                                        venue = data.getJSONObject(j).getString("v");
                                        distanceX = data.getJSONObject(j).getString("d");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        address = data.getJSONObject(j).getString("a");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Entries need a name, a numeric distance and no
                                    // containsUCVenue match.
                                    if(!venue.isEmpty() && isParsableNumber(distanceX) && !StringHelper.containsUCVenue(venue)) {

                                        venues.add(venue.trim());

                                        if(address.isEmpty()){
                                            address = "";
                                        }

                                        if(distanceX.isEmpty()){
                                            distanceX = "";
                                        }

                                        // The distance is rounded to a whole number, e.g. "152.6"
                                        // gives 153.
                                        collectTemporaries.add(new MainCollection.collectTemporary(venue.trim(), address, Math.round(Double.parseDouble(distanceX))));
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("SingaporeMapAI", "Error: " + e.getMessage());
                        }

                    } else if (total == 1) {
                        String venue = "";
                        String address = "";
                        String distanceX = "";

                        try {
                            venue = json.getJSONObject("dataset").getJSONObject("data").getString("v");
                            distanceX = json.getJSONObject("dataset").getJSONObject("data").getString("d");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            address = json.getJSONObject("dataset").getJSONObject("data").getString("a");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(!venue.isEmpty() && isParsableNumber(distanceX) && !StringHelper.containsUCVenue(venue)) {

                            venues.add(venue.trim());

                            if(address.isEmpty()){
                                address = "";
                            }

                            if(distanceX.isEmpty()){
                                distanceX = "";
                            }

                            collectTemporaries.add(new MainCollection.collectTemporary(venue.trim(), address, Math.round(Double.parseDouble(distanceX))));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SingaporeMapAI", "Error: " + e.getMessage());
        }

        // Both buffers are emptied together before sorting, so the next round starts with aligned,
        // empty buffers.
        jsonArray = new JSONArray();
        totalDatas.clear();

        // The records go to MainCollection for sorting, and the onSorted handler from the
        // constructor completes the round.
        mainCollection.sortByNearest(collectTemporaries, -1.0, 0);

    }
}
