package evvero.mobile.modules.ai;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * Holds the state of one direction or nearby request. Each call overwrites the fields that the
 * asynchronous Directions, LocationToCoordinate and delayed callbacks read later, so a second
 * request started before the first finishes changes what the first one's callbacks see.
 */
public class Gemini {

    private Context context;
    private Callback callback;
    private ChatHistory chatHistory;
    public boolean isFinalDirection = false;
    /**
     * Starts at 1. It is set to 10 or 11 by fetchDirectionToLocations and to 81, 82 or 83 by
     * fetchLocationThenDirection before the device location is requested, so it records which
     * request asked for the location.
     */
    private int getLocationMode = 1;
    private LocationManager locationManager;
    public String latitude;
    public String longitude;
    private int getLocationFuncRespMatch = 0;
    private String originalPrompt;
    private String promptString;
    /**
     * Set just before the device location is requested. While it is true, the next call to
     * fetchLocationThenDirection uses the stored latitude and longitude instead of geocoding.
     */
    private boolean userAskNearby = false;
    private boolean userAskDirection;
    private boolean userAskDirectionToEachlocation;
    private int findDirectionMode = 0;
    private String userInputLocationName;
    private String userInputCategoryName;
    private String getLocationVehicle;
    private String getLocationOrigin;
    private String getLocationOriginVenue;
    private String getLocationOriginAddress;
    private String getLocationDestination;
    private String getLocationDestinationVenue;
    private String getLocationDestinationAddress;
    private String autoNextPrompt;

    /**
     * Builds the category list from the category name and the vehicle, then either resolves origin
     * and destination through Directions or, when one side is the user's own position, requests
     * the device location. type is passed through unchanged to every response.
     */
    private void fetchDirectionToLocations(String getLocationOrigin, String getLocationDestination, String getLocationCategoryName, String getLocationVehicle, int type) {
        if (getLocationCategoryName == null) {
            getLocationCategoryName = "";
        }
        if (getLocationOrigin == null) {
            getLocationOrigin = "";
        }
        getLocationOrigin = StringHelper.toTitleCase(getLocationOrigin);
        getLocationOrigin = StringHelper.uppercaseKeywords(getLocationOrigin);
        getLocationOrigin = StringHelper.removeTheInFrontOf(getLocationOrigin);
        if (getLocationDestination == null) {
            getLocationDestination = "";
        }
        getLocationDestination = StringHelper.toTitleCase(getLocationDestination);
        getLocationDestination = StringHelper.uppercaseKeywords(getLocationDestination);
        getLocationDestination = StringHelper.removeTheInFrontOf(getLocationDestination);
        if (getLocationVehicle == null) {
            getLocationVehicle = "";
        }
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, categoryName: " + getLocationCategoryName);
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, origin: " + getLocationOrigin + ", destination: " + getLocationDestination + ", vehicle: " + getLocationVehicle + ", functionResponseMatch: " + type);
        // Collect the place categories implied by the category name and the vehicle
        List<String> categoryNames = new ArrayList<>();
        if (!getLocationCategoryName.isEmpty()) {
            // A comma-separated list is handled part by part. Any part mentioning bus becomes "bus
            // stop", and parts mentioning lrt, car or driving are dropped. For example "Bus, cafe,
            // car" gives ["bus stop", "cafe"].
            if (getLocationCategoryName.trim().toLowerCase().contains(",")) {
                String[] parts = getLocationCategoryName.split(",");
                for (String part2: parts) {
                    if (part2.trim().toLowerCase().contains("bus")) {
                        categoryNames.add("bus stop");
                    } else if (!part2.trim().toLowerCase().contains("lrt") && !part2.trim().toLowerCase().contains("car") && !part2.trim().toLowerCase().contains("driving")) {
                        categoryNames.add(part2.trim().toLowerCase());
                    }
                }
            } else {
                if (getLocationCategoryName.trim().toLowerCase().contains("bus")) {
                    categoryNames.add("bus stop");
                } else if (!getLocationCategoryName.trim().toLowerCase().contains("lrt") && !getLocationCategoryName.trim().toLowerCase().contains("car") && !getLocationCategoryName.trim().toLowerCase().contains("driving")) {
                    categoryNames.add(getLocationCategoryName.trim().toLowerCase());
                }
            }
        }
        // The vehicle also adds categories: a part mentioning mrt adds "mrt", and a part
        // mentioning bus adds "bus stop" only if that same part names no taxi, car or driving.
        if (!getLocationVehicle.isEmpty()) {
            if (getLocationVehicle.trim().toLowerCase().contains(",")) {
                String[] parts = getLocationVehicle.split(",");
                for (String part2: parts) {
                    if (part2.trim().toLowerCase().contains("mrt")) {
                        categoryNames.add("mrt");
                    } else if (!part2.trim().toLowerCase().contains("taxi") && !part2.trim().toLowerCase().contains("car") && !part2.trim().toLowerCase().contains("driving") && part2.trim().toLowerCase().contains("bus")) {
                        categoryNames.add("bus stop");
                    }
                }
            } else {
                if (getLocationVehicle.trim().toLowerCase().contains("mrt")) {
                    categoryNames.add("mrt");
                } else if (!getLocationVehicle.trim().toLowerCase().contains("taxi") && !getLocationVehicle.trim().toLowerCase().contains("car") && !getLocationVehicle.trim().toLowerCase().contains("driving") && getLocationVehicle.trim().toLowerCase().contains("bus")) {
                    categoryNames.add("bus stop");
                }
            }
        }
        // Bus named in both the category and the vehicle would otherwise add "bus stop" twice.
        categoryNames = LocationCategory.removeDuplicates(categoryNames);
        // Several categories are joined with ", ", for example ["bus stop", "mrt"] becomes "bus
        // stop, mrt". An empty list gives "".
        if (categoryNames.size() > 1) {
            getLocationCategoryName = String.join(", ", categoryNames);
        } else if (categoryNames.size() == 1) {
            getLocationCategoryName = categoryNames.get(0);
        } else {
            getLocationCategoryName = "";
        }
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, updated categoryName: " + getLocationCategoryName);
        // && binds tighter than ||, so this fails when origin equals destination with no category,
        // or when both ends are empty. The vehicle string travels in the text slot and the chat
        // history is null.
        if (getLocationDestination.equalsIgnoreCase(getLocationOrigin) && getLocationCategoryName.isEmpty() || getLocationOrigin.isEmpty() && getLocationDestination.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), getLocationVehicle, null, type);
            return;
        }
        // Only an origin that is the user's position or a transport stop can make the category
        // redundant.
        if (!getLocationOrigin.isEmpty() && (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) || StringHelper.containsPublicTransportationKeyword(getLocationOrigin))) {
            String busStopNumber = StringHelper.getValueInsideParentheses(getLocationOrigin);
            if (getLocationCategoryName.trim().toLowerCase().contains("bus stop")) {
                busStopNumber = StringHelper.getValueInsideParentheses(getLocationOrigin);
            }
            // An origin such as "Name (ID)" with a valid bus stop ID becomes "Bus Stop ID" in
            // upper case. The category is cleared so the stop itself is the origin.
            if (busStopNumber != null && !busStopNumber.isEmpty() && StringHelper.checkBusStopId(busStopNumber)) {
                getLocationOrigin = "Bus Stop " + busStopNumber.toUpperCase();
                Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, updated origin: " + getLocationOrigin);
                getLocationCategoryName = "";
            }
            // The category is cleared when it names the same kind of transport as the origin (bus,
            // MRT or taxi), because the origin already is such a place.
            if (!getLocationCategoryName.isEmpty() && getLocationOrigin.trim().toLowerCase().contains("bus") && getLocationCategoryName.trim().toLowerCase().contains("bus")) {
                getLocationCategoryName = "";
            }
            if (!getLocationCategoryName.isEmpty() && StringHelper.containsAllMRTKeyword(getLocationOrigin) && StringHelper.containsAllMRTKeyword(getLocationCategoryName)) {
                getLocationCategoryName = "";
            }
            if (!getLocationCategoryName.isEmpty() && getLocationOrigin.trim().toLowerCase().contains("taxi") && getLocationCategoryName.trim().toLowerCase().contains("taxi")) {
                getLocationCategoryName = "";
            }
        }
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, updated and filtered categoryName: " + getLocationCategoryName);
        // These values are stored because the Directions callback and the location flow read the
        // fields, not the parameters.
        userAskDirectionToEachlocation = true;
        userInputCategoryName = getLocationCategoryName;
        this.getLocationOrigin = getLocationOrigin;
        this.getLocationDestination = getLocationDestination;
        this.getLocationVehicle = getLocationVehicle;
        getLocationFuncRespMatch = type;
        // Directions can resolve both ends directly only when neither end depends on the device
        // position.
        if (!StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) && !StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination, getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                @Override
                public void onCheck(boolean candidateExist, List<JsonObject> originCandidate, List<String> originPlacename, List<JsonObject> destinationCandidate, List<String> destinationPlacename, String insufficientText) {
                    // With a category, each destination candidate becomes the centre of a category
                    // search. Without one, the Directions result is passed on as it is.
                    if (userInputCategoryName != null && !userInputCategoryName.isEmpty()) {
                        if (destinationCandidate.size() > 0) {
                            // The searching indicator is shown only for more than 10 candidates.
                            // It is hidden again on the last item only in that same case.
                            if (destinationCandidate.size() > 10) {
                                callback.onSearching(true, "Please wait, searching...");
                            }
                            // Runs on the main thread after 1000 ms, and all candidates are
                            // processed in that single run.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    boolean isLast;
                                    for (int i = 0; i < destinationCandidate.size(); i++) {
                                        JsonObject item = destinationCandidate.get(i);
                                        String locationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(item.get("location")).get("name")));
                                        JsonObject data = JsonElementKt.getJsonObject(item.get("data"));
                                        double lat = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(data.get("latitude")));
                                        double lon = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(data.get("longitude")));
                                        // isLast is true only for the final candidate. The index
                                        // passed on is 1-based.
                                        if (i + 1 < destinationCandidate.size()) {
                                            isLast = false;
                                        } else if (destinationCandidate.size() <= 10) {
                                            isLast = true;
                                        } else {
                                            isLast = true;
                                            callback.onSearching(false, "");
                                        }
                                        fetchLocationFunctionsCont(i + 1, isLast, userInputCategoryName, lat, lon, locationName, getLocationFuncRespMatch);
                                    }
                                }
                            }, 1000);
                        } else {
                            // A category with no destination candidates is a failure carrying the
                            // insufficient text from Directions.
                            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), insufficientText, chatHistory, getLocationFuncRespMatch);
                        }
                    } else {
                        callback.onDirectionFunctionResponse(originalPrompt, candidateExist, originCandidate, originPlacename, destinationCandidate, destinationPlacename, insufficientText, chatHistory, getLocationFuncRespMatch);
                    }
                }
            });
            // An empty origin or destination is reported as undetected instead of being searched.
            // Every branch here returns, so the GPS path below is reached only for the
            // device-position case.
            if (getLocationOrigin.isEmpty()) {
                directions.undetectedAddress();
                return;
            } else if (getLocationDestination.isEmpty()) {
                directions.undetectedAddress();
                return;
            } else {
                directions.checkOrigins();
                return;
            }
        }
        // Mode 10 is used when the origin is the user's position, and 11 when only the destination
        // matched the special keyword.
        if (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin)) {
            Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, origin is user current location");
            getLocationMode = 10;
        } else {
            Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, destination is nearby or user current location");
            getLocationMode = 11;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. When it is off, OnGPS runs and getLocation is not
        // called.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        } else {
            getLocation();
        }
    }

    /**
     * Finds places of a category around a named location (or the user's position), and may prepare
     * a follow-up directions prompt in autoNextPrompt.
     */
    private void fetchLocationThenDirection(String getLocationCategoryName, String getLocationLocationName, String getLocationOrigin, String getLocationDestination, String getLocationVehicle, int type) {
        if (getLocationCategoryName == null) {
            getLocationCategoryName = "";
        }
        // A missing location name defaults to the literal "current location".
        if (getLocationLocationName == null || getLocationLocationName.isEmpty()) {
            getLocationLocationName = "current location";
        }
        getLocationLocationName = StringHelper.toTitleCase(getLocationLocationName);
        getLocationLocationName = StringHelper.uppercaseKeywords(getLocationLocationName);
        getLocationLocationName = StringHelper.removeTheInFrontOf(getLocationLocationName);
        if (getLocationOrigin == null) {
            getLocationOrigin = "";
        }
        getLocationOrigin = StringHelper.toTitleCase(getLocationOrigin);
        getLocationOrigin = StringHelper.uppercaseKeywords(getLocationOrigin);
        getLocationOrigin = StringHelper.removeTheInFrontOf(getLocationOrigin);
        if (getLocationDestination == null) {
            getLocationDestination = "";
        }
        getLocationDestination = StringHelper.toTitleCase(getLocationDestination);
        getLocationDestination = StringHelper.uppercaseKeywords(getLocationDestination);
        getLocationDestination = StringHelper.removeTheInFrontOf(getLocationDestination);
        if (getLocationVehicle == null) {
            getLocationVehicle = "";
        }
        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, category: " + getLocationCategoryName + ", location: " + getLocationLocationName);
        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin: " + getLocationOrigin + ", destination: " + getLocationDestination + ", vehicle: " + getLocationVehicle + ", functionResponseMatch: " + type);
        // Unlike fetchDirectionToLocations, this fails on either condition alone: origin equal to
        // destination, or no category.
        if (getLocationDestination.equalsIgnoreCase(getLocationOrigin) || getLocationCategoryName.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), getLocationVehicle, null, type);
            return;
        }
        // A destination that contains the category, for example "Nearest MRT" with "mrt", means
        // directions to each found place.
        if (getLocationDestination.trim().toLowerCase().contains(getLocationCategoryName.trim().toLowerCase())) {
            userAskDirectionToEachlocation = true;
        }
        userInputLocationName = getLocationLocationName;
        userInputCategoryName = getLocationCategoryName;
        this.getLocationOrigin = getLocationOrigin;
        this.getLocationDestination = getLocationDestination;
        this.getLocationVehicle = getLocationVehicle;
        getLocationFuncRespMatch = type;
        // Only the stored vehicle is cleared, so transport categories never add " by ..." to the
        // follow-up prompt. The local vehicle is unchanged.
        if (StringHelper.containsPublicTransportationKeyword(getLocationCategoryName)) {
            this.getLocationVehicle = "";
        }
        // Geocoding by name is used only when none of the location name, origin or destination
        // depends on the device position.
        if (!StringHelper.containsUserCurrentLocationKeyword(getLocationLocationName) && !StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) && !StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            // This is the second pass after the device location was obtained. latitude and
            // longitude must hold numeric strings here, because parseDouble throws on null or
            // non-numeric text.
            if (userAskNearby) {
                userAskNearby = false;
                if (userInputLocationName.isEmpty()) {
                    fetchLocationFunctionsContFailed(getLocationFuncRespMatch);
                    return;
                }
                if (StringHelper.containsUserCurrentLocationKeyword(this.getLocationOrigin) && !StringHelper.containsUserCurrentLocationKeyword(this.getLocationDestination)) {
                    this.getLocationOrigin = userInputLocationName;
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin is user current location, change to " + this.getLocationOrigin);
                    if (!userAskDirectionToEachlocation) {
                        autoNextPrompt = "Find directions from " + this.getLocationOrigin + " to " + this.getLocationDestination;
                        if (!this.getLocationVehicle.isEmpty()) {
                            autoNextPrompt = autoNextPrompt + " by " + this.getLocationVehicle;
                        }
                        findDirectionMode = 1;
                    }
                } else if (!StringHelper.containsUserCurrentLocationKeyword(this.getLocationOrigin) && StringHelper.containsUserCurrentLocationKeyword(this.getLocationDestination)) {
                    this.getLocationDestination = userInputLocationName;
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, destination is user current location, change to " + this.getLocationDestination);
                    if (!userAskDirectionToEachlocation) {
                        autoNextPrompt = "Find directions from " + this.getLocationOrigin + " to " + this.getLocationDestination;
                        if (!this.getLocationVehicle.isEmpty()) {
                            autoNextPrompt = autoNextPrompt + " by " + this.getLocationVehicle;
                        }
                        findDirectionMode = 2;
                    }
                } else if (!StringHelper.containsUserCurrentLocationKeyword(this.getLocationOrigin) && !StringHelper.containsUserCurrentLocationKeyword(this.getLocationDestination)) {
                    this.getLocationOrigin = userInputLocationName;
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin is user current location, change to " + this.getLocationOrigin);
                    if (this.getLocationDestination.isEmpty()) {
                        this.getLocationDestination = userInputCategoryName;
                        userAskDirectionToEachlocation = true;
                    }
                    if (!userAskDirectionToEachlocation) {
                        autoNextPrompt = "Find directions from " + this.getLocationOrigin + " to " + this.getLocationDestination;
                        if (!this.getLocationVehicle.isEmpty()) {
                            autoNextPrompt = autoNextPrompt + " by " + this.getLocationVehicle;
                        }
                        findDirectionMode = 1;
                    }
                } else {
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin and destination are user current location, skip find directions");
                    autoNextPrompt = "";
                    userAskDirection = true;
                    userAskDirectionToEachlocation = false;
                }
                fetchLocationFunctionsCont(userInputCategoryName, Double.parseDouble(latitude), Double.parseDouble(longitude), getLocationLocationName, getLocationFuncRespMatch);
                return;
            }
            // Resolves userInputLocationName to coordinates. Every outcome ends in one of the
            // fetchLocationFunctionsCont variants with the stored type.
            LocationToCoordinate locationToCoordinate = new LocationToCoordinate(new LocationToCoordinate.Callback() {
                @Override
                public void onSuccess(double latitude, double longitude, String placename) {
                    // The position side is replaced by the geocoded place name. findDirectionMode
                    // is 1 when the origin was replaced and 2 when the destination was. For
                    // example, with vehicle "bus" this gives "Find directions from Bishan to
                    // Orchard Road by bus" when the place name is Bishan and the destination is
                    // Orchard Road.
                    if (StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationOrigin)) {
                        if (!StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationDestination)) {
                            Gemini.this.getLocationOrigin = placename;
                            Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin is user current location, change to " + Gemini.this.getLocationOrigin);
                            if (!userAskDirectionToEachlocation) {
                                autoNextPrompt = "Find directions from " + Gemini.this.getLocationOrigin + " to " + Gemini.this.getLocationDestination;
                                if (!Gemini.this.getLocationVehicle.isEmpty()) {
                                    autoNextPrompt = autoNextPrompt + " by " + Gemini.this.getLocationVehicle;
                                }
                                findDirectionMode = 1;
                            }
                        } else {
                            // Both ends are the user's position, so no follow-up prompt is made
                            // and only the category search runs.
                            Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin and destination are user current location, skip find directions");
                            autoNextPrompt = "";
                            userAskDirection = true;
                            userAskDirectionToEachlocation = false;
                        }
                    } else if (!StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationOrigin) && StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationDestination)) {
                        Gemini.this.getLocationDestination = placename;
                        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, destination is user current location, change to " + Gemini.this.getLocationDestination);
                        if (!userAskDirectionToEachlocation) {
                            autoNextPrompt = "Find directions from " + Gemini.this.getLocationOrigin + " to " + Gemini.this.getLocationDestination;
                            if (!Gemini.this.getLocationVehicle.isEmpty()) {
                                autoNextPrompt = autoNextPrompt + " by " + Gemini.this.getLocationVehicle;
                            }
                            findDirectionMode = 2;
                        }
                    } else if (!StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationOrigin) && !StringHelper.containsUserCurrentLocationKeyword(Gemini.this.getLocationDestination)) {
                        Gemini.this.getLocationOrigin = placename;
                        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin is user current location, change to " + Gemini.this.getLocationOrigin);
                        // An empty destination falls back to the category, as in the second-pass
                        // branch above.
                        if (Gemini.this.getLocationDestination.isEmpty()) {
                            Gemini.this.getLocationDestination = userInputCategoryName;
                            userAskDirectionToEachlocation = true;
                        }
                        if (!userAskDirectionToEachlocation) {
                            autoNextPrompt = "Find directions from " + Gemini.this.getLocationOrigin + " to " + Gemini.this.getLocationDestination;
                            if (!Gemini.this.getLocationVehicle.isEmpty()) {
                                autoNextPrompt = autoNextPrompt + " by " + Gemini.this.getLocationVehicle;
                            }
                            findDirectionMode = 1;
                        }
                    } else {
                        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin and destination are user current location, skip find directions");
                        autoNextPrompt = "";
                        userAskDirection = true;
                        userAskDirectionToEachlocation = false;
                    }
                    fetchLocationFunctionsCont(userInputCategoryName, latitude, longitude, placename, getLocationFuncRespMatch);
                }

                @Override
                public void onMultipleVenues(String address, List<String> venues) {
                    fetchLocationFunctionsContMultiVenues(address, venues, getLocationFuncRespMatch);
                }

                @Override
                public void onFailed() {
                    fetchLocationFunctionsContFailed(getLocationFuncRespMatch);
                }
            });
            // An empty location name cannot be geocoded and is reported as a failure.
            if (userInputLocationName.length() > 0) {
                String[] keywords = new String[0];
                // The prompt words become search keywords only when the prompt mentions neither
                // the category nor the location name. The split is on whitespace, commas, "or" and
                // "and".
                if (!promptString.toLowerCase().trim().contains(userInputCategoryName.toLowerCase().trim())) {
                    if (!promptString.toLowerCase().trim().contains(userInputLocationName.toLowerCase().trim())) {
                        keywords = promptString.split("\\s+|,\\s*|\\s*or\\s*|\\s*and\\s*");
                    }
                }
                String busStopNumber = StringHelper.getValueInsideParentheses(userInputLocationName);
                if (userInputCategoryName.trim().toLowerCase().contains("bus stop")) {
                    busStopNumber = StringHelper.getValueInsideParentheses(userInputLocationName);
                }
                // A location name with a valid bus stop ID in parentheses is searched as "Bus Stop
                // ID".
                if (busStopNumber != null && StringHelper.checkBusStopId(busStopNumber)) {
                    userInputLocationName = "Bus Stop " + busStopNumber.toUpperCase();
                    locationToCoordinate.get(userInputLocationName, keywords);
                    return;
                } else {
                    String[] newKeywords = keywords;
                    // With no prompt keywords, the space-separated words of the location name are
                    // used as keywords.
                    if (keywords.length < 1) {
                        newKeywords = userInputLocationName.trim().split(" ");
                    }
                    locationToCoordinate.get(userInputLocationName, newKeywords);
                    return;
                }
            }
            fetchLocationFunctionsContFailed(getLocationFuncRespMatch);
            return;
        }
        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, detect user current location");
        // The location name takes priority over the origin, and the origin over the destination,
        // when choosing modes 81, 82 and 83.
        if (StringHelper.containsUserCurrentLocationKeyword(getLocationLocationName)) {
            getLocationMode = 81;
        } else if (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin)) {
            getLocationMode = 82;
        } else if (StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            getLocationMode = 83;
        }
        // This is set before the location request so the next call takes the second-pass branch
        // above.
        userAskNearby = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        } else {
            getLocation();
        }
    }
}
