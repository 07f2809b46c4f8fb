package evvero.mobile.modules.ai;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * Holds the state of one direction or category request across asynchronous steps; the fields
 * written here are read later by the location and Directions callbacks, so the latest call's
 * values win.
 */
public class Gemini {

    private Context context;
    private String originalPrompt;
    private BusinessCategory businessCategory;
    private LocationManager locationManager;
    private ChatHistory chatHistory;
    private String getLocationOrigin;
    private String getLocationDestination;
    private String getLocationVehicle;
    private String getLocationOriginVenue;
    private String getLocationOriginAddress;
    private String getLocationDestinationVenue;
    private String getLocationDestinationAddress;
    private String userInputCategoryName;
    private String userSearchRestaurant;
    private boolean userAskDirection;
    private boolean userAskDirectionToEachlocation;
    private Callback callback;
    public boolean isFinalDirection = false;
    private int getLocationMode = 1;
    private int getLocationFuncRespMatch = 0;

    /**
     * Both ends are normalized before comparing, and an origin equal to the destination (ignoring
     * case) is answered at once with "no direction" and a null history. Two null ends both become
     * "" and also take that path.
     */
    private void fetchDirectionToFunctions(String origin, String destination, String restaurant, String categoryName, String vehicle,
                                           int functionResponseMatch) {
        // The leading space lets this be appended straight onto a category name, e.g. "chicken
        // rice" + " restaurant".
        String isRestaurant = "";

        if (!(restaurant == null ? "" : restaurant).isEmpty()){
            isRestaurant = " restaurant";
        }

        if (categoryName == null){
            categoryName = "";
        }

        origin = origin == null ? "" : origin;
        origin = StringHelper.toTitleCase(origin);
        // Runs after title-casing so that step does not undo the keyword casing.
        origin = StringHelper.uppercaseKeywords(origin);
        origin = StringHelper.removeTheInFrontOf(origin);

        destination = destination == null ? "" : destination;
        destination = StringHelper.toTitleCase(destination);
        destination = StringHelper.uppercaseKeywords(destination);
        destination = StringHelper.removeTheInFrontOf(destination);

        if (vehicle == null){
            vehicle = "";
        }

        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, isRestaurant: " + isRestaurant + ", categoryName: " + categoryName);
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, origin: " + origin + ", destination: " + destination +
                ", vehicle: " + vehicle + ", functionResponseMatch: " + functionResponseMatch);

        // Compared after normalization, so "the mall" and "Mall" can count as the same place.
        if (destination.equalsIgnoreCase(origin)){
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, null, functionResponseMatch);
        } else {
            // Stored in fields because the GPS path continues outside this method; the Directions
            // callback also reads these fields, not the arguments.
            userAskDirectionToEachlocation = true;
            userInputCategoryName = categoryName;
            userSearchRestaurant = isRestaurant;

            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            getLocationFuncRespMatch = functionResponseMatch;

            // The origin check wins: mode 12 if the origin is the user's location, otherwise mode
            // 13 for a special destination.
            if (StringHelper.containsUserCurrentLocationKeyword(origin) || StringHelper.containsSpecialDestinationKeyword(destination)) {
                if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, origin is user current location");
                    getLocationMode = 12;
                } else {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, destination is nearby or user current location");
                    getLocationMode = 13;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // With the GPS provider off, OnGPS is called instead of getLocation, so no
                // position is requested in that case.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            } else {
                Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination,
                        getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                    @Override
                    public void onCheck(boolean directionFound, List<JsonObject> startingPointPlacesList, List<String> originVenueList,
                                        List<JsonObject> nearestDestinationPlacesList, List<String> destinationVenuesList, String vehicle) {
                        // Without a category this is a plain direction request, and the Directions
                        // result is passed through unchanged.
                        if (userInputCategoryName == null || userInputCategoryName.isEmpty()) {
                            callback.onDirectionFunctionResponse(originalPrompt, directionFound, startingPointPlacesList, originVenueList,
                                    nearestDestinationPlacesList, destinationVenuesList, vehicle, chatHistory, getLocationFuncRespMatch);
                        } else {
                            if (nearestDestinationPlacesList.size() > 0) {
                                // Only the first destination place's location name is used to
                                // build the search.
                                String destinationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(nearestDestinationPlacesList.get(0).get("location")).get("name")));
                                List<String> SerpAPIQueryList = new ArrayList<>();
                                String SerpAPIQuery = "";

                                if (userInputCategoryName.length() > 0 && destinationName.length() > 0) {
                                    List<String> tempCategoryNamesList = new ArrayList<>();
                                    // Splits on commas and drops blank entries, e.g. "cafe, , bar"
                                    // gives ["cafe", "bar"].
                                    String[] userInputCategoryNameArray = userInputCategoryName.split(",");

                                    for (String category : userInputCategoryNameArray) {
                                        if (!category.trim().isEmpty()) {
                                            tempCategoryNamesList.add(category.trim());
                                        }
                                    }

                                    // Several categories are looked up one by one and their
                                    // results pooled; a single category is looked up using the
                                    // whole trimmed string.
                                    if (tempCategoryNamesList.size() > 1) {
                                        for (String categoryName : tempCategoryNamesList) {
                                            if (categoryName.trim().length() > 0) {
                                                SerpAPIQueryList.addAll(businessCategory.searchCatID(categoryName.trim().toLowerCase() + userSearchRestaurant,
                                                        !(userSearchRestaurant.isEmpty()), 3, ""));
                                            }
                                        }
                                    } else {
                                        if (userInputCategoryName.trim().length() > 0) {
                                            SerpAPIQueryList = businessCategory.searchCatID(userInputCategoryName.trim().toLowerCase() + userSearchRestaurant,
                                                    !(userSearchRestaurant.isEmpty()), 3, "");
                                        }
                                    }

                                    // Overlapping category lookups can return the same entry, so
                                    // repeats are removed before the query is built.
                                    SerpAPIQueryList = BusinessCategory.removeDuplicates(SerpAPIQueryList);
                                    // Appends " Singapore" unless the name already mentions it,
                                    // e.g. "Orchard" becomes "Orchard Singapore".
                                    destinationName = destinationName.toLowerCase().contains("singapore") ? destinationName : destinationName + " Singapore";

                                    if (SerpAPIQueryList.size() > 1) {
                                        // Entries are joined with " or " before the helper
                                        // rewrites the separators.
                                        SerpAPIQuery = String.join(" or ", SerpAPIQueryList);
                                        SerpAPIQuery = StringHelper.replaceOrWithCommaExceptLast(SerpAPIQuery) + " at " + destinationName;
                                    } else if (SerpAPIQueryList.size() == 1) {
                                        SerpAPIQuery = SerpAPIQueryList.get(0) + " at " + destinationName;
                                    } else {
                                        // Fallback when no category entry matched: the raw input
                                        // is used, with " restaurants" added only when a
                                        // restaurant was asked for and the input doesn't already
                                        // say "restaurant".
                                        SerpAPIQuery = userInputCategoryName + (userInputCategoryName.trim().toLowerCase().contains("restaurant") ||
                                                userSearchRestaurant.isEmpty() ? "" : " restaurants") +
                                                businessCategory.withPhoneNumberOrWebsite(userInputCategoryName, userInputCategoryName) +
                                                " at " + destinationName;
                                    }

                                    Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + SerpAPIQuery + ", functionResponseMatch: " + functionResponseMatch);
                                    callback.onFunctionResponse(originalPrompt, SerpAPIQuery, functionResponseMatch);
                                } else {
                                    Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + functionResponseMatch);
                                    callback.onFunctionCancelled(false);
                                }
                            } else {
                                // A category was asked for but no destination place came back, so
                                // no direction is reported.
                                callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                                        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, chatHistory, getLocationFuncRespMatch);
                            }
                        }
                    }
                });

                // An empty origin or destination skips the origin check and goes to
                // undetectedAddress.
                if (origin.isEmpty()) {
                    directions.undetectedAddress();
                } else if (destination.isEmpty()) {
                    directions.undetectedAddress();
                } else {
                    directions.checkOrigins();
                }
            }
        }
    }
    
    /**
     * Builds a transit search (MRT or bus stop) from the vehicle text, using stored venues or
     * addresses as endpoints. Returns "no direction" when the vehicle names neither.
     */
    private void fetchDirectionNoOriginDestination(String vehicle, int getLocationFuncRespMatch) {
        // Prefer the stored venue, then the stored address, then a keyword
        String origin = (getLocationOriginVenue != null && !getLocationOriginVenue.isEmpty()) ?
                getLocationOriginVenue : ((getLocationOriginAddress != null && !getLocationOriginAddress.isEmpty()) ?
                getLocationOriginAddress : "current");

        String destination = (getLocationDestinationVenue != null && !getLocationDestinationVenue.isEmpty()) ?
                getLocationDestinationVenue : ((getLocationDestinationAddress != null && !getLocationDestinationAddress.isEmpty()) ?
                getLocationDestinationAddress : "nearest");

        String categoryName = "";

        if (vehicle == null){
            vehicle = "";
        }

        Log.d("SingaporeMapAI", "Gemini, fetchDirectionNoOriginDestination, origin: " + origin + ", destination: " + destination);
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionNoOriginDestination, vehicle: " + vehicle + ", functionResponseMatch: " + getLocationFuncRespMatch);

        List<String> tempCategoryNames = new ArrayList<>();

        // Each comma-separated entry maps to at most one category. "mrt" is tested before "bus",
        // so "mrt bus" yields only "mrt". Example: "bus, MRT" gives "bus stop, mrt".
        if (!vehicle.isEmpty()){
            if (vehicle.trim().toLowerCase().contains(",")) {
                String[] allVehicleStringArr = vehicle.split(",");

                for (String vehicleString : allVehicleStringArr){
                    if (vehicleString.trim().toLowerCase().contains("mrt")) {
                        tempCategoryNames.add("mrt");
                    }else if (vehicleString.trim().toLowerCase().contains("bus")) {
                        tempCategoryNames.add("bus stop");
                    }
                }
            } else {
                if (vehicle.trim().toLowerCase().contains("mrt")) {
                    tempCategoryNames.add("mrt");
                }else if (vehicle.trim().toLowerCase().contains("bus")) {
                    tempCategoryNames.add("bus stop");
                }
            }
        }

        tempCategoryNames = LocationCategory.removeDuplicates(tempCategoryNames);

        categoryName = tempCategoryNames.size() > 1 ? String.join(", ", tempCategoryNames) : (tempCategoryNames.size() == 1 ? tempCategoryNames.get(0) : "");

        Log.d("SingaporeMapAI", "Gemini, fetchDirectionNoOriginDestination, updated categoryName: " + categoryName);

        // No transit category could be derived, so no direction is reported and the history is
        // left out.
        if (categoryName.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, null, getLocationFuncRespMatch);
        } else {
            // Sets the two request flags the opposite way to fetchDirectionToFunctions.
            userAskDirection = true;
            userAskDirectionToEachlocation = false;
            userInputCategoryName = categoryName;
            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            // The parameter shadows the field, so "this." is needed; the callback below uses
            // "Gemini.this." for the same reason.
            this.getLocationFuncRespMatch = getLocationFuncRespMatch;

            if (StringHelper.containsUserCurrentLocationKeyword(origin) ||
                    StringHelper.containsSpecialDestinationKeyword(destination)) {

                // A single mode is used here whichever end matched the keyword check.
                getLocationMode = 14;

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            } else {
                Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination,
                        getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                    @Override
                    public void onCheck(boolean directionFound, List<JsonObject> startingPointPlacesList, List<String> originVenueList,
                                        List<JsonObject> nearestDestinationPlacesList, List<String> destinationVenuesList, String vehicle) {
                        // With more than one destination place, the first place's coordinates seed
                        // a category search. Exactly one place is returned as a direction, and
                        // none means no direction.
                        if (nearestDestinationPlacesList.size() > 1) {
                            JsonObject obj = nearestDestinationPlacesList.get(0);
                            String destinationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(obj.get("location"))
                                    .get("name")));
                            JsonObject dataObj = JsonElementKt.getJsonObject(obj.get("data"));
                            double destinationLat = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(dataObj.get("latitude")));
                            double destinationLng = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(dataObj.get("longitude")));

                            fetchLocationFunctionsCont(1, true, userInputCategoryName,
                                    destinationLat, destinationLng, destinationName, Gemini.this.getLocationFuncRespMatch);
                        } else if (nearestDestinationPlacesList.size() == 1) {
                            callback.onDirectionFunctionResponse(originalPrompt, directionFound, startingPointPlacesList, originVenueList,
                                    nearestDestinationPlacesList, destinationVenuesList, vehicle, chatHistory, Gemini.this.getLocationFuncRespMatch);
                        } else {
                            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, chatHistory, Gemini.this.getLocationFuncRespMatch);
                        }
                    }
                });

                directions.checkOrigins();
            }
        }
    }
}
