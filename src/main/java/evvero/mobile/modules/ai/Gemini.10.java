package evvero.mobile.modules.ai;
import android.content.Context;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;

/**
 * Bridges app lookups and the chat model. Each set*Output call sends a lookup result back to the
 * model as a function response. The model's reply, or locally built text, is then forwarded to
 * Callback. The direction and location fields carry state across calls.
 */
public class Gemini {

    /**
     * Public and reassigned on every set*Output call, so it only ever holds the most recent result
     * future.
     */
    public ListenableFuture<JsonObject> handleFunctionCallFutureWithResult;
    private boolean userAskDirection, userAskDirectionToEachlocation;
    private int findDirectionMode = 0;
    private String getLocationOrigin, getLocationDestination, getLocationOriginVenue,
            userInputLocationName, userInputCategoryName, autoNextPrompt;
    private ChatFutures chatFutures;
    private Callback callback;
    private Context context;
    private MainHTTPRequest mainHTTPRequest;
    public String latitude, longitude;
    /**
     * Every method here is invoked from a background executor thread, not the Android main thread,
     * so implementations that touch views must switch threads themselves.
     */
    interface Callback {
        void IamReady();
        void onImmediateOutput(String input, String output);
        void onSearching(boolean isShowing, String transctiptText);
        void onOutput(String input, String output, List<JsonObject> listPOI, boolean askDirection, boolean askDirectionToEach, String getLoationOrigin, ChatHistory chatHistory);
        void onAbort(int error);
        void onLocOutput(String input, String output, List<JsonObject> listPOI, boolean askDirection, boolean askDirectionToEach, String getLoationOrigin,
                         ChatHistory chatHistory, int functionResponseMatch);
        void onLocMultiVenuesOutput(String input, String output, String userInputLocationName, List<String> list);
        void onTrafficCameraOutput(String input, String output, String userInputLocationName, ChatHistory chatHistory);

        void onTrafficMultiCameraOutput(String input, String output, String userInputLocationName, List<String> list);


        void onDirectionOutput(String input, String output, List<JsonObject> listJson, List<String> listModes,
                               List<JsonObject> listPOI,
                               List<String> listTransportFare, String getLoationOrigin,
                               String getLoationOriginVenue, ChatHistory chatHistory);

        void onAutoSubmitPrompt(String prompt, String getLocationOrigin, String getLocationDestination, int findDirectionMode,
            List<JsonObject> list);

        void onFunctionResponse(String input, String original, int functionResponseMatch);
        void onLocFunctionResponse(String input, boolean onSuccess, String original, List<JsonObject> listPOI,
                                   ChatHistory chatHistory, int functionResponseMatch);
        void onAfterAskGPS();

        void onFunctionCancelled(boolean isVisible);
        void onDirectionFunctionResponse(String input, boolean onSuccess, List<JsonObject> listParts,
                                         List<String> listModes,
                                         List<JsonObject> listPOI,
                                         List<String> listTransportFare, String getDirectionsOrigin,
                                         ChatHistory chatHistory, int functionResponseMatch);
        void onBusStopResponse(String input, boolean onSuccess, List<JsonObject> listPOI, ChatHistory chatHistory,
            int functionResponseMatch);
        void onBusTimingResponse(String input, boolean onSuccess, List<JsonObject> listPOI, ChatHistory chatHistory,
            int functionResponseMatch);
        void onLocFunctionMultiVenuesResponse(String input,String getLoationOrigin, List<String> venueList,
                                              int functionResponseMatch);

        void onTrafficCameraResponse(String input, String getLoationOrigin, String location,
                                     int functionResponseMatch);

        void onTrafficMultiCameraResponse(String input, String getLoationOrigin, List<String> locationList,
                                          int functionResponseMatch);
    }
    /**
     * Sends a POI lookup result for codes 1 to 4, 11, 12, 14 or 15 to the chat, then reports
     * through callback.onOutput. Any other code, or function == false, ends in
     * onFunctionCancelled(false) instead.
     */
    public void setOutput(boolean function, String input, List<JsonObject> listPOIforAI, 
        List<JsonObject> listPOIDetail, ChatHistory chatHistory, int functionResponseMatch) {

        if (function) {
            Log.d("SingaporeMapAI", "Gemini, setOutput, successful: true, functionResponseMatch: "
                + functionResponseMatch);
            // The list is always wrapped under "list", so even an empty listPOIforAI gives a
            // non-empty object and still reaches the model. Only the function == false branch
            // yields an empty object.
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list",
                new JsonArray(listPOIforAI))));

            // Only ever set to true, never reset here, so it stays true for later calls on this
            // instance once a code 11 or 12 result arrives.
            if (functionResponseMatch == 11 || functionResponseMatch == 12) {
                userAskDirectionToEachlocation = true;
            }
        } else {
            Log.d("SingaporeMapAI", "Gemini, setOutput, successful: false");
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));
        }

        // Runs apply on a new single-thread executor. The model request is issued off the caller's
        // thread.
        ListenableFuture<GenerateContentResponse> modelResponseFuture = Futures.transformAsync(
            handleFunctionCallFutureWithResult,
            new AsyncFunction<JsonObject, GenerateContentResponse>() {
            @Override
            public ListenableFuture<GenerateContentResponse> apply(
                JsonObject output) throws Exception {
                // A cancelled future is delivered to the FutureCallback below as onFailure with a
                // CancellationException, so this path reports onFunctionCancelled(false) rather
                // than onOutput.
                if (output == null || output.isEmpty()) {
                    Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                    return Futures.immediateCancelledFuture();
                } 

                // Each code must pair with the function name the model declared for that call.
                // Sending the result under a different name would answer the wrong function call.
                if (functionResponseMatch == 1) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getRestaurantDetail", output))));
                } else if (functionResponseMatch == 2) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getFoodDetail", output))));
                } else if (functionResponseMatch == 3) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getCuisineDetail", output))));
                } else if (functionResponseMatch == 4) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getOtherCatsDetail", output))));
                } else if (functionResponseMatch == 11) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getRestaurantThenDirections", output))));
                } else if (functionResponseMatch == 12) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getBusinessThenDirections", output))));
                } else if (functionResponseMatch == 14) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getDirectionToRestaurants", output))));
                } else if (functionResponseMatch == 15) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getDirectionsToBusiness", output))));
                    
                }


                // Codes outside this chain, including the 5 to 10, 13 and 61 handled by
                // setLocationOutput, are cancelled rather than sent.
                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                return Futures.immediateCancelledFuture();
            }
        }, Executors.newSingleThreadExecutor());

        Futures.addCallback(modelResponseFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:"
                    + result.getText());
                
                // For display, prefer the origin venue name over the raw origin when one is known
                String getLocationOriginNEW_DISPLAY_ONLY = getLocationOrigin;
                if (getLocationOriginVenue != null && !getLocationOriginVenue.isEmpty()) {
                    getLocationOriginNEW_DISPLAY_ONLY = getLocationOriginVenue;
                }

                // response is null-checked below before any lowercase matching.
                String response = StringHelper.uppercaseKeywords(result.getText());
                // When results exist but the model apologises, its text is replaced so the list is
                // not contradicted. Example: 3 POIs and "Sorry, none found" gives "Here is the
                // list:", while 1 POI gives "".
                if (listPOIforAI.size() > 0) {
                    if (response != null && response.toLowerCase().contains("sorry")) {
                        if (listPOIforAI.size() > 1) {
                            response = "Here is the list:";
                        } else {
                            response = "";
                        }
                    }
                }

                // listPOIDetail is shown to the user, while listPOIforAI is what the model
                // received. The origin passed here is the display form, not the raw origin.
                callback.onOutput(input, response, listPOIDetail, userAskDirection,
                    userAskDirectionToEachlocation, getLocationOriginNEW_DISPLAY_ONLY, chatHistory);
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
        },Executors.newSingleThreadExecutor());
    }

    /**
     * Location variant for codes 5, 6, 8, 9, 10, 13 and 61. userInputLocationName,
     * userInputCategoryName and autoNextPrompt must be non-null before the reply arrives. They are
     * dereferenced without null checks, as is venue.
     */
    public void setLocationOutput(boolean function, String input, String venue, List<JsonObject> listPOIforAI, 
        ChatHistory chatHistory, int functionResponseMatch) {

        if (function) {
            Log.d("SingaporeMapAI", "Gemini, setOutput, successful: true, functionResponseMatch: "
                + functionResponseMatch);
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list",
                new JsonArray(listPOIforAI))));
        } else {
            Log.d("SingaporeMapAI", "Gemini, setOutput, successful: false");
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));
        }
        ListenableFuture<GenerateContentResponse> modelResponseFuture = Futures.transformAsync(
            handleFunctionCallFutureWithResult,
            new AsyncFunction<JsonObject, GenerateContentResponse>() {
            @Override
            public ListenableFuture<GenerateContentResponse> apply(
                JsonObject output) throws Exception {
                if (output == null || output.isEmpty()) {
                    Log.d("SingaporeMapAI", "Gemini, setOutput, input is empty, immediateCancelledFuture");
                    return Futures.immediateCancelledFuture();
                } 
                if (functionResponseMatch == 5) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getLocationDetail", output))));
                } else if (functionResponseMatch == 6) { 
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getDirections", output))));
                } else if (functionResponseMatch == 8) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getBusStop", output))));
                } else if (functionResponseMatch == 9) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getBusTiming", output))));
                } else if (functionResponseMatch == 10) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getLocationThenDirections", output))));
                } else if (functionResponseMatch == 13) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getDirectionToLocations", output))));
                } else if (functionResponseMatch == 61) {
                    return chatFutures.sendMessage(
                        new Content("function", List.of(
                            new FunctionResponsePart("getDirectionsNoOriginDestination", output))));
                } 
                
                Log.d("SingaporeMapAI", "Gemini, setOutput, functionResponseMatch not match, immediateCancelledFuture");
                return Futures.immediateCancelledFuture();
            }
        }, Executors.newSingleThreadExecutor());

        Futures.addCallback(modelResponseFuture, new FutureCallback<GenerateContentResponse>() {
            @Override
            public void onSuccess(GenerateContentResponse result) {
                String response = "";
                // Starts from the model text, but codes 6, 10, 13 and 61 always overwrite it
                // below. Codes 5 and 8 keep it when non-empty.
                if (result.getText() != null && !result.getText().isEmpty()) {
                    response = result.getText();
                }
                // Falls back to the resolved venue name only when the user gave no location name.
                if (userInputLocationName.isEmpty() && !venue.isEmpty()) {
                    userInputLocationName = StringHelper.uppercaseKeywords(venue);
                }

                if(!userInputCategoryName.isEmpty()) {

                    // Normalises each comma-separated category and removes repeats. Example: "Bus
                    // Interchange, buses, MRT" becomes "bus stop, bus stop, mrt station", then
                    // "bus stop, mrt station" before uppercasing.
                    if(userInputCategoryName.contains(",")  ) {
                        String categoryNamePairs[] = userInputCategoryName.split(",");
                        List<String> categoryNameModifyPairs = new ArrayList<>();
                        for (String categoryNamePair : categoryNamePairs) {
                            // The order of checks matters. A part containing both "bus" and "taxi"
                            // becomes "bus stop".
                            if(categoryNamePair.trim().toLowerCase().contains("bus")) {
                                categoryNameModifyPairs.add("bus stop");
                            } else if(categoryNamePair.trim().toLowerCase().contains("mrt")) {
                                categoryNameModifyPairs.add("mrt station");
                            } else if(categoryNamePair.trim().toLowerCase().contains("taxi")) {
                                categoryNameModifyPairs.add("taxi stand");
                            }  else {
                                categoryNameModifyPairs.add(categoryNamePair.trim());
                            }
                        }
                        // remove duplicates
                        List<String> uniqueCategoryNamePairs = LocationCategory.removeDuplicates(categoryNameModifyPairs);
                        userInputCategoryName = String.join(", ", uniqueCategoryNamePairs);
                    } else {

                        if(userInputCategoryName.toLowerCase().contains("bus"))
                            userInputCategoryName  = "bus stop";
                        else if(userInputCategoryName.toLowerCase().contains("mrt"))
                            userInputCategoryName  = "mrt station";
                        else if(userInputCategoryName.toLowerCase().contains("taxi"))
                            userInputCategoryName  = "taxi stand";
                    }

                    userInputCategoryName =  StringHelper.uppercaseKeywords(userInputCategoryName);
                }
                // For direction codes the model text is discarded and a fixed sentence is built
                // from the category, location and result count.
                if (functionResponseMatch == 10 || functionResponseMatch == 13 || 
                    functionResponseMatch == 61 || functionResponseMatch == 6) {
                    if (listPOIforAI.size() < 1) {
                        userInputLocationName = !userInputLocationName.isEmpty()
                            ? " at " + userInputLocationName
                            : "."; 
                        response = "I could not find any " 
                            + StringHelper.uppercaseKeywords(userInputCategoryName) 
                            + userInputLocationName;
                    } else {
                        userInputLocationName = !userInputLocationName.isEmpty()
                            ? " to " + userInputLocationName
                            : ""; 
                        if (listPOIforAI.size() == 1) {
                            response = "This is the nearest " + userInputCategoryName + userInputLocationName;
                        } else {
                            response = "Below is the list of the nearest " + userInputCategoryName + userInputLocationName
                            + " sort by the nearest";
                        }

                        // A pending autoNextPrompt means a direction search follows the list. The
                        // sentence announces it, naming getLocationDestination unless it is a
                        // current-location keyword.
                        if (!autoNextPrompt.isEmpty()) {
                            if (StringHelper.containsUserCurrentLocationKeyword(getLocationDestination)) {
                                response += " then I will continue to find directions after the list.";
                            } else {
                                response += " then I will continue to find directions to " 
                                    + getLocationDestination;
                            }
                        } else {
                            response += ":";
                        }
                    }
                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:"
                        + response);

                    // Same rule as setOutput: the origin venue name is preferred for display. The
                    // raw getLocationOrigin is still passed to onAutoSubmitPrompt.
                    String getLocationOriginNEW_DISPLAY_ONLY = getLocationOrigin;
                    if (getLocationOriginVenue != null && !getLocationOriginVenue.isEmpty()) {
                        getLocationOriginNEW_DISPLAY_ONLY = getLocationOriginVenue;
                    }

                    callback.onLocOutput(input, response, listPOIforAI, userAskDirection,
                        userAskDirectionToEachlocation, getLocationOriginNEW_DISPLAY_ONLY, chatHistory,
                        functionResponseMatch);

                    // Runs after onLocOutput, so the list is reported before the follow-up prompt.
                    // It is skipped when nothing was found, since there is nothing to route to.
                    if (listPOIforAI.size() > 0 && !autoNextPrompt.isEmpty()) {
                        callback.onAutoSubmitPrompt(autoNextPrompt, getLocationOrigin, 
                            getLocationDestination, findDirectionMode, listPOIforAI);
                    }
                } else if (functionResponseMatch == 9) {
                    // With no results the model's own text, possibly "", is kept for bus timings.
                    if (listPOIforAI.size() > 0) {
                        response = "Tap the button to view the complete list of bus numbers with their approximate arrival time.";
                    }

                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:"
                        + response);
                    callback.onLocOutput(input, response, listPOIforAI, false,
                        false, null, chatHistory, functionResponseMatch);
                } else {
                    // Codes 5 and 8 only build local text when the model returned none.
                    if (response.isEmpty()) {
                        if (functionResponseMatch == 8) {
                            if (listPOIforAI.size() < 1) {
                                userInputLocationName = !userInputLocationName.isEmpty()
                                    ? " at " + userInputLocationName
                                    : "."; 
                                response = "I could not find any bus stop" 
                                    + userInputLocationName;
                            } else {
                                // With no location name the separator is ",", so a single result
                                // reads "This is the nearest bus stop,".
                                userInputLocationName = !userInputLocationName.isEmpty()
                                    ? " to " + userInputLocationName
                                    : ","; 
                                if (listPOIforAI.size() == 1) {
                                    response = "This is the nearest bus stop" + userInputLocationName;
                                } else {
                                    response = "Below is the list of the nearest bus stops"
                                    + userInputLocationName + " sort by the nearest:";
                                }
                            }
                        } else {
                            if (listPOIforAI.size() < 1) {
                                userInputLocationName = !userInputLocationName.isEmpty()
                                    ? " at " + userInputLocationName
                                    : "."; 
                                response = "I could not find any " 
                                    + StringHelper.uppercaseKeywords(userInputCategoryName) 
                                    + userInputLocationName;
                            } else {
                                userInputLocationName = !userInputLocationName.isEmpty()
                                    ? " to " + userInputLocationName
                                    : ","; 
                                if (listPOIforAI.size() == 1) {
                                    response = "This is the nearest " + 
                                        StringHelper.uppercaseKeywords(userInputCategoryName) 
                                        + userInputLocationName;
                                } else {
                                    response = "Below is the list of the nearest " 
                                    + StringHelper.uppercaseKeywords(userInputCategoryName) 
                                        + userInputLocationName + " sort by the nearest:";
                                }
                            }
                        }
                    }

                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:"
                        + response);

                    callback.onLocOutput(input, response, listPOIforAI, false,
                        false, null, chatHistory, functionResponseMatch);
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
        },Executors.newSingleThreadExecutor());
    }
    /**
     * Resolves a free-text location to coordinates through MainHTTPRequest. It reports exactly one
     * of onMultipleVenues, onSuccess or onFailed per successful lookup.
     */
    private class LocationToCoordinate {
        public Callback callback;
        public String inputLocation;
        interface Callback {
            void onMultipleVenues(String inputLocation, List<String> list);
            void onSuccess(double latitude, double longitude, String venue);
            void onFailed();
        }
        public LocationToCoordinate(Callback callback) {
            this.callback = callback;
            Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, initialize");
        }
        /**
         * Replaces the outer mainHTTPRequest on each call. The last call's request is the one held
         * by Gemini.
         */
        public void get(String inputLocation, String matcher[]) {
            Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, get: " + inputLocation 
                + ", matcher: " + Arrays.toString(matcher));
            this.inputLocation = inputLocation;
            mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
                @Override
                public void onResult(boolean successful, MainCollection mainCollection, ChatHistory chatHistory) {
                    // Success is not reported here. Results arrive through onGetDataFromLocation.
                    if (!successful) {
                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onFailed ");
                        LocationToCoordinate.this.callback.onFailed();
                    }
                }
                @Override
                public void onGetCurrentLocationResult(String address, String message) {
                }

                @Override
                public void onGetDataFromLocation(List<MainHTTPRequest.Collection> list) {
                    // More than one match is returned as venue names for the user to choose from.
                    // A null venue becomes "", and repeated names collapse to one.
                    if (list.size() > 1) {
                        List <String> venues = new ArrayList<>();
                        for (MainHTTPRequest.Collection collection:list) {
                            venues.add(collection.venue != null ? collection.venue : "");
                        }

                        List <String> multVenues = removeDuplicates(venues);

                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onSuccess, multiple venues size: " 
                            + multVenues.size());
                        LocationToCoordinate.this.callback.onMultipleVenues(LocationToCoordinate.this.inputLocation,
                            multVenues);
                    } else if (list.size() == 1) {
                        MainHTTPRequest.Collection collection = list.get(0);
                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onSuccess, latitude: "
                            + collection.latitude + ", longitude: " + collection.longitude);
                        // Double.parseDouble throws on a null or non-numeric coordinate string.
                        // That exception is not caught here.
                        LocationToCoordinate.this.callback.onSuccess(Double.parseDouble(collection.latitude),
                            Double.parseDouble(collection.longitude), collection.venue);
                    } else {
                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onFailed ");
                        LocationToCoordinate.this.callback.onFailed();
                    }
                }
            });

            // Passes 1 when no matcher terms are given and 200 otherwise. The lookup is always
            // limited to "sg".
            if (matcher.length < 1) {
                mainHTTPRequest.getDataFromLocation(inputLocation, matcher, 1, "sg");
            } else {
                mainHTTPRequest.getDataFromLocation(inputLocation, matcher, 200, "sg");
            }
        }

        /**
         * LinkedHashSet keeps the first occurrence of each entry in its original order. Example:
         * ["A", "B", "A"] becomes ["A", "B"].
         */
        private static List<String> removeDuplicates(List<String> originalList) {
            LinkedHashSet<String> uniqueSet = new LinkedHashSet<>(originalList);
            return new ArrayList<>(uniqueSet);
        }
    }
}
