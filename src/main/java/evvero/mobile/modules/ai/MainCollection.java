/*
 * Gathers place results as JSON objects with a name, an address and a distance ending in " meter",
 * and can order collectTemporary entries by distance. collectResult also records each place in the
 * ChatHistory given to the constructor, while reCollectList fills only the JSON list.
 * sortByNearest fills collectTemporariesSorted recursively and hands it to Callback.onSorted when
 * done.
 */
package evvero.mobile.modules.ai;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public class MainCollection {
    /**
     * Mutable holder; update lets sortByNearest track the current nearest entry in a single
     * object.
     */
    public static class collectTemporary{
        public String venue;
        public String address;
        public double distance;
        public collectTemporary(String venue, String address, double distance){
            this.venue = venue;
            this.address = address;
            this.distance = distance;
        }
        public void update(String venue, String address, double distance){
            this.venue = venue;
            this.address = address;
            this.distance = distance;
        }
    }
    /**
     * Never cleared, so a second sort appends to the first result.
     */
    public List<collectTemporary> collectTemporariesSorted = new ArrayList<>();
    public interface Callback{
        void onSorted(List<collectTemporary> result);
    }
    public List<JsonObject> list = new ArrayList<>();
    public ChatHistory chatHistory;
    public Callback callback;
    public MainCollection(ChatHistory chatHistory, Callback callback){
        this.chatHistory = chatHistory;
        this.callback = callback;
    }
    public MainCollection(){}
    public void reCollectList(String venue, String address, String distance){
        // distance arrives as text, so "120" is stored as "120 meter".
        JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(venue), "address", JsonElementKt.JsonPrimitive(address), "distance", JsonElementKt.JsonPrimitive(distance + " meter")));
        this.list.add(obj);
    }
    public void collectResult(String venue, String address, String distance){
        Log.d("SingaporeMapAI", "MainCollection, collectResult: " + venue);
        JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(venue), "address", JsonElementKt.JsonPrimitive(address), "distance", JsonElementKt.JsonPrimitive(distance + " meter")));
        this.list.add(obj);
        // Needs the ChatHistory from the two-argument constructor.
        this.chatHistory.locationList.add(new ChatHistory.location(venue, address, distance));
    }
    /**
     * Each pass picks the smallest distance strictly above distanceMin, appends copies of all
     * entries with that distance in input order, and recurses with that distance and count raised
     * by the number added. Start with count 0 and distanceMin below every distance: [30, 10, 30]
     * with -1 adds 10, then both 30s, and at count 3 reports [10, 30, 30]. Entries at or below the
     * starting distanceMin are never added.
     */
    public void sortByNearest(List<collectTemporary> listCollect, double distanceMin, int count){
        if(count >= listCollect.size()){
            callback.onSorted(collectTemporariesSorted);
        }else{
            collectTemporary nearestNode = new collectTemporary(null, null, Double.POSITIVE_INFINITY);
            for(collectTemporary node : listCollect){
                if(node.distance > distanceMin){
                    if(node.distance < nearestNode.distance){
                        nearestNode.update(node.venue, node.address, node.distance);
                    }
                }
            }
            if(count < listCollect.size()){
                int added = 0;
                for(collectTemporary node : listCollect){
                    if(node.distance > distanceMin && node.distance == nearestNode.distance){
                        collectTemporariesSorted.add(new collectTemporary(node.venue, node.address, node.distance));
                        added++;
                    }
                }
                // When nothing was added, count jumps to the list size so the next call reports
                // the result instead of recursing further.
                sortByNearest(listCollect, nearestNode.distance, added == 0 ? listCollect.size() : count + added);
            }
        }
    }
    public static List<String> removeDuplicates(List<String> list) {
        Set<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }
}
