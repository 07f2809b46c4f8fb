/*
 * Runs a place search against a search endpoint on the app's server and turns the JSON reply into
 * point-of-interest entries held in a shared SerpApiResult. google_map_sg_search queries the maps
 * engine around the user's coordinate. When there is no coordinate, or the maps request fails, it
 * falls back to google_local_sg_search, which queries the local engine fixed to Singapore. Both
 * methods can read a bundled JSON asset instead of the network, and every reply goes through
 * check_result, which filters each local result and passes the kept ones to
 * SerpApiResult.collectResult. The caller learns the outcome only through Callback.onResult.
 */
package evvero.mobile.modules.ai;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import evvero.mobile.service.URLFactory;

public class SerpApi {
    private Context context;
    /**
     * One result object per SerpApi instance, and check_result only appends to its lists; nothing
     * here clears them, so entries from successive searches on the same instance accumulate.
     */
    private SerpApiResult serpApiResult;
    /**
     * Sent as the api_key query parameter on every network request of both search methods.
     */
    private String apiKey;
    private Callback callback;
    private ReadAssetsFiles readAssetsFiles;

    public SerpApi(Context context, ChatHistory chatHistory, Callback callback){
        this.context = context;
        this.serpApiResult = new SerpApiResult(chatHistory);
        this.callback = callback;
        this.apiKey = "YOUR_SERPAPI_API_KEY";
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // during construction.
        this.readAssetsFiles = new ReadAssetsFiles((Activity) context);

        Log.d("SingaporeMapAI","SerpApi, initialize");
    }

    /**
     * A false result comes straight from this method only for an empty query; a failed request is
     * rerouted to the local search, and that search reports the outcome instead.
     */
    public void google_map_sg_search(String original_prompt ,String query, String userCurrentCoordinate, int start, boolean doOfflineTesting){
        // A null or empty query ends the call at once with success=false, and no request or asset
        // read happens.
        if(query == null || query.isEmpty()){
            Log.d("SingaporeMapAI","SerpApi, google_map_sg_search, query is empty");
            callback.onResult(false, original_prompt, serpApiResult, serpApiResult.chatHistory);
            return;
        }

        // Without a coordinate, fall back to the local search
        if(userCurrentCoordinate == null || userCurrentCoordinate.isEmpty()){
            google_local_sg_search(original_prompt, query, start, doOfflineTesting);
            return;
        }

        // Offline mode parses the bundled asset synchronously, so onResult fires before this
        // method returns; in the network branch it fires later from a Volley listener.
        if(doOfflineTesting){
            Log.d("SingaporeMapAI","SerpApi, google_map_sg_search, debug mode");
            // LF and CRLF line breaks are stripped before parsing; a parse failure is only
            // printed, which leaves the result lists as they were.
            String replacedString = readAssetsFiles.readSerpJsonResult().replaceAll("\\r?\\n","");
            try {
                JSONObject jsonObject = new JSONObject(replacedString);
                check_result(original_prompt, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("SingaporeMapAI","SerpApi, check_result, serpApiResult listPOIforAI: "+serpApiResult.listPOIforAI.size() +", serpApiResult listPOIDetail:"+serpApiResult.listPOIDetail.size());
            // success is true even if parsing threw, so true means only that a reply was read, and
            // the lists may have gained nothing.
            callback.onResult(true, original_prompt, serpApiResult, serpApiResult.chatHistory);
        }else{
            // Uri.Builder percent-encodes each appended value, so the query text and coordinate
            // can contain spaces or commas.
            Uri.Builder uriBuilder = Uri.parse(URLFactory.getServer() + "/search").buildUpon()
                    .appendQueryParameter("engine","google_maps")
                    .appendQueryParameter("type","search")
                    .appendQueryParameter("start",String.valueOf(start))
                    .appendQueryParameter("q",query)
                    .appendQueryParameter("google_domain","google.com.sg")
                    .appendQueryParameter("gl","sg")
                    .appendQueryParameter("hl","en")
                    .appendQueryParameter("ll",userCurrentCoordinate)
                    .appendQueryParameter("api_key",apiKey);

            String url = uriBuilder.build().toString();
            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            // Both listeners run after this method has returned; they capture original_prompt,
            // query and start so that the fallback can replay the same search.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String replacedString = response.replaceAll("\\r?\\n","");
                    try {
                        JSONObject jsonObject = new JSONObject(replacedString);
                        check_result(original_prompt, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("SingaporeMapAI","SerpApi, check_result, serpApiResult listPOIforAI: "+serpApiResult.listPOIforAI.size() +", serpApiResult listPOIDetail:"+serpApiResult.listPOIDetail.size());
                    callback.onResult(true, original_prompt, serpApiResult, serpApiResult.chatHistory);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d("SingaporeMapAI","SerpApi, google_map_sg_search, query error: "+error.getMessage());
                    // The retry uses the same query and start; this branch is reached only when
                    // doOfflineTesting is false, so the local search also goes to the network.
                    google_local_sg_search(original_prompt, query, start, doOfflineTesting);
                }
            });

            requestQueue.add(stringRequest);

            // Logged right after queuing, usually before any response has arrived.
            Log.d("SingaporeMapAI","SerpApi, google_map_sg_search, request API to serpApi server with query: "+query);
        }
    }

    /**
     * Searches without a user coordinate, pinned to location "Singapore"; unlike the maps search
     * it has no further fallback, so a network error ends in success=false.
     */
    public void google_local_sg_search(String original_prompt ,String query, int start, boolean doOfflineTesting){
        if(query == null || query.isEmpty()){
            Log.d("SingaporeMapAI","SerpApi, google_local_sg_search, query is empty");
            callback.onResult(false, original_prompt, serpApiResult, serpApiResult.chatHistory);
            return;
        }

        if(doOfflineTesting){
            Log.d("SingaporeMapAI","SerpApi, google_local_sg_search, debug mode");
            String replacedString = readAssetsFiles.readSerpJsonResult().replaceAll("\\r?\\n","");
            try {
                JSONObject jsonObject = new JSONObject(replacedString);
                check_result(original_prompt, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("SingaporeMapAI","SerpApi, check_result, serpApiResult listPOIforAI: "+serpApiResult.listPOIforAI.size() +", serpApiResult listPOIDetail:"+serpApiResult.listPOIDetail.size());
            callback.onResult(true, original_prompt, serpApiResult, serpApiResult.chatHistory);
        }else{
            Uri.Builder uriBuilder = Uri.parse(URLFactory.getServer() + "/search").buildUpon()
                    .appendQueryParameter("engine","google_local")
                    .appendQueryParameter("start",String.valueOf(start))
                    .appendQueryParameter("q",query)
                    .appendQueryParameter("google_domain","google.com.sg")
                    .appendQueryParameter("gl","sg")
                    .appendQueryParameter("hl","en")
                    .appendQueryParameter("location","Singapore")
                    .appendQueryParameter("api_key",apiKey);

            String url = uriBuilder.build().toString();
            RequestQueue requestQueue = MainHTTPRequest.getRequestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String replacedString = response.replaceAll("\\r?\\n","");
                    try {
                        JSONObject jsonObject = new JSONObject(replacedString);
                        check_result(original_prompt, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("SingaporeMapAI","SerpApi, check_result, serpApiResult listPOIforAI: "+serpApiResult.listPOIforAI.size() +", serpApiResult listPOIDetail:"+serpApiResult.listPOIDetail.size());
                    callback.onResult(true, original_prompt, serpApiResult, serpApiResult.chatHistory);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Log.d("SingaporeMapAI","SerpApi, google_local_sg_search, query error: "+error.getMessage());
                    // Whatever earlier calls added to serpApiResult stays there and is handed back
                    // even with this failure.
                    callback.onResult(false, original_prompt, serpApiResult, serpApiResult.chatHistory);
                }
            });

            requestQueue.add(stringRequest);

            Log.d("SingaporeMapAI","SerpApi, google_local_sg_search, request API to serpApi server with query: "+query);
        }
    }

    /**
     * Accepts the reply only when search_metadata.status equals "Success" after trimming, ignoring
     * case; a missing search_metadata, status or local_results throws, and the outer catch
     * swallows it, so nothing is added.
     */
    private void check_result(String original_prompt, JSONObject jsonObject){
        try {
            // search_metadata
            JSONObject search_metadata = jsonObject.getJSONObject("search_metadata");
            String status = search_metadata.getString("status");
            if(status.trim().equalsIgnoreCase("Success")){
                // local_results
                JSONArray local_results = jsonObject.getJSONArray("local_results");
                if(local_results.length() > 0){
                    for(int i = 0; i < local_results.length(); i++){
                        JSONObject data = local_results.getJSONObject(i);

                        // Each field is read in its own try, so a missing key leaves only that
                        // field as an empty string instead of dropping the whole entry.
                        String position = "";
                        try {
                            position = data.getString("position");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String title = "";
                        try {
                            title = data.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String latitude = "";
                        String longitude = "";
                        try {
                            // Latitude and longitude come from the nested gps_coordinates object;
                            // if either is missing, both checks at the end reject the entry.
                            JSONObject gps_coordinates = data.getJSONObject("gps_coordinates");//latitude longitude
                            latitude = gps_coordinates.getString("latitude");
                            longitude = gps_coordinates.getString("longitude");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String address = "";
                        try {
                            address = data.getString("address");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String rating = "";
                        try {
                            rating = data.getString("rating");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String reviews_original = "";
                        try {
                            reviews_original = data.getString("reviews_original");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String reviews = "";
                        try {
                            reviews = data.getString("reviews");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When only the count field is present it is wrapped in parentheses, e.g.
                        // reviews "120" gives reviews_original "(120)".
                        if(reviews_original.isEmpty() && !reviews.isEmpty()){
                            reviews_original = "("+reviews+")";
                        }

                        // Without a rating the review text is blanked too, so a review count is
                        // never stored on its own.
                        if(rating.isEmpty()){
                            reviews_original = "";
                        }
                        String price = "";
                        try {
                            price = data.getString("price");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String type = "";
                        try {
                            type = data.getString("type");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String thumbnail = "";
                        try {
                            thumbnail = data.getString("thumbnail");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String website = "";
                        try {
                            JSONObject links = data.getJSONObject("links");
                            website = links.getString("website");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Website addresses containing nea.gov.sg, in any letter case, are stored
                        // as empty.
                        if(!website.isEmpty()){
                            if(website.toLowerCase().contains("nea.gov.sg")){
                                website = "";
                            }
                        }

                        String phone = "";
                        try {
                            phone = data.getString("phone");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An entry is kept only if it has a position, a title and both
                        // coordinates; rating, price, phone and the other fields may be empty.
                        if(!position.isEmpty() && !title.isEmpty() && !latitude.isEmpty() && !longitude.isEmpty()){
                            serpApiResult.collectResult(rating, reviews_original, price, website, title, type, phone, address, thumbnail, latitude, longitude);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private, so implementers must sit in this package; every call site here passes
     * serpApiResult.chatHistory as the last argument.
     */
    interface Callback {
        void onResult(boolean success, String original_prompt, SerpApiResult serpApiResult, ChatHistory chatHistory);
    }

}
