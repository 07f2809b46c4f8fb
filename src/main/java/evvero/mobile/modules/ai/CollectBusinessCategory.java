/*
 * Gathers business categories from the server's yellow_menu endpoint in two rounds and reports
 * completion through one Callback. getParentID fetches the top level with mpid 0, records each
 * positive id and sends one getChildID request per id. Each child reply is converted from XML to
 * JSON, and its nm/cid pairs are appended to businessCategories. pendingChildren counts child
 * requests still outstanding. onResult fires when that count reaches zero, or when the parent
 * round produces no child requests, so businessCategories should be read only after it.
 */
package evvero.mobile.modules.ai;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import evvero.mobile.service.URLFactory;

public class CollectBusinessCategory {
    private Context context;
    private List<Integer> parentIDs = new ArrayList<Integer>();
    private Callback callback;
    /**
     * Starts at 0. It is raised once by the number of parent ids and lowered by one for each child
     * answer or error.
     */
    private int pendingChildren;
    /**
     * Filled by child responses in arrival order, which need not match the order of the parent
     * ids.
     */
    public List<BusinessCategory> businessCategories = new ArrayList<BusinessCategory>();

    public CollectBusinessCategory(Context context, Callback cb){
        this.context = context;
        this.parentIDs = new ArrayList<Integer>();
        this.businessCategories = new ArrayList<BusinessCategory>();
        callback = cb;
    }

    /**
     * isDone is true only for the last parent's request. onResult runs once every pending child
     * request has answered or failed.
     */
    private void getChildID(int mpid, boolean isDone){
        String url = URLFactory.getServer() + "/api/mobile_category/yellow_menu?output=xml&mpid="+mpid+"&country=sg";
        Log.d("SingaporeMapAI", "CollectBusinessCategory, getChildID, URL: "+url);
        // Each request gets its own queue, which is stopped from whichever listener runs so its
        // dispatcher threads end.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
                String data = response.replaceAll("\\r?\\n", "");
                XmlToJson xmlToJson = new XmlToJson.Builder(data).build();
                JSONObject jsonObject = xmlToJson.toJson();

                try{
                    // If "data" is missing or not an array, this throws and the catch skips the
                    // whole response, but the pending count below still goes down.
                    JSONArray nameJcat = jsonObject.getJSONObject("dataset").getJSONArray("data");
                    if(nameJcat.length()>0){
                        int length = nameJcat.length();
                        for(int i = 0; i<length; i++){
                            // Both default to empty strings, so an item lacking nm or cid fails
                            // the check below and is skipped without ending the loop.
                            String cat_name = "", cat_id = "";
                            try{
                                JSONObject object = nameJcat.getJSONObject(i);
                                cat_name = object.getString("nm");
                                cat_id = object.getString("cid");
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if(!cat_name.isEmpty() && !cat_id.isEmpty()) {
                                String title;
                                // The id is compared trimmed and case-insensitively, and its title
                                // is replaced outright; cat_id itself is stored untrimmed.
                                if (cat_id.trim().equalsIgnoreCase("5647")) {
                                    title = "Women's Clinic";
                                } else {
                                    // Only the whole word 24hrs is replaced, so "Pharmacy 24hrs"
                                    // becomes "Pharmacy 24 hour" while "24hrsx" is left alone.
                                    title = cat_name.trim().replaceAll("\\b24hrs\\b", "24 hour");
                                }
                                businessCategories.add(new BusinessCategory(cat_id, title));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d("SingaporeMapAI", "Error: " + e.getMessage());
                }

                // Volley delivers responses on the main thread, so this decrement and the one in
                // the error listener do not race, and whichever reply comes last calls onResult.
                if(--pendingChildren == 0){
                    Log.d("SingaporeMapAI", "CollectBusinessCategory, Done, Total business category: "+businessCategories.size());
                    callback.onResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                Log.d("SingaporeMapAI", "CollectBusinessCategory, doRequest, Error: "+error.getMessage());
                // A failed child still counts down, so one error does not hold back onResult for
                // the others.
                if(--pendingChildren == 0){
                    callback.onResult();
                }
            }
        });

        mRequestQueue.add(request);
    }

    /**
     * Starts collection with mpid 0. This request calls onResult itself only when no child
     * request is made, that is when it fails or yields no positive id.
     */
    public void getParentID(){
        String url = URLFactory.getServer() + "/api/mobile_category/yellow_menu?output=xml&mpid=0&country=sg";
        Log.d("SingaporeMapAI", "CollectBusinessCategory, getParentID, URL: "+url);
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
                String data = response.replaceAll("\\r?\\n", "");
                XmlToJson xmlToJson = new XmlToJson.Builder(data).build();
                JSONObject jsonObject = xmlToJson.toJson();

                try{
                    JSONArray nameJcat = jsonObject.getJSONObject("dataset").getJSONArray("data");
                    if(nameJcat.length()>0){
                        int length = nameJcat.length();
                        for(int i = 0; i<length; i++){
                            // The value stays 0 when id is missing or not an int, and the check
                            // below drops it along with any negative id.
                            int mpid = 0;
                            try{
                                JSONObject object = nameJcat.getJSONObject(i);
                                mpid = object.getInt("id");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(mpid>0) {
                                parentIDs.add(mpid);
                            }
                        }
                    }

                    if(parentIDs.size()>0){
                        // The count is raised by the full total before any child request is sent,
                        // so it reaches zero only after every one has answered. For example, three
                        // parents give 3, and the third reply brings it to 0.
                        pendingChildren += parentIDs.size();
                        for(int i = 0; i< parentIDs.size(); i++){
                            int idx = (i+1);
                            boolean isDone = idx>=parentIDs.size();
                            getChildID(parentIDs.get(i), isDone);

                        }
                    }else{
                        // No child requests will run, so completion is reported here with nothing
                        // added to businessCategories.
                        callback.onResult();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d("SingaporeMapAI", "Error: " + e.getMessage());
                    // A parent reply that cannot be read as dataset/data ends the collection here.
                    callback.onResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                Log.d("SingaporeMapAI", "CollectBusinessCategory, doRequest, Error: "+error.getMessage());
                // A failed parent request sends no child requests, so onResult is called directly.
                callback.onResult();
            }
        });

        mRequestQueue.add(request);
    }

    public interface Callback{
        void onResult();
    }

    /**
     * The constructor takes catID first, then catName; the no-argument form sets both to empty
     * strings.
     */
    public static class BusinessCategory{
        public String catName;
        public String catID;

        public BusinessCategory(){
            this.catName = "";
            this.catID = "";
        }

        public BusinessCategory(String catID, String catName) {
            this.catID = catID;
            this.catName = catName;
        }
    }
}
