/*
 * Gathers bus stop results as JSON objects with name, address and distance. The distance gets "
 * meter" appended, so "153" becomes "153 meter" and "" becomes " meter". collectResult also
 * records each result in the ChatHistory's locationList, while reCollectList fills only the JSON
 * list.
 */
package evvero.mobile.modules.ai;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public class BusStopCollection {

    public List<JsonObject> list = new ArrayList<>();

    public BusStopCollection(ChatHistory ch) {
        chatHistory = ch;
    }

    public BusStopCollection() {
    }

    public ChatHistory chatHistory;

    public void reCollectList(String name, String address, String distance) {
        list.add(new JsonObject(Map.of(
                "name", JsonElementKt.JsonPrimitive(name),
                "address", JsonElementKt.JsonPrimitive(address),
                "distance", JsonElementKt.JsonPrimitive(distance + " meter"))
        ));
    }

    /**
     * Requires the ChatHistory constructor, because the no-argument one leaves chatHistory null
     * and this method would then throw.
     */
    public void collectResult(String name, String address, String distance) {
        Log.d("SingaporeMapAI", "BusStopCollection, collectResult: " + name);
        list.add(new JsonObject(Map.of(
                "name", JsonElementKt.JsonPrimitive(name),
                "address", JsonElementKt.JsonPrimitive(address),
                "distance", JsonElementKt.JsonPrimitive(distance + " meter"))
        ));
        chatHistory.locationList.add(new ChatHistory.location(name, address, distance));
    }
}
