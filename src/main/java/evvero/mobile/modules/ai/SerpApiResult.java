/*
 * Collects place search hits in two JSON lists and in the chat history's business list.
 * collectResult appends each place to all three: a ten-field record to listPOIDetail, a six-field
 * subset to listPOIforAI and a ChatHistory.business. reCollectPOIDetails appends only the
 * ten-field record, so it is the only method that works on an instance built with the no-arg
 * constructor.
 */
package evvero.mobile.modules.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public class SerpApiResult {
    public List<JsonObject> listPOIDetail;
    public List<JsonObject> listPOIforAI;
    public ChatHistory chatHistory;

    public SerpApiResult(ChatHistory chatHistory){
        listPOIDetail = new ArrayList<>();
        listPOIforAI = new ArrayList<>();
        this.chatHistory = chatHistory;
    }

    /**
     * Leaves listPOIforAI and chatHistory null, so collectResult on such an instance throws
     * NullPointerException, while reCollectPOIDetails still works.
     */
    public SerpApiResult(){
        listPOIDetail = new ArrayList<>();
    }

    public void reCollectPOIDetails(
            String rating,
            String reviews_original,
            String price,
            String website,
            String title,
            String type,
            String phone,
            String address,
            String thumbnail,
            String latitude,
            String longitude){

        // Map.of takes at most ten key-value pairs, all used here, and rejects null values and
        // duplicate keys, so every argument must be non-null; adding an eleventh field needs
        // Map.ofEntries.
        listPOIDetail.add(new JsonObject(
                Map.of(
                        "rating", JsonElementKt.JsonPrimitive(rating),
                        "reviews_original", JsonElementKt.JsonPrimitive(reviews_original),
                        "price", JsonElementKt.JsonPrimitive(price),
                        "website", JsonElementKt.JsonPrimitive(website),
                        "title", JsonElementKt.JsonPrimitive(title),
                        "type", JsonElementKt.JsonPrimitive(type),
                        "phone", JsonElementKt.JsonPrimitive(phone),
                        "address", JsonElementKt.JsonPrimitive(address),
                        "thumbnail", JsonElementKt.JsonPrimitive(thumbnail),
                        "coordinate", JsonElementKt.JsonPrimitive(latitude+","+longitude)
                )
        ));
    }

    public void collectResult(
            String rating,
            String reviews_original,
            String price,
            String website,
            String title,
            String type,
            String phone,
            String address,
            String thumbnail,
            String latitude,
            String longitude){
        // Same keys as reCollectPOIDetails, so listPOIDetail entries have one shape whichever
        // method added them; coordinate joins latitude "1.30" and longitude "103.85" into
        // "1.30,103.85".
        listPOIDetail.add(new JsonObject(
                Map.of(
                    "rating", JsonElementKt.JsonPrimitive(rating),
                    "reviews_original", JsonElementKt.JsonPrimitive(reviews_original),
                    "price", JsonElementKt.JsonPrimitive(price),
                    "website", JsonElementKt.JsonPrimitive(website),
                    "title", JsonElementKt.JsonPrimitive(title),
                    "type", JsonElementKt.JsonPrimitive(type),
                    "phone", JsonElementKt.JsonPrimitive(phone),
                    "address", JsonElementKt.JsonPrimitive(address),
                    "thumbnail", JsonElementKt.JsonPrimitive(thumbnail),
                    "coordinate", JsonElementKt.JsonPrimitive(latitude+","+longitude)
                )
        ));

        // Uses the key name for the title and drops website, type, thumbnail and reviews; while
        // only collectResult appends, index i here matches index i in listPOIDetail.
        listPOIforAI.add(new JsonObject(
                Map.of(
                    "name", JsonElementKt.JsonPrimitive(title),
                    "address", JsonElementKt.JsonPrimitive(address),
                    "phone", JsonElementKt.JsonPrimitive(phone),
                    "rating", JsonElementKt.JsonPrimitive(rating),
                    "price", JsonElementKt.JsonPrimitive(price),
                    "coordinate", JsonElementKt.JsonPrimitive(latitude+","+longitude)
                )
        ));

        // Requires chatHistory and its businessesList to be non-null; the business takes the same
        // eleven values in the same order as this method's parameters.
        chatHistory.businessesList.add(new ChatHistory.business(
                rating,
                reviews_original,
                price,
                website,
                title,
                type,
                phone,
                address,
                thumbnail,
                latitude,
                longitude
        ));
    }
}
