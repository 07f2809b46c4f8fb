package evvero.mobile.modules.ai;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.type.GenerateContentResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import kotlinx.serialization.json.JsonObject;

/**
 * Turns a model function call into one of the Callback results. Fields keep the request state
 * between a call that needs the device location and the call that follows it, because OnGPS() and
 * getLocation() take no arguments.
 */
public class Gemini {
    private Callback callback;
    private Context context;
    private String originalPrompt, getBusNumber, getBusStopId;
    private String userSearchRestaurant;
    private String userInputCategoryName, userInputLocationName;
    private String getLocationOrigin, getLocationDestination, getLocationVehicle;
    /**
     * Tells the location step which request asked for it: 5 traffic camera, 6 bus stop, 7 bus
     * timing, and 91, 92 or 93 for directions.
     */
    private int getLocationMode = 1;
    public ListenableFuture<JsonObject> handleFunctionCallFutureWithResult;
    private ChatHistory chatHistory;
    private BusinessCategory businessCategory;
    private BusStop busStop;
    private TrafficCamera trafficCamera;
    private String identityResponse;
    private int getLocationFuncRespMatch = 0;
    private LocationManager locationManager;
    private boolean userAskNearby = false, userAskDirectionToEachlocation;
    public boolean isAskingFromMultiTrafficCamera = false;
    
    /**
     * Always ends in exactly one callback, on a background executor: the identity text if a
     * question matched, otherwise onFunctionCancelled(false).
     */
    private void fetchIdentity(String prompt) {
        // A null prompt becomes "", so the StringHelper checks never get null.
        String prompt_lower = prompt != null ? prompt : "";
        if (StringHelper.containsWhatsYourName(prompt_lower) || StringHelper.containsWhoAreYou(prompt_lower)) {
            identityResponse = "I'm Evvero AI, an AI assistant created by Evvero.";
        }else if (StringHelper.containsWhatAreYou(prompt_lower)) {
            identityResponse = "I am an AI assistant, created by Evvero";
        }else{
            identityResponse = null;
        }

        // Create an immediate future holding an empty result
        handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));

        // Transform the success value to cancellation
        ListenableFuture<GenerateContentResponse> cancelledFuture = Futures.transformAsync(
            handleFunctionCallFutureWithResult,
            new AsyncFunction<JsonObject, GenerateContentResponse>() {
                // Returning a cancelled future sends the chain to onFailure, not onSuccess.
                @Override
                public ListenableFuture<GenerateContentResponse> apply(JsonObject result) throws Exception {
                    // Return an immediate cancelled future
                    return Futures.immediateCancelledFuture();
                }
            },
            Executors.newSingleThreadExecutor()
        );

        // Add callback to handle the cancelled state
        Futures.addCallback(
            cancelledFuture,
            new FutureCallback<GenerateContentResponse>() {
                @Override
                public void onSuccess(GenerateContentResponse result) {
                    // This won't be called since the future is cancelled
                    setIdentityOutput();
                }

                @Override
                public void onFailure(Throwable t) {
                    // This will be called with a CancellationException
                    t.printStackTrace();
                    // This is where the output is delivered, with a CancellationException as t.
                    // Without this call the request would get no answer.
                    setIdentityOutput();
                }
            },
            Executors.newSingleThreadExecutor()
        );
    }
    
    /**
     * Null and empty both count as no answer.
     */
    private void setIdentityOutput(){
        if (identityResponse == null || identityResponse.isEmpty()){
            callback.onFunctionCancelled(false);
        }else{
            callback.onImmediateOutput(originalPrompt, identityResponse);
        }
    }
    
    /**
     * Null ids become "". A missing location becomes "current location", which then goes through
     * the same casing steps as any named place.
     */
    private void fetchBusTiming(String busNumber, String busStopId, String busStopLocation, int functionResponseMatch){
        busNumber = busNumber != null ? busNumber : "";
        busStopId = busStopId != null ? busStopId : "";
        String location = busStopLocation == null || busStopLocation.isEmpty() ? "current location" : busStopLocation;
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location);
        location = StringHelper.removeTheInFrontOf(location);

        Log.d("SingaporeMapAI", "Gemini, fetchBusTiming, busNumber: " + busNumber + ", busStopId: " + busStopId);
        Log.d("SingaporeMapAI", "Gemini, fetchBusTiming, location: " + location + ", functionResponseMatch: " + functionResponseMatch);

        this.getBusNumber = busNumber;
        this.getBusStopId = busStopId;
        this.userInputLocationName = location;
        this.getLocationFuncRespMatch = functionResponseMatch;

        // Cancels only when there is no stop id and the location came out empty after the casing
        // helpers.
        if (busStopId.isEmpty() && location.isEmpty()){
            callback.onFunctionCancelled(false);
            return;
        }

        // Either argument can send the request down the device location path. The search below
        // runs only when neither names the user's location.
        if (StringHelper.containsUserCurrentLocationKeyword(busStopId) || StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchBusTiming, detect user current location");
            getLocationMode = 7;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            // With GPS off the user is sent to OnGPS() and nothing is answered here. Otherwise
            // getLocation() continues the request.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        }else{
            // The collection is set up before the search, and its chatHistory goes out even when
            // no stop is found.
            busStop.setupCollection(chatHistory);
            // The search runs inside this log argument, and busStopDataList is read only after it.
            // Removing or moving this line changes what the next check sees.
            Log.d("SingaporeMapAI", "Gemini, fetchBusStop, total bus stop data: " + busStop.searchBusStopContains(busStopId, location, true).size());
            if (busStop.busStopDataList.size() > 0) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, total bus stop: " + busStop.busStopDataList.size());
                callback.onBusTimingResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
            } else {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get bus stop list.");
                callback.onBusTimingResponse(originalPrompt, false, new ArrayList<>(), busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
            }
        }
    }
    
    private void fetchBusStop(String busStopLocation, int functionResponseMatch){
        String location = busStopLocation == null || busStopLocation.isEmpty() ? "current location" : busStopLocation;
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location);
        location = StringHelper.removeTheInFrontOf(location);

        Log.d("SingaporeMapAI", "Gemini, fetchBusStop, location: " + location + ", functionResponseMatch: " + functionResponseMatch);

        this.userInputLocationName = location;
        this.getLocationFuncRespMatch = functionResponseMatch;

        if (location.isEmpty()){
            callback.onFunctionCancelled(false);
            return;
        }

        if (StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchBusStop, detect user current location");
            getLocationMode = 6;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        }else{
            busStop.setupCollection(chatHistory);
            // As in fetchBusTiming, the search runs inside the log argument, so this line must
            // stay ahead of the busStopDataList check.
            Log.d("SingaporeMapAI", "Gemini, fetchBusStop, total bus stop data: " + busStop.searchBusStopContains(location, true).size());
            if (busStop.busStopDataList.size() > 0) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, total bus stop: " + busStop.busStopDataList.size());
                callback.onBusStopResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
            } else {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get bus stop list.");
                callback.onBusStopResponse(originalPrompt, false, new ArrayList<>(), busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
            }
        }
    }
    
    /**
     * A name that matches more than one camera returns the list for the user to pick from. The
     * next call, with isAskingFromMultiTrafficCamera set, treats location as the exact camera
     * name.
     */
    private void fetchTrafficCamera(String cameraLocation, int functionResponseMatch) {
        String location = cameraLocation == null || cameraLocation.isEmpty() ? "current location" : cameraLocation;
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location);
        location = StringHelper.removeTheInFrontOf(location);

        Log.d("SingaporeMapAI", "Gemini, fetchTrafficCamera, location: " + location + ", functionResponseMatch: " + functionResponseMatch);

        this.userInputLocationName = location;
        this.getLocationFuncRespMatch = functionResponseMatch;

        if (StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchTrafficCamera, detect user current location");
            getLocationMode = 5;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        }else{
            if (!isAskingFromMultiTrafficCamera) {
                List<String> trafficCameraNameList;
                // After a location lookup userAskNearby is true. It is cleared here, and this one
                // search runs with its last flag false.
                if (userAskNearby){
                    userAskNearby = false;
                    trafficCameraNameList = trafficCamera.searchCatNameContains(location, 2, "", false);
                }else {
                    trafficCameraNameList = trafficCamera.searchCatNameContains(location, 2, "", true);
                }
                if (trafficCameraNameList.size() > 1) {
                    callback.onTrafficMultiCameraResponse(originalPrompt, userInputLocationName, trafficCameraNameList, functionResponseMatch);
                    return;
                }else if (trafficCameraNameList.size() == 1) {
                    // A single match replaces the user's wording with the stored camera name
                    // before the ID lookup.
                    userInputLocationName = trafficCameraNameList.get(0);
                }else{
                    callback.onFunctionCancelled(false);
                    return;
                }
            }else{
                // Cleared so only the one call after a pick skips the search.
                isAskingFromMultiTrafficCamera = false;
            }

            String TrafficCameraLocationID = trafficCamera.searchCatID(userInputLocationName);
            Log.d("SingaporeMapAI", "Gemini, fetchTrafficCamera, TrafficCameraLocationID: " + TrafficCameraLocationID);
            callback.onTrafficCameraResponse(originalPrompt, userInputLocationName, TrafficCameraLocationID, getLocationFuncRespMatch);
        }
    }
    
    /**
     * Any non-empty isRestaurant becomes " restaurant", with a leading space, and is appended to
     * each category name. For example "cake" becomes "cake restaurant".
     */
    private void fetchFunctionsThenDirection(String isRestaurant, String categoryName, String location, String currentLocation, String destinationLocation, String currentLocationVehicle, int functionResponseMatch){
        isRestaurant = isRestaurant != null ? isRestaurant : "";
        isRestaurant = isRestaurant.isEmpty() ? "" : " restaurant";
        categoryName = categoryName != null ? categoryName : "";
        location = location != null && !location.isEmpty() ? location : "current location";
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location);
        location = StringHelper.removeTheInFrontOf(location);
        currentLocation = currentLocation != null ? currentLocation : "";
        currentLocation = StringHelper.toTitleCase(currentLocation);
        currentLocation = StringHelper.uppercaseKeywords(currentLocation);
        currentLocation = StringHelper.removeTheInFrontOf(currentLocation);
        destinationLocation = destinationLocation != null ? destinationLocation : "";
        destinationLocation = StringHelper.toTitleCase(destinationLocation);
        destinationLocation = StringHelper.uppercaseKeywords(destinationLocation);
        destinationLocation = StringHelper.removeTheInFrontOf(destinationLocation);
        currentLocationVehicle = currentLocationVehicle != null ? currentLocationVehicle : "";

        Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, isRestaurant: " + isRestaurant + ", categoryName: " + categoryName + ", location: " + location);
        Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, origin: " + currentLocation + ", destination: " + destinationLocation + ", vehicle: " + currentLocationVehicle + ", functionResponseMatch: " + functionResponseMatch);

        if (destinationLocation.trim().toLowerCase().contains(categoryName.trim().toLowerCase()) && !location.isEmpty() && !destinationLocation.trim().toLowerCase().contains(location.trim().toLowerCase())) destinationLocation = location; // patch, if destinationLocation contains categoryName, replace it with location.
        // Runs after the replacement above. When origin and destination are both missing they are
        // both "", so they compare equal and the request ends here.
        if (destinationLocation.equalsIgnoreCase(currentLocation)) {
            // Prevent getting direction to the same location.
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), currentLocationVehicle, null, functionResponseMatch);
            return;
        }

        if (destinationLocation.trim().toLowerCase().contains(categoryName.trim().toLowerCase())) {
            // Patch, if destinationLocation contains category name, we get direction to each business showed in map location. like search mode.
            // for example: find cake shop direction (to each shop)
            userAskDirectionToEachlocation = true;
        }

        this.userInputLocationName = location;
        this.userInputCategoryName = categoryName;
        this.userSearchRestaurant = isRestaurant;
        this.getLocationOrigin = currentLocation;
        this.getLocationDestination = destinationLocation;
        this.getLocationVehicle = currentLocationVehicle;
        this.getLocationFuncRespMatch = functionResponseMatch;

        // Only the stored vehicle is cleared. The local currentLocationVehicle, already logged,
        // keeps its value.
        if (StringHelper.containsPublicTransportationKeyword(categoryName)) {
            // Patch when user ask for public transportation direction, vehicle must be empty.
            getLocationVehicle = "";
        }

        if (userAskNearby) {
            userAskNearby = false;
            if (StringHelper.containsUserCurrentLocationKeyword(currentLocation)) {
                getLocationOrigin = userInputLocationName;
            }
            if (StringHelper.containsSpecialDestinationKeyword(destinationLocation)) {
                getLocationDestination = userInputLocationName;
            }
        }

        if (StringHelper.containsUserCurrentLocationKeyword(location) || StringHelper.containsUserCurrentLocationKeyword(currentLocation) || StringHelper.containsSpecialDestinationKeyword(destinationLocation)){
            Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, detect user current location");
            if (StringHelper.containsUserCurrentLocationKeyword(location)) {
                // Only the first match sets the mode, in this order: location, then origin, then
                // destination.
                getLocationMode = 91;
            }else if (StringHelper.containsUserCurrentLocationKeyword(currentLocation)) {
                getLocationMode = 92;
            }else if (StringHelper.containsSpecialDestinationKeyword(destinationLocation)) {
                getLocationMode = 93;
            }
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        }else{
            List<String> businessCatIDs = new ArrayList<>();
            // Both a category and a location are needed. Otherwise the request is cancelled.
            if (categoryName.length() > 0 && location.length() > 0){
                // Comma separated names are trimmed and blanks are dropped. For example "cafe,
                // ,bakery" gives cafe and bakery.
                String[] businessCategoryName = categoryName.split(",");
                List<String> businessCategoryNameList = new ArrayList<>();
                for (String bizCatName : businessCategoryName) {
                    if (bizCatName.trim().isEmpty()){
                        continue;
                    }
                    businessCategoryNameList.add(bizCatName.trim());
                }
                // Fetch business category ID from input category name list.
                if (businessCategoryNameList.size() > 1){
                    for (String bizCatName : businessCategoryNameList) {
                        if (bizCatName.trim().length() > 0){
                            businessCatIDs.addAll(businessCategory.searchCatID(bizCatName.trim().toLowerCase()+isRestaurant, !isRestaurant.isEmpty(), 3, ""));
                        }
                    }
                }else{
                    if (categoryName.trim().length() > 0){
                        businessCatIDs = businessCategory.searchCatID(categoryName.trim().toLowerCase()+isRestaurant, !isRestaurant.isEmpty(), 3, "");
                    }
                }
                // Duplicates are removed before counting, so two names that map to the same ID
                // build the single-ID query.
                businessCatIDs = BusinessCategory.removeDuplicates(businessCatIDs);
                String SerpAPIQuery;
                // " Singapore" is added unless the location already has it in any case. For
                // example, "Orchard Road" gives "… at Orchard Road Singapore".
                String singapore = location.toLowerCase().contains("singapore") ? "" : " Singapore";
                if (businessCatIDs.size() > 1){
                    // IDs are joined with " or " before the helper rewrites the separators.
                    String catName = String.join(" or ", businessCatIDs);
                    catName = StringHelper.replaceOrWithCommaExceptLast(catName);
                    SerpAPIQuery = catName+" at "+location+singapore;
                }else if(businessCatIDs.size() == 1){
                    SerpAPIQuery = businessCatIDs.get(0)+" at "+location+singapore;
                }else{
                    // With no ID found, the raw category text is used. " restaurants" is added
                    // only when a restaurant was asked for and the category does not already say
                    // restaurant.
                    SerpAPIQuery = categoryName + ((categoryName.trim().toLowerCase().contains("restaurant") || isRestaurant.isEmpty()) ? "" : " restaurants") + businessCategory.withPhoneNumberOrWebsite(categoryName, categoryName) + " at " + location + singapore;
                }

                Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + SerpAPIQuery + ", functionResponseMatch: " + functionResponseMatch);
                callback.onFunctionResponse(originalPrompt, SerpAPIQuery, functionResponseMatch);
            }else{
                Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + functionResponseMatch);
                callback.onFunctionCancelled(false);
            }
        }
    }
}
