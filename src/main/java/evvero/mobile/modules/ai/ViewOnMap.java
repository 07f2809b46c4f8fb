/*
 * Turns a venue name, optionally with an address and a coordinate pair, into
 * LocationBusinessServiceOutput items. It sends GET requests to the server's /api/search/all
 * endpoint, flattens each XML reply, converts it to JSON and copies eleven keys into the item's
 * hashData before populateData is called. The single-result methods answer through
 * Callback.onSuccess or onFailed from inside the Volley listeners. The two direction methods send
 * two requests at once, one filling startItem and one filling endItem, and afterSearchForDirection
 * polls on the main looper once a second until both fields are non-null. searchVenue checks its
 * single hit against the given coordinates and hands over to search when the hit is missing or
 * more than 100 metres away; search gathers up to 200 keyword hits, and compare picks one by house
 * number or by distance.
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

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.URLFactory;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Resolves place names to LocationBusinessServiceOutput items through the search API and reports
 * the outcome through Callback. All searches share one request queue. Fields such as venue,
 * startItem, endItem and item are changed by the response listeners, so one instance should run
 * one search flow at a time.
 */
public class ViewOnMap {
    /**
     * Receives the outcome of a search. onSuccess can be handed an item built from empty values
     * when keys were missing, and from compare it can receive null. onDirectionsReady is reached
     * only through afterSearchForDirection, once both items carry a non-empty venue.
     */
    interface Callback {
        void onSuccess(LocationBusinessServiceOutput item);
        void onDirectionsReady(LocationBusinessServiceOutput startItem, LocationBusinessServiceOutput endItem);
        void onFailed();
    }

    /**
     * Only used to obtain the shared Volley request queue from MainHTTPRequest.
     */
    private Context context;
    /**
     * Appended as is to every request URL as the country parameter; the items built from the
     * replies get "sg" instead, whatever this field holds.
     */
    private String countryCode;
    /**
     * Receives every result of this instance; both the response listeners and the poll call it
     * directly.
     */
    private Callback callback;
    /**
     * Query text for most searches. searchLocation and searchLocationForDirection overwrite it
     * with modifiedVenue when their first query finds nothing, so any later call on the same
     * instance searches the modified name.
     */
    private String venue;
    /**
     * Holds the venue as it was before that overwrite. It stays null until a retry happens, and
     * the multi-hit branches skip every entry while it is null, so their name match can only
     * succeed on the retried request.
     */
    private String originalVenue;
    /**
     * Alternative query from the first constructor. When it equals venue, or once a retry has
     * copied it into venue, the retry branch ends with failure instead of searching again.
     */
    private String modifiedVenue;
    /**
     * Reference coordinates from the address constructor; the other constructors leave both at
     * 0.0, which searchVenue treats as not given. compare measures each candidate's distance from
     * this point.
     */
    private double latitude;
    private double longitude;
    /**
     * Address after the constructor's abbreviation and dot clean-up, or an empty string when it
     * reduced to the word singapore. searchVenue uses it as a fallback for the a key, and compare
     * reads its first digit run; only the address constructor assigns it.
     */
    private String correctedAddress;
    /**
     * Lower-cased address with its digit runs removed, used both as the query and as the
     * containment filter in search; search fails at once when it is null or empty.
     */
    private String keyword;
    /**
     * Last item built by searchBusStop, searchLocation, searchVenue or search; each success path
     * replaces it before handing it to the callback.
     */
    private LocationBusinessServiceOutput item;
    /**
     * Candidates gathered by search for compare. Each constructor creates it empty and the code
     * only appends to it, so calling search twice on one instance makes compare see both rounds of
     * candidates.
     */
    private List<LocationBusinessServiceOutput> items;
    /**
     * Results of the two direction requests. They are reset to null when a direction search
     * starts, and each listener path other than the retry assigns a non-null item, which is what
     * the poll waits for.
     */
    private LocationBusinessServiceOutput startItem;
    private LocationBusinessServiceOutput endItem;
    /**
     * Bound to the main looper, so the polling Runnable runs on the main thread;
     * afterSearchForDirection clears it before posting, which keeps at most one poll pending.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    /**
     * For the name searches that may retry, since searchLocation and searchLocationForDirection
     * fall back to modifiedVenue. Coordinates stay 0.0 and keyword stays null, so search would
     * report onFailed at once on an instance made here.
     */
    public ViewOnMap(Context context, String countryCode, String venue, String modifiedVenue, Callback callback) {
        this.context = context;
        this.countryCode = countryCode;
        this.callback = callback;
        this.venue = venue;
        this.modifiedVenue = modifiedVenue;

        items = new ArrayList<>();
    }

    /**
     * For the address-checked lookup used by searchVenue and search. The address is normalised
     * once here and keyword is derived from it; neither field is reassigned later, so both stay
     * fixed for the life of the instance.
     */
    public ViewOnMap(Context context, String countryCode, String venue, String address, double latitude, double longitude, Callback callback) {
        this.context = context;
        this.countryCode = countryCode;
        this.callback = callback;
        this.venue = venue;
        this.latitude = latitude;
        this.longitude = longitude;

        // Replaces whole words only: "Orchard Rd" becomes "Orchard Road", while "Rdx" is left
        // alone because \b needs a word boundary on both sides of the abbreviation.
        address = address.replaceAll("\\bRd\\b", "Road");
        // The pattern also matches the "St" in "St." because the dot is not a word character, so
        // "Main St." becomes "Main Street." before the dot is stripped on the next line.
        address = address.replaceAll("\\bSt\\b", "Street");
        // Removes every dot, not only a trailing one; together with the step above, "10 Bayfront
        // Rd." ends up as "10 Bayfront Road".
        address = address.replace(".", "");
        this.correctedAddress = address;
        // Strips each run of digits together with any hyphens, commas or spaces that follow it,
        // then trims and lower-cases the rest. Tracing "10 Bayfront Road": "10 " is removed, which
        // leaves "bayfront road".
        String keyword = this.correctedAddress.replaceAll("\\d+[-,\\s]*", "").trim().toLowerCase();
        // When only the word singapore is left, both correctedAddress and keyword become empty, so
        // search fails without a request and searchVenue no longer uses the address as a fallback.
        if (keyword.equalsIgnoreCase("singapore")) {
            this.correctedAddress = "";
            keyword = "";
        }
        this.keyword = keyword;

        items = new ArrayList<>();
    }

    /**
     * For a plain name lookup with no retry name, address or coordinates; modifiedVenue,
     * correctedAddress and keyword stay null.
     */
    public ViewOnMap(Context context, String countryCode, String venue, Callback callback) {
        this.context = context;
        this.countryCode = countryCode;
        this.callback = callback;
        this.venue = venue;

        items = new ArrayList<>();
    }

    /**
     * Builds the q parameter. It cuts the text to at most 30 characters, percent-encodes it as
     * UTF-8 and writes spaces as %20 instead of the + that URLEncoder produces, so "Marina Bay
     * Sands" becomes "Marina%20Bay%20Sands".
     */
    private static String encode(String text)
    {
        // The cut happens before encoding, so the limit counts characters of the raw text: a
        // 40-character name keeps its first 30 characters, and the encoded form can be longer than
        // 30.
        final int MAX_LENGTH = 30;

        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }

        String encodedString = "";
        try {
            // UTF-8 is supported on every Java platform, so the empty catch below is not expected
            // to run.
            encodedString = URLEncoder.encode(text, "UTF-8");
            // URLEncoder turns a space into "+" and a literal plus into "%2B", so replacing "+"
            // afterwards only touches encoded spaces: "a+b c" becomes "a%2Bb%20c".
            encodedString = encodedString.replaceAll("\\+", "%20");
        }catch (UnsupportedEncodingException e) {
        }
        return encodedString;
    }

    /**
     * Reads the total attribute of the reply's root element with a DOM parser. It falls back to 1
     * both when the attribute is absent and when parsing fails, so a reply the parser cannot read
     * still goes down the single-result path in the callers that branch on total.
     */
    private static int getTotalValue(String xmlString) {
        int total = 1;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep DTDs and external entities in the response from being processed
            try {
                // Some parsers reject this feature name. The exception is swallowed so that the
                // remaining settings still apply and parsing goes ahead without the feature.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Encodes the text with the platform default charset, which is UTF-8 on Android,
            // before the parser decodes the bytes again.
            Document document = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));
            document.getDocumentElement().normalize();
            // DOM's getAttribute returns an empty string, not null, when the attribute is missing,
            // so it is the isEmpty test that catches an absent total.
            String totalAttribute = document.getDocumentElement().getAttribute("total");
            if (totalAttribute == null || totalAttribute.isEmpty()) {
                totalAttribute = "1";
            }
            // A non-numeric value throws NumberFormatException, which is caught below, and total
            // keeps its initial 1. A value of "0" yields 0, which the callers treat as no result;
            // "25" yields 25, which each caller then caps.
            total = Integer.parseInt(totalAttribute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Resolves dbName into startItem and venue into endItem with two requests of limit 1 that run
     * at the same time, then starts the poll that reports both through onDirectionsReady or
     * onFailed. The method returns before either reply arrives.
     */
    public void searchBusStopForDirection(String dbName) {
        // Clearing both fields first is what lets the poll tell a finished search from an
        // unfinished one; a non-null value left over from an earlier call would otherwise be
        // reported as a new result.
        startItem = null;
        endItem = null;
        // Search dbName
        {
            // countryCode is appended unencoded, while dbName goes through encode and is therefore
            // cut to 30 characters before the request is sent.
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + 1 +
                    "&q=" + encode(dbName);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            // Both requests go to the same queue and are added back to back, so their replies can
            // arrive in either order; each listener writes only its own field.
            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        // Parses one reply into startItem. It sets that field on every path, and
                        // that is the signal the poll waits for.
                        @Override
                        public void onResponse(String xmlstring) {
                            // Every key defaults to an empty string, so a key missing from the
                            // reply ends up as "" in hashData rather than as an absent entry.
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            // Removes LF and CRLF line breaks before both parses; a lone CR is
                            // left in place.
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            int total = getTotalValue(xmlstring);
                            // The request asked for one entry, so a larger total is clamped: a
                            // reply with total 12 is handled like total 1 and read as one data
                            // object.
                            if (total > 1) total = 1;

                            // The whole reply is converted again here for field access; the DOM
                            // parse above only supplies the total.
                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            // A total of zero or below skips the field reading and builds an empty
                            // item in the else branch.
                            if (total == 1) {
                                try {
                                    // Each key sits in its own try block, so a missing key only
                                    // leaves that key empty and the other keys are still read.
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                // Copies the eleven values into a fresh hashData; populateData is
                                // only called after the map is complete.
                                startItem = new LocationBusinessServiceOutput();
                                startItem.hashData = new HashMap<>();
                                startItem.hashData.put("id", id);
                                startItem.hashData.put("aid", aid);
                                startItem.hashData.put("pid", pid);
                                startItem.hashData.put("lid", lid);
                                startItem.hashData.put("cat", cat);
                                startItem.hashData.put("cia", cia);
                                startItem.hashData.put("cg", cg);
                                startItem.hashData.put("v", v);
                                startItem.hashData.put("a", a);
                                startItem.hashData.put("y", y);
                                startItem.hashData.put("x", x);
                                // The item's country is fixed to "sg" regardless of the
                                // countryCode field used in the request URL.
                                startItem.countryCode = "sg";
                                startItem.populateData();
                            } else {
                                // With no result, an empty map still produces a non-null
                                // startItem, so the poll finishes and then reports onFailed if the
                                // item's venue is empty.
                                startItem = new LocationBusinessServiceOutput();
                                startItem.hashData = new HashMap<>();
                                startItem.populateData();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            // A network or server error also sets startItem, so a failed request
                            // does not leave the poll waiting.
                            startItem = new LocationBusinessServiceOutput();
                            startItem.hashData = new HashMap<>();
                            startItem.populateData();
                        }
                    });
            // Enqueuing only schedules the request; the listener runs later, after this method has
            // moved on to the venue request.
            requestQueue.add(stringRequest);
        }
        // Search venue
        {
            // Unlike in searchLocationForDirection, this venue search is fixed at one entry and
            // has no retry.
            int limit = 1;

            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + limit +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            // Same clamp as for dbName: any total above 1 is read as a single data
                            // object.
                            int total = getTotalValue(xmlstring);
                            if (total > 1) total = 1;

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            if (total == 1) {
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                // Uses the same eleven keys as startItem; endItem is the second
                                // field the poll waits for.
                                endItem = new LocationBusinessServiceOutput();
                                endItem.hashData = new HashMap<>();
                                endItem.hashData.put("id", id);
                                endItem.hashData.put("aid", aid);
                                endItem.hashData.put("pid", pid);
                                endItem.hashData.put("lid", lid);
                                endItem.hashData.put("cat", cat);
                                endItem.hashData.put("cia", cia);
                                endItem.hashData.put("cg", cg);
                                endItem.hashData.put("v", v);
                                endItem.hashData.put("a", a);
                                endItem.hashData.put("y", y);
                                endItem.hashData.put("x", x);
                                endItem.countryCode = "sg";
                                endItem.populateData();
                            } else {
                                // An empty endItem still ends the wait, and the venue test in the
                                // poll decides the outcome.
                                endItem = new LocationBusinessServiceOutput();
                                endItem.hashData = new HashMap<>();
                                endItem.populateData();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            // Errors set endItem as well, so the poll can finish either way.
                            endItem = new LocationBusinessServiceOutput();
                            endItem.hashData = new HashMap<>();
                            endItem.populateData();
                        }
                    });
            requestQueue.add(stringRequest);
        }
        // Called straight after enqueuing and before any reply; the first check comes one second
        // later.
        afterSearchForDirection();
    }

    /**
     * Works like searchBusStopForDirection, but the venue request uses the given limit and, when
     * it finds nothing, retries once with modifiedVenue and limit 20. A retry restarts the whole
     * method, so the dbName request is sent a second time and startItem is cleared and filled
     * again.
     */
    public void searchLocationForDirection(String dbName, int limit) {
        // Reset for the same reason as in searchBusStopForDirection; the retry passes through here
        // too and clears the results of the first round.
        startItem = null;
        endItem = null;
        // Search dbName
        {
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + 1 +
                    "&q=" + encode(dbName);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            int total = getTotalValue(xmlstring);
                            if (total > 1) total = 1;

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            if (total == 1) {
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                startItem = new LocationBusinessServiceOutput();
                                startItem.hashData = new HashMap<>();
                                startItem.hashData.put("id", id);
                                startItem.hashData.put("aid", aid);
                                startItem.hashData.put("pid", pid);
                                startItem.hashData.put("lid", lid);
                                startItem.hashData.put("cat", cat);
                                startItem.hashData.put("cia", cia);
                                startItem.hashData.put("cg", cg);
                                startItem.hashData.put("v", v);
                                startItem.hashData.put("a", a);
                                startItem.hashData.put("y", y);
                                startItem.hashData.put("x", x);
                                startItem.countryCode = "sg";
                                startItem.populateData();
                            } else {
                                startItem = new LocationBusinessServiceOutput();
                                startItem.hashData = new HashMap<>();
                                startItem.populateData();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            startItem = new LocationBusinessServiceOutput();
                            startItem.hashData = new HashMap<>();
                            startItem.populateData();
                        }
                    });
            // Queued before the venue request, but the replies may still come back in either
            // order.
            requestQueue.add(stringRequest);
        }
        // Search venue
        {
            // limit is sent to the server and later used to clamp total, so the two agree: with
            // limit 20, a total of 57 is treated as 20.
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + limit +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            int total = getTotalValue(xmlstring);
                            // Only totals above the limit are cut: with limit 5, total 3 stays 3
                            // and goes to the multi-entry branch, while total 9 becomes 5.
                            if (total > limit) total = limit;

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            // With more than one hit, data is read as an array and searched for
                            // the entry whose v equals originalVenue.
                            if (total > 1) {
                                try {
                                    // If data is not an array, getJSONArray throws, the outer
                                    // catch logs the exception, and control drops to the empty
                                    // endItem after the try.
                                    JSONArray dataArray = jsonObject.getJSONObject("dataset").getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        int count = dataArray.length();
                                        // Walks the entries in server order and stops at the first
                                        // name match, so an earlier hit wins over a later one with
                                        // the same name.
                                        for (int i = 0; i < count; i++) {
                                            try {
                                                v = dataArray.getJSONObject(i).getString("v");
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Entries with an empty name are skipped before the
                                            // comparison.
                                            if (v.isEmpty()) continue;

                                            // originalVenue is only set by the retry, so on a
                                            // first call with a limit above 1 every entry is
                                            // skipped here and endItem ends up empty.
                                            if (originalVenue == null) continue;
                                            // The comparison is trimmed and case-insensitive: "
                                            // Marina Bay " matches "marina bay", while "Marina Bay
                                            // Sands" does not.
                                            if (originalVenue.trim().equalsIgnoreCase(v.trim())) {

                                                // The remaining keys are read from the matched entry
                                                // only, after its name has passed.
                                                try {
                                                    y = dataArray.getJSONObject(i).getString("y");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    x = dataArray.getJSONObject(i).getString("x");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    id = dataArray.getJSONObject(i).getString("id");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    pid = dataArray.getJSONObject(i).getString("pid");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    aid = dataArray.getJSONObject(i).getString("aid");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    lid = dataArray.getJSONObject(i).getString("lid");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cat = dataArray.getJSONObject(i).getString("cat");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cia = dataArray.getJSONObject(i).getString("cia");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cg = dataArray.getJSONObject(i).getString("cg");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    a = dataArray.getJSONObject(i).getString("a");
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }

                                                endItem = new LocationBusinessServiceOutput();
                                                endItem.hashData = new HashMap<>();
                                                endItem.hashData.put("id", id);
                                                endItem.hashData.put("aid", aid);
                                                endItem.hashData.put("pid", pid);
                                                endItem.hashData.put("lid", lid);
                                                endItem.hashData.put("cat", cat);
                                                endItem.hashData.put("cia", cia);
                                                endItem.hashData.put("cg", cg);
                                                endItem.hashData.put("v", v);
                                                endItem.hashData.put("a", a);
                                                endItem.hashData.put("y", y);
                                                endItem.hashData.put("x", x);
                                                endItem.countryCode = "sg";
                                                endItem.populateData();

                                                // Returning here skips the empty endItem that
                                                // follows the loop.
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Also catches a data array that cannot be read; after
                                    // logging, control falls through to the empty endItem.
                                    e.printStackTrace();
                                }
                                // Reached when no entry matched or the array could not be read; a
                                // non-null endItem still lets the poll finish.
                                endItem = new LocationBusinessServiceOutput();
                                endItem.hashData = new HashMap<>();
                                endItem.populateData();
                            } else if (total == 1) {
                                // A total of exactly one is read as a single object, as in the
                                // fixed-limit method, with no name check against originalVenue.
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                endItem = new LocationBusinessServiceOutput();
                                endItem.hashData = new HashMap<>();
                                endItem.hashData.put("id", id);
                                endItem.hashData.put("aid", aid);
                                endItem.hashData.put("pid", pid);
                                endItem.hashData.put("lid", lid);
                                endItem.hashData.put("cat", cat);
                                endItem.hashData.put("cia", cia);
                                endItem.hashData.put("cg", cg);
                                endItem.hashData.put("v", v);
                                endItem.hashData.put("a", a);
                                endItem.hashData.put("y", y);
                                endItem.hashData.put("x", x);
                                endItem.countryCode = "sg";
                                endItem.populateData();
                            } else {
                                // Nothing found: retry once with the modified venue name
                                if (!venue.equals(modifiedVenue)) {
                                    // Saves the first name for the name match on the retried
                                    // request before venue is overwritten.
                                    originalVenue = venue;
                                    venue = modifiedVenue;
                                    // Restarts the whole method with limit 20: startItem and
                                    // endItem are set to null, both requests are sent again, and
                                    // afterSearchForDirection replaces the pending poll with a new
                                    // one. Because venue now equals modifiedVenue, a second empty
                                    // reply ends in the else branch below instead of a further
                                    // retry.
                                    searchLocationForDirection(dbName, 20);
                                } else {
                                    // venue already equals modifiedVenue, so no retry is left, and
                                    // an empty endItem ends the wait.
                                    endItem = new LocationBusinessServiceOutput();
                                    endItem.hashData = new HashMap<>();
                                    endItem.populateData();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the other error listeners, this one does not log the error;
                            // it only sets endItem so the poll can finish.
                            endItem = new LocationBusinessServiceOutput();
                            endItem.hashData = new HashMap<>();
                            endItem.populateData();
                        }
                    });
            requestQueue.add(stringRequest);
        }
        // Starts the poll for this call; a retry calls it again and replaces this poll.
        afterSearchForDirection();
    }

    /**
     * Posts one check a second ahead and, if either item is still null, calls itself again, so it
     * keeps polling until both direction listeners have assigned their fields. Each call first
     * drops any check still pending on pollHandler, so repeated calls do not stack polls.
     */
    public void afterSearchForDirection() {
        // Poll every second until both searches have produced a result
        pollHandler.removeCallbacksAndMessages(null);
        // The delay is 1000 ms, so a result is reported up to a second after the later of the two
        // replies arrives.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both fields being non-null means both listeners have run; it says nothing yet
                // about whether either one found anything.
                if (startItem != null && endItem != null) {
                    Log.d("SingaporeMapAI", "Gemini, afterSearchForDirection, search startItem and endItem done!");

                    // A hit counts only when each item's venue field is non-null and non-empty;
                    // one empty side is enough for onFailed.
                    if (startItem.venue != null && !startItem.venue.isEmpty() && endItem.venue != null && !endItem.venue.isEmpty()) {
                        callback.onDirectionsReady(startItem, endItem);
                    } else {
                        callback.onFailed();
                    }
                } else {
                    // Re-entering the method clears pollHandler and posts a fresh check another
                    // second ahead.
                    afterSearchForDirection();
                }
            }
        }, 1000);
    }

    /**
     * Looks up venue with limit 1 and reports the result through onSuccess with startItem; it does
     * not touch endItem or start the poll.
     */
    public void searchOrigin() {
        // startItem is cleared before the request, but without the poll the result only reaches
        // the caller through the callback.
        startItem = null;
        {
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + 1 +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            // The total is computed but not used; the fields below are read
                            // whether the reply holds zero, one or several entries.
                            getTotalValue(xmlstring);

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                                // When data is an array or missing, each getJSONObject call
                                // throws, every key stays empty, and onSuccess still receives an
                                // item built from empty values.
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                startItem = new LocationBusinessServiceOutput();
                                startItem.hashData = new HashMap<>();
                                startItem.hashData.put("id", id);
                                startItem.hashData.put("aid", aid);
                                startItem.hashData.put("pid", pid);
                                startItem.hashData.put("lid", lid);
                                startItem.hashData.put("cat", cat);
                                startItem.hashData.put("cia", cia);
                                startItem.hashData.put("cg", cg);
                                startItem.hashData.put("v", v);
                                startItem.hashData.put("a", a);
                                startItem.hashData.put("y", y);
                                startItem.hashData.put("x", x);
                                startItem.countryCode = "sg";
                                startItem.populateData();
                                // onSuccess is called for any reply that reaches this point,
                                // including one with no entries.
                                callback.onSuccess(startItem);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            // On an error, startItem is still set to an empty item before
                            // onFailed, so the field is non-null either way.
                            startItem = new LocationBusinessServiceOutput();
                            startItem.hashData = new HashMap<>();
                            startItem.populateData();
                            callback.onFailed();
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Single-entry lookup of venue that stores the result in item rather than startItem. It has no
     * reset step, so item keeps its last value until the reply arrives.
     */
    public void searchBusStop() {
        {
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + 1 +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            // As in searchOrigin, the total is discarded and the keys are read
                            // however many entries came back.
                            getTotalValue(xmlstring);

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            try {
                                y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            // A new item replaces the previous one, and the callback receives this
                            // same object.
                            item = new LocationBusinessServiceOutput();
                            item.hashData = new HashMap<>();
                            item.hashData.put("id", id);
                            item.hashData.put("aid", aid);
                            item.hashData.put("pid", pid);
                            item.hashData.put("lid", lid);
                            item.hashData.put("cat", cat);
                            item.hashData.put("cia", cia);
                            item.hashData.put("cg", cg);
                            item.hashData.put("v", v);
                            item.hashData.put("a", a);
                            item.hashData.put("y", y);
                            item.hashData.put("x", x);
                            item.countryCode = "sg";
                            item.populateData();
                            // Reached even when the reply had no data, in which case all eleven
                            // keys are empty strings.
                            callback.onSuccess(item);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            // item is not changed on an error; only onFailed is called.
                            callback.onFailed();
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Looks up venue with the given limit and reports one item through the callback. With a single
     * hit it takes that entry; with several it looks for the entry whose name equals
     * originalVenue; with none it retries once with modifiedVenue and limit 20.
     */
    public void searchLocation(int limit) {
        {
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + limit +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            int total = getTotalValue(xmlstring);
                            // Clamps to the requested limit: with limit 1, a total of 40 becomes 1
                            // and selects the single-object path.
                            if (total > limit) total = limit;

                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            // With several hits, data is read as an array, as in
                            // searchLocationForDirection.
                            if (total > 1) {
                                try {
                                    JSONArray dataArray = jsonObject.getJSONObject("dataset").getJSONArray("data");
                                    if (dataArray.length() > 0) {

                                        int count = dataArray.length();
                                        for (int i = 0; i < count; i++) {
                                            try {
                                                v = dataArray.getJSONObject(i).getString("v");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (v.isEmpty()) continue;

                                            // On a first call originalVenue is null, so every
                                            // entry is skipped and onFailed follows; only a
                                            // retried call has a name to compare against.
                                            if (originalVenue == null) continue;
                                            // The match is trimmed and case-insensitive, and the
                                            // first matching entry in server order is returned.
                                            if (originalVenue.trim().equalsIgnoreCase(v.trim())) {

                                                try {
                                                    y = dataArray.getJSONObject(i).getString("y");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    x = dataArray.getJSONObject(i).getString("x");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    id = dataArray.getJSONObject(i).getString("id");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    pid = dataArray.getJSONObject(i).getString("pid");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    aid = dataArray.getJSONObject(i).getString("aid");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    lid = dataArray.getJSONObject(i).getString("lid");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cat = dataArray.getJSONObject(i).getString("cat");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cia = dataArray.getJSONObject(i).getString("cia");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    cg = dataArray.getJSONObject(i).getString("cg");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    a = dataArray.getJSONObject(i).getString("a");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                item = new LocationBusinessServiceOutput();
                                                item.hashData = new HashMap<>();
                                                item.hashData.put("id", id);
                                                item.hashData.put("aid", aid);
                                                item.hashData.put("pid", pid);
                                                item.hashData.put("lid", lid);
                                                item.hashData.put("cat", cat);
                                                item.hashData.put("cia", cia);
                                                item.hashData.put("cg", cg);
                                                item.hashData.put("v", v);
                                                item.hashData.put("a", a);
                                                item.hashData.put("y", y);
                                                item.hashData.put("x", x);
                                                item.countryCode = "sg";
                                                item.populateData();
                                                callback.onSuccess(item);

                                                // Returning keeps the onFailed below from firing
                                                // after a success.
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached when no entry matched, the array was empty, or it could
                                // not be read.
                                callback.onFailed();
                            } else if (total == 1) {
                                // One hit is taken as is, with no name check against
                                // originalVenue.
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                item = new LocationBusinessServiceOutput();
                                item.hashData = new HashMap<>();
                                item.hashData.put("id", id);
                                item.hashData.put("aid", aid);
                                item.hashData.put("pid", pid);
                                item.hashData.put("lid", lid);
                                item.hashData.put("cat", cat);
                                item.hashData.put("cia", cia);
                                item.hashData.put("cg", cg);
                                item.hashData.put("v", v);
                                item.hashData.put("a", a);
                                item.hashData.put("y", y);
                                item.hashData.put("x", x);
                                item.countryCode = "sg";
                                item.populateData();
                                callback.onSuccess(item);
                            } else {
                                // Nothing found: retry once with the modified venue name
                                if (!venue.equals(modifiedVenue)) {
                                    // Keeps the first name so that a multi-hit reply to the retry
                                    // can be matched against it.
                                    originalVenue = venue;
                                    venue = modifiedVenue;
                                    // Retries with limit 20 and the modified name. A second empty
                                    // reply finds venue equal to modifiedVenue and calls onFailed,
                                    // so at most one retry happens.
                                    searchLocation(20);
                                } else {
                                    // The modified name has already been tried, so the search ends
                                    // here.
                                    callback.onFailed();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            callback.onFailed();
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Looks up venue with limit 1 and accepts the hit only if it lies within 100 metres of the
     * reference coordinates, after filling an empty y, x or a from the constructor's values.
     * Without a hit, or when the hit is too far away, it hands over to search, which works from
     * the address keyword instead.
     */
    public void searchVenue() {
        {
            String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                    "&show_additional=0&ver=0&country=" + countryCode +
                    "&limit=" + 1 +
                    "&q=" + encode(venue);
            Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String xmlstring) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            Log.d("SingaporeMapAI", "ViewOnMap, searchVenue, Success, length of xmlstring is " + xmlstring.length());
                            xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                            int total = getTotalValue(xmlstring);
                            // Clamped so that any reply with entries goes down the single-object
                            // path.
                            if (total > 1) total = 1;

                            // Converted for field access once the total is known; the DOM parse
                            // only supplies the count.
                            XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                            JSONObject jsonObject = xmlToJson.toJson();

                            if (total == 1) {
                                try {
                                    y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Only non-zero coordinates count as given. The 0.0 left by the
                                // other constructors means "none", so the server's empty y stays
                                // empty.
                                if (y.isEmpty() && latitude != 0) y = String.valueOf(latitude);

                                try {
                                    x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Same rule for x with the longitude: an empty x and a non-zero
                                // longitude give x the longitude as a string, so 103.85 becomes
                                // "103.85".
                                if (x.isEmpty() && longitude != 0) x = String.valueOf(longitude);

                                try {
                                    id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Falls back to the cleaned address from the constructor when the
                                // reply has no a value. correctedAddress is only assigned by the
                                // address constructor, so this line relies on an instance built
                                // that way.
                                if (a.isEmpty() && !correctedAddress.isEmpty()) a = correctedAddress;

                                // Starts as a match, so a hit without coordinates, or an instance
                                // without reference coordinates, is accepted without the distance
                                // check.
                                boolean isTheSameLocation = true;
                                // The check needs all four values. When both y and x came from the
                                // fallbacks above, they parse back to the reference point, the
                                // distance is 0, and the hit is accepted.
                                if (!y.isEmpty() && (!x.isEmpty())&&  latitude != 0 && longitude != 0) {
                                    isTheSameLocation = compareBetweenDBandGoogleResult(
                                            Double.parseDouble(y), Double.parseDouble(x),
                                            latitude, longitude);
                                }
                                // A hit more than 100 metres from the reference point is dropped
                                // in favour of the keyword search, and the return skips building
                                // item.
                                if (!isTheSameLocation) {
                                    search();
                                    return;
                                }

                                item = new LocationBusinessServiceOutput();
                                item.hashData = new HashMap<>();
                                item.hashData.put("id", id);
                                item.hashData.put("aid", aid);
                                item.hashData.put("pid", pid);
                                item.hashData.put("lid", lid);
                                item.hashData.put("cat", cat);
                                item.hashData.put("cia", cia);
                                item.hashData.put("cg", cg);
                                item.hashData.put("v", v);
                                item.hashData.put("a", a);
                                item.hashData.put("y", y);
                                item.hashData.put("x", x);
                                item.countryCode = "sg";
                                item.populateData();
                                callback.onSuccess(item);
                            } else {
                                // A total of 0 or below also leads to the keyword search.
                                search();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                            callback.onFailed();
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Keyword fallback for searchVenue. It queries up to 200 entries for keyword, keeps those
     * whose a value contains the keyword, and lets compare choose among them. A single hit is
     * accepted when it has an id, and anything else reports onFailed.
     */
    private void search() {
        // keyword is null on instances not built with the address constructor, and empty when the
        // address reduced to nothing or to the word singapore; both cases report failure without a
        // request.
        if (keyword == null || keyword.isEmpty()) {
            callback.onFailed();
            return;
        }

        // The keyword passes through encode, so only its first 30 characters are queried, although
        // the containment check below uses the full keyword.
        String url = URLFactory.getServer() + "/api/search/all?output=xml&lang=en&ver=0&profile=sd_mobile&start=0&no_cache=1" +
                "&show_additional=0&ver=0&country=" + countryCode +
                "&limit=" + 200 +
                "&q=" + encode(keyword);
        Log.d("SingaporeMapAI", "ViewOnMap, search, URL: " + url);

        RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlstring) {
                        Log.d("SingaporeMapAI", "ViewOnMap, search, Success, length of xmlstring is " + xmlstring.length());
                        // Line breaks are removed before both the DOM parse and the JSON
                        // conversion.
                        xmlstring = xmlstring.replaceAll("\\r?\\n", "");

                        int total = getTotalValue(xmlstring);
                        // Clamped to the 200 entries requested.
                        if (total > 200) total = 200;

                        XmlToJson xmlToJson = new XmlToJson.Builder(xmlstring).build();
                        JSONObject jsonObject = xmlToJson.toJson();

                        if (total > 1) {
                            try {
                                String id = "";
                                String pid = "";
                                String aid = "";
                                String lid = "";
                                String cat = "";
                                String cia = "";
                                String cg = "";
                                String v = "";
                                String a = "";
                                String y = "";
                                String x = "";

                                // With several hits, data is expected as an array; otherwise the
                                // outer catch logs the exception and items keeps what it held.
                                JSONArray dataArray = jsonObject.getJSONObject("dataset").getJSONArray("data");
                                if (dataArray.length() > 0) {

                                    int count = dataArray.length();
                                    // Every entry is examined with no early exit, so all matching
                                    // entries are added to items.
                                    for (int i = 0; i < count; i++) {
                                        // The field variables are declared outside the loop, so
                                        // they are cleared before each entry is read.
                                        id = pid = aid = lid = cat = cia = cg = v = a = y = x = "";
                                        try {
                                            y = dataArray.getJSONObject(i).getString("y");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            x = dataArray.getJSONObject(i).getString("x");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            id = dataArray.getJSONObject(i).getString("id");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            pid = dataArray.getJSONObject(i).getString("pid");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            aid = dataArray.getJSONObject(i).getString("aid");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            lid = dataArray.getJSONObject(i).getString("lid");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            cat = dataArray.getJSONObject(i).getString("cat");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            cia = dataArray.getJSONObject(i).getString("cia");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            cg = dataArray.getJSONObject(i).getString("cg");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            v = dataArray.getJSONObject(i).getString("v");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            a = dataArray.getJSONObject(i).getString("a");
                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Checks containment after lower-casing and trimming both
                                        // sides: keyword "bayfront road" keeps an entry whose a is
                                        // "10 Bayfront Road" but not one whose a is "10 Bayfront
                                        // Rd".
                                        if (a.toLowerCase().trim().contains(keyword.toLowerCase().trim())) {
                                            item = new LocationBusinessServiceOutput();
                                            item.hashData = new HashMap<>();
                                            item.hashData.put("id", id);
                                            item.hashData.put("aid", aid);
                                            item.hashData.put("pid", pid);
                                            item.hashData.put("lid", lid);
                                            item.hashData.put("cat", cat);
                                            item.hashData.put("cia", cia);
                                            item.hashData.put("cg", cg);
                                            item.hashData.put("v", v);
                                            item.hashData.put("a", a);
                                            item.hashData.put("y", y);
                                            item.hashData.put("x", x);
                                            item.populateData();
                                            item.countryCode = "sg";
                                            // Added in server order, which is the order compare
                                            // walks later.
                                            items.add(item);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("SingaporeMapAI", "ViewOnMap, search, parsing data error: " + e.getMessage());
                                e.printStackTrace();
                            }

                            // Without candidates the search fails; otherwise compare calls
                            // onSuccess with its pick.
                            if (items.size() == 0) callback.onFailed();
                            else compare();
                        } else if (total == 1) {
                            String id = "";
                            String pid = "";
                            String aid = "";
                            String lid = "";
                            String cat = "";
                            String cia = "";
                            String cg = "";
                            String v = "";
                            String a = "";
                            String y = "";
                            String x = "";

                            try {
                                y = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("y");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                x = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("x");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                id = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("id");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                pid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("pid");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                aid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("aid");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                lid = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("lid");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cat = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cat");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cia = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cia");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                cg = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("cg");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                v = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("v");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                a = jsonObject.getJSONObject("dataset").getJSONObject("data").getString("a");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A single hit is accepted only when its id is non-empty; no keyword
                            // or distance check is applied to it.
                            if (!id.isEmpty()) {
                                item = new LocationBusinessServiceOutput();
                                item.hashData = new HashMap<>();
                                item.hashData.put("id", id);
                                item.hashData.put("aid", aid);
                                item.hashData.put("pid", pid);
                                item.hashData.put("lid", lid);
                                item.hashData.put("cat", cat);
                                item.hashData.put("cia", cia);
                                item.hashData.put("cg", cg);
                                item.hashData.put("v", v);
                                item.hashData.put("a", a);
                                item.hashData.put("y", y);
                                item.hashData.put("x", x);
                                item.populateData();
                                item.countryCode = "sg";
                                callback.onSuccess(item);
                            } else {
                                callback.onFailed();
                            }
                        } else {
                            // No hit at all: fail, so the caller falls back to the given point.
                            callback.onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("SingaporeMapAI", "ViewOnMap, search, Error: " + error.getMessage());
                        callback.onFailed();
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Treats two points as the same place when their haversine distance is at most 100 metres.
     * Points 0.0005 degrees of latitude apart are about 56 m apart and match; points 0.001 degrees
     * apart, about 111 m, do not.
     */
    private boolean compareBetweenDBandGoogleResult(double lat1, double lon1, double lat2, double lon2) {
        double distance = haversine(lat1, lon1, lat2, lon2);
        // Exactly 100 metres still counts as the same place, since only a larger distance returns
        // false.
        if (distance > 100) return false;
        return true;
    }

    /**
     * Mutable holder for the best candidate so far and its distance in metres, updated in place by
     * compare.
     */
    public static class Shortest {
        public LocationBusinessServiceOutput item;
        public double distance;
        public Shortest(LocationBusinessServiceOutput item, double distance) {
            this.item = item;
            this.distance = distance;
        }
        /**
         * Overwrites both values together, so item and distance always describe the same
         * candidate.
         */
        public void update(LocationBusinessServiceOutput item, double distance) {
            this.item = item;
            this.distance = distance;
        }
    }

    /**
     * Picks from items the entry to report. An entry whose first digit run equals that of
     * correctedAddress wins at once and ends the loop; otherwise the entry nearest to the
     * reference coordinates is kept.
     */
    private void compare() {
        // Starting at 1,000,000 metres means any entry nearer than that replaces the empty start;
        // if none is nearer and none shares the number, onSuccess receives null.
        Shortest shortest = new Shortest(null, 1000000);
        for (LocationBusinessServiceOutput item : items) {
            // Distance in metres from the reference point to the entry's latitude and longitude
            // fields.
            double distance = haversine(latitude, longitude, item.latitude, item.longitude);
            // Compares only the first digit run of each address, so "10 Bayfront Road" and "10
            // Main Street" count as the same number. When neither address holds a digit, both
            // calls give the same result, and that also counts as a match.
            boolean haveSameEvveRoAddressNumberWithGoogle = haveSameAddressNumber(item.address, correctedAddress);
            // A number match replaces the current best even when it is farther away.
            if (distance < shortest.distance || haveSameEvveRoAddressNumberWithGoogle) {
                shortest.update(item, distance);
                // The first number match ends the search, so later entries are not considered,
                // however close they are.
                if (haveSameEvveRoAddressNumberWithGoogle) break;
            }
        }
        // Called once per compare run with the chosen entry, which is null only when no candidate
        // was nearer than 1,000,000 metres and none matched by number.
        callback.onSuccess(shortest.item);
    }

    /**
     * Great-circle distance in metres between two points given in degrees. From (1.0, 103.0) to
     * (1.001, 103.0), the latitude gap of 0.001 degrees is about 1.745e-5 radians, and 6371 km
     * times that is roughly 111 metres.
     */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        final int R = 6371;
        // Radius of the earth in kilometers
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        // a is the haversine term: the squared sine of half the latitude gap, plus the cosines of
        // both latitudes times the squared sine of half the longitude gap.
        double a = (sin(latDistance / 2) * sin(latDistance / 2))
                + (cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)))
                * (sin(lonDistance / 2) * sin(lonDistance / 2));
        // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle in radians; for identical
        // points a is 0 and the result is 0.
        double c = 2 * atan2(sqrt(a), sqrt(1 - a));
        // convert to meters
        double distance = R * c * 1000;
        return distance;
    }

    /**
     * True when the first digit run of each address is the same string; the comparison is textual,
     * so "10" and "010" differ.
     */
    private static boolean haveSameAddressNumber(String sdAddress, String googleAddress) {
        String sdAddressNumber = extractNumber(sdAddress);
        String googleAddressNumber = extractNumber(googleAddress);
        if (sdAddressNumber.equals(googleAddressNumber)) return true;
        return false;
    }

    /**
     * Returns the first run of consecutive digits, or an empty string when there is none; "#01-23
     * Marina Street" gives "01".
     */
    private static String extractNumber(String address) {
        String number = "";
        // The pattern is compiled on each call, and \d+ matches greedily, so "123A Street" yields
        // "123".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(address);
        if (matcher.find()) {
            number = matcher.group();
        }
        return number;
    }
}
