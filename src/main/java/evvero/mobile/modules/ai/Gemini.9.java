package evvero.mobile.modules.ai;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.java.ChatFutures;
import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.FunctionResponsePart;
import com.google.firebase.vertexai.type.GenerateContentResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * Runs the function-calling exchange with the chat model. fetchFunctions turns a category and
 * location into a search query, and the set*Output methods send results back to the model as
 * function responses, chosen by the match code. The model's reply is relayed through callback.
 * context, chatFutures, businessCategory and callback are used without null checks, so they must
 * be set before these methods run.
 */
public class Gemini {

    private LocationManager locationManager;
    private Context context;

    private ChatFutures chatFutures;
    private ChatHistory chatHistory;

    private String originalPrompt;
    private BusinessCategory businessCategory;
    private String userInputLocationName;
    private String userInputCategoryName;
    private String userSearchRestaurant;

    private int getLocationMode = 1; // 4: user current location

    private boolean userAskNearby = false;

    /**
     * Only setDirectionsOutput clears this, and only when there is exactly one origin and one
     * destination. Nothing in this class sets it to true.
     */
    public boolean isFinalDirection = false;

    public ListenableFuture<JsonObject> handleFunctionCallFutureWithResult;

    private int getLocationFuncRespMatch = 0;

    private Callback callback;

    public void fetchFunctions(String category, String location, boolean isRestaurant, int _functionResponseMatch) {
        // A null category becomes empty, which ends in onFunctionCancelled(false) unless the
        // location is a current-location request.
        category = category == null ? "" : category;
        // A missing or empty location defaults to "current location" before the keyword check
        // below, so the branch it takes depends on containsUserCurrentLocationKeyword.
        location = location == null || location.isEmpty() ? "current location" : location;
        String isRestaurantName = isRestaurant ? " restaurant" : "";
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location); // uppercase known keywords in the location name
        location = StringHelper.removeTheInFrontOf(location); // remove "the" in front of the location name

        Log.d("SingaporeMapAI", "Gemini, fetchFunctions, category: " + category + ", isRestaurant: " + isRestaurantName + ", location: " + location + ", functionResponseMatch: " + _functionResponseMatch);

        // These fields outlive the call. setDirectionsOutput reads userInputCategoryName later, so
        // a newer fetchFunctions call changes the category a pending direction result reports.
        userInputLocationName = location;
        userInputCategoryName = category;
        userSearchRestaurant = isRestaurantName;
        getLocationFuncRespMatch = _functionResponseMatch;

        // This branch gives no query to callback here. The result comes from OnGPS or getLocation.
        // Nothing here resets getLocationMode or userAskNearby afterwards.
        if (StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctions, detect user current location");
            getLocationMode = 4;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        } else {
            List<String> businessCategoryIDs = new ArrayList<>();
            // location was given a default above, so in practice this mainly guards against an
            // empty category.
            if (category.length() > 0 && location.length() > 0) {
                // Build the search query from the category and the location
                List<String> uniqueBusinessIDs = new ArrayList<>();
                // Blank pieces are dropped. For example, "cafe, , bakery" gives ["cafe",
                // "bakery"].
                String categoryList[] = category.split(","); // split the category by comma
                List<String> category_list = new ArrayList<>();
                for(String catName : categoryList) {
                    if (!catName.trim().isEmpty()) {
                        category_list.add(catName.trim());
                    }
                }
                // Each category is searched on its own with the " restaurant" suffix, and the IDs
                // are concatenated. For example, "chinese" becomes "chinese restaurant" when
                // isRestaurant is set.
                if (category_list.size() > 1) {
                    for (String catName: category_list) {
                        if (catName.trim().length() > 0)
                            uniqueBusinessIDs.addAll(businessCategory.searchCatID(catName.trim().toLowerCase() + userSearchRestaurant, userSearchRestaurant.isEmpty() ? false : true, 3, "")); // join the businessIDs together
                    }
                } else {
                    if (category.trim().length() > 0)
                        uniqueBusinessIDs = businessCategory.searchCatID(category.trim().toLowerCase() + userSearchRestaurant, userSearchRestaurant.isEmpty() ? false : true, 3, "");
                }

                // Separate categories can return the same ID, so duplicates are removed before the
                // query is built.
                uniqueBusinessIDs = BusinessCategory.removeDuplicates(uniqueBusinessIDs);

                String jsonQuery = "";
                // If the input location does not mention Singapore, then append "Singapore" to the end of the jsonQuery
                String singaporeLabel = location.toLowerCase().contains("singapore") ? "" : " Singapore";
                // String.join gives "A or B or C" for three IDs, which
                // replaceOrWithCommaExceptLast then reworks.
                if (uniqueBusinessIDs.size() > 1) {
                    String businessIDString = String.join(" or ", uniqueBusinessIDs);
                    businessIDString = StringHelper.replaceOrWithCommaExceptLast(businessIDString);
                    jsonQuery = businessIDString + " at " + location + singaporeLabel;
                } else {
                    if (uniqueBusinessIDs.size() == 1) {
                         jsonQuery = uniqueBusinessIDs.get(0) + " at " + location + singaporeLabel;
                    } else {
                        // With no IDs found, the raw category is used. " restaurants" is added
                        // only when isRestaurant is set and the category does not already contain
                        // "restaurant". For example, "chinese" at "Orchard" gives "chinese
                        // restaurants" + withPhoneNumberOrWebsite(...) + " at Orchard Singapore".
                        jsonQuery = category + ((category.trim().toLowerCase().contains("restaurant") || !isRestaurant) ? "" : " restaurants") + businessCategory.withPhoneNumberOrWebsite(category, category) + " at " + location + singaporeLabel;
                    }
                }
                
                Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + jsonQuery + ", functionResponseMatch: " + _functionResponseMatch);
                // The match code is passed back unchanged so the caller can route the query's
                // result to the matching set*Output method.
                callback.onFunctionResponse(originalPrompt, jsonQuery, _functionResponseMatch);
            } else {
                Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + _functionResponseMatch);
                callback.onFunctionCancelled(false);
            }

        }
        
    }

    /**
     * When successful, originLocationObj and destinationLocationObj must be non-null because
     * size() is called on them. When unsuccessful, an empty object is sent, which the check below
     * turns into a cancelled future.
     */
    public void setDirectionsOutput(boolean successful, String originalPrompt, List<JsonObject> originLocationObj, List<String> originVenues, List<JsonObject> destinationLocationObj, List<String> destVenues, String vehicle, ChatHistory chatHistory, int functionResponseMatch) {
        if (successful) {
            Log.d("SingaporeMapAI", "Gemini, setDirectionsOutput, successful: true, functionResponseMatch: " + functionResponseMatch);

            if (originLocationObj.size() == 1 && destinationLocationObj.size() == 1) {
                if (isFinalDirection)
                    isFinalDirection = false;
            }

            // JsonPrimitive accepts a null vehicle. The two lists are wrapped as given.
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("starting point", new JsonArray(originLocationObj), "end point", new JsonArray(destinationLocationObj), "vehicle", JsonElementKt.JsonPrimitive(vehicle))));
        } else {
            Log.d("SingaporeMapAI", "Gemini, setDirectionsOutput, successful: false");
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));
        }

        // transformAsync takes the field's value at this moment, so a later call that overwrites
        // handleFunctionCallFutureWithResult does not affect this chain. The work and callbacks
        // run on a background executor, not the caller's thread.
        ListenableFuture<GenerateContentResponse> modelFuture = Futures.transformAsync(handleFunctionCallFutureWithResult,
                new AsyncFunction<JsonObject, GenerateContentResponse>() {
                    @Override
                    public ListenableFuture<GenerateContentResponse> apply(JsonObject input) throws Exception {
                        // input is never null here. An empty object is the signal that there is
                        // nothing to send.
                        if (input != null && !input.isEmpty()) {
                            // The match code picks the function name the model is answering. Codes
                            // other than 6, 13, 14 and 15 are cancelled.
                            if (functionResponseMatch == 6) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getDirections", input))));
                            } else if (functionResponseMatch == 13) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getDirectionToLocations", input))));
                            } else if (functionResponseMatch == 14) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getDirectionToRestaurants", input))));
                            } else if (functionResponseMatch == 15) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getDirectionsToBusiness", input))));
                            } else {
                                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                                // A cancelled future makes Guava call onFailure with a
                                // CancellationException, so every rejected case ends in
                                // onFunctionCancelled(false).
                                return Futures.immediateCancelledFuture();
                            }
                        } else {
                            Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                            return Futures.immediateCancelledFuture();
                        }
                    }
                }, Executors.newSingleThreadExecutor());

        // Handle the response
        Futures.addCallback(modelFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:" + StringHelper.uppercaseKeywords(result.getText()));
                // Plain directions (code 6), or no stored category, report null. Otherwise the
                // category from the last fetchFunctions call is passed on.
                if (functionResponseMatch == 6 || userInputCategoryName == null || userInputCategoryName.isEmpty()) {
                    callback.onDirectionOutput(originalPrompt, StringHelper.uppercaseKeywords(result.getText()), originLocationObj, originVenues, destinationLocationObj, destVenues, vehicle, null, chatHistory);
                } else {
                    callback.onDirectionOutput(originalPrompt, StringHelper.uppercaseKeywords(result.getText()), originLocationObj, originVenues, destinationLocationObj, destVenues, vehicle, userInputCategoryName, chatHistory);
                }
                
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onFailure");
                callback.onFunctionCancelled(false);
                if (t.getMessage() != null) {
                    Log.d("SingaporeMapAI", t.getMessage());
                }
            }
        }, Executors.newSingleThreadExecutor());
        
    }

    /**
     * An empty or null imageUrl sends nothing to the model and ends in onFunctionCancelled(false).
     * Only code 7 is accepted.
     */
    public void setTrafficCameraOutput(String originalPrompt, String inputLocation, String imageUrl, int functionResponseMatch) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));
        } else {
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("image URL", JsonElementKt.JsonPrimitive(imageUrl))));
        }

        ListenableFuture<GenerateContentResponse> modelFuture = Futures.transformAsync(handleFunctionCallFutureWithResult,
                new AsyncFunction<JsonObject, GenerateContentResponse>() {
                    @Override
                    public ListenableFuture<GenerateContentResponse> apply(JsonObject input) throws Exception {
                        if (input != null && !input.isEmpty()) {
                            if (functionResponseMatch == 7) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getTrafficCamera", input))));
                            } else {
                                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                                return Futures.immediateCancelledFuture();
                            }
                        } else {
                            Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                            return Futures.immediateCancelledFuture();
                        }
                    }
                }, Executors.newSingleThreadExecutor());

        // Handle the response
        Futures.addCallback(modelFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:" + result.getText());
                // The model's text is only logged. The user sees this fixed message with the
                // image.
                String defaultMsg = "Here's the traffic camera image at " + StringHelper.uppercaseKeywords(inputLocation);
                // chatHistory here is the field, not a parameter of this method.
                callback.onTrafficCameraOutput(originalPrompt, defaultMsg, imageUrl, chatHistory);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onFailure");
                callback.onFunctionCancelled(false);
                if (t.getMessage() != null) {
                    Log.d("SingaporeMapAI", t.getMessage());
                }
            }
        }, Executors.newSingleThreadExecutor());
    }

    /**
     * imageUrls and each entry must be non-null. Empty strings are skipped.
     */
    public void setTrafficMultiCameraOutput(String originalPrompt, String inputLocation, List<String> imageUrls, int functionResponseMatch) {
        List<JsonObject> jsonUrlList = new ArrayList<>();
        if (imageUrls.size() > 0) {
            for (String url : imageUrls) {
                if (!url.isEmpty()) {
                    JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(url))); 
                    jsonUrlList.add(obj);
                }
            }
        }

        // The wrapper always has a "list" key, so it is never empty. Even with zero URLs, the
        // model still receives an empty list rather than the request being cancelled.
        handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list", new JsonArray(jsonUrlList))));
        
        ListenableFuture<GenerateContentResponse> modelFuture = Futures.transformAsync(handleFunctionCallFutureWithResult,
                new AsyncFunction<JsonObject, GenerateContentResponse>() {
                    @Override
                    public ListenableFuture<GenerateContentResponse> apply(JsonObject input) throws Exception {
                        if (input != null && !input.isEmpty()) {
                            // This uses the same function name as the single-camera case, so code
                            // 7 covers both.
                            if (functionResponseMatch == 7) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getTrafficCamera", input))));
                            } else {
                                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                                return Futures.immediateCancelledFuture();
                            }
                        } else {
                            Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                            return Futures.immediateCancelledFuture();
                        }
                    }
                }, Executors.newSingleThreadExecutor());

        // Handle the response
        Futures.addCallback(modelFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:" + StringHelper.uppercaseKeywords(result.getText()));
                callback.onTrafficMultiCameraOutput(originalPrompt, StringHelper.uppercaseKeywords(result.getText()), inputLocation, imageUrls);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onFailure");
                callback.onFunctionCancelled(false);
                if (t.getMessage() != null) {
                    Log.d("SingaporeMapAI", t.getMessage());
                }
            }
        }, Executors.newSingleThreadExecutor());
    }

    /**
     * venues and each entry must be non-null. Empty names are skipped. Codes 5 and 10 select the
     * function name, and any other code is cancelled.
     */
    public void setLocationMultiVenuesOutput(String originalPrompt, String inputLocation, List<String> venues, int functionResponseMatch) {
        List<JsonObject> jsonList = new ArrayList<>();
        if (venues.size() > 0) {
            for (String url : venues) {
                if (!url.isEmpty()) {
                    JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(url))); 
                    jsonList.add(obj);
                }
            }
        }

        // As with cameras, an empty venue list still reaches the model because the wrapper object
        // is never empty.
        handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list", new JsonArray(jsonList))));

        ListenableFuture<GenerateContentResponse> modelFuture = Futures.transformAsync(handleFunctionCallFutureWithResult,
                new AsyncFunction<JsonObject, GenerateContentResponse>() {
                    @Override
                    public ListenableFuture<GenerateContentResponse> apply(JsonObject input) throws Exception {
                        if (input != null && !input.isEmpty()) {
                            if (functionResponseMatch == 5) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getLocationDetail", input))));
                            } else if (functionResponseMatch == 10) {
                                return chatFutures.sendMessage(new Content("function", List.of(new FunctionResponsePart("getLocationThenDirections", input))));
                            } else {
                                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                                return Futures.immediateCancelledFuture();
                            }
                        } else {
                            Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                            return Futures.immediateCancelledFuture();
                        }
                    }
                }, Executors.newSingleThreadExecutor());

        // Handle the response
        Futures.addCallback(modelFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:" + StringHelper.uppercaseKeywords(result.getText()));
                callback.onLocMultiVenuesOutput(originalPrompt, StringHelper.uppercaseKeywords(result.getText()), inputLocation, venues);
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onFailure");
                callback.onFunctionCancelled(false);
                if (t.getMessage() != null) {
                    Log.d("SingaporeMapAI", t.getMessage());
                }
            }
        }, Executors.newSingleThreadExecutor());
    }
}
