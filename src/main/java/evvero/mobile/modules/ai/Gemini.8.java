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
 * Turns direction and nearby-place requests into category lookups, geocoding and HTTP searches,
 * and reports every outcome through Callback.
 */
public class Gemini {
    private Context context;
    private Callback callback;
    private ChatHistory chatHistory;
    private String promptString;
    private String originalPrompt;
    private boolean userAskDirection;
    public boolean isFinalDirection = false;
    private String getLocationOriginAddress, getLocationDestinationAddress, getLocationOriginVenue,
            getLocationDestinationVenue, getLocationVehicle, getLocationOrigin, getLocationDestination;
    /**
     * getLocationMode is 1 for a nearby search from the user's position, 2 when the direction
     * origin is the user's position and 3 when the destination is. locationOrBusiness stays 0 when
     * no category matched.
     */
    private int getLocationMode = 1, locationOrBusiness = 0; // 1 location, 2 business
    private String userInputCategoryName, userInputLocationName; // user input words for a category and location
    public String latitude, longitude;
    private MainHTTPRequest mainHTTPRequest;
    private LocationCategory locationCategory;
    private BusinessCategory businessCategory;
    private boolean userAskNearby = false, userAskDirectionToEachlocation;
    private LocationManager locationManager;
    private int getLocationFuncRespMatch = 0;
    /**
     * Search distance handed to doRequest. It starts at 2.0 and is raised to 10 once a call
     * arrives with functionResponseMatch above 10. Because it is a field, the wider distance stays
     * for every later search on this object.
     */
    private double fetchLocationFunctionsContDistance = 2.0;

    /**
     * Resolves origin and destination for a directions request. userInputCategoryName must already
     * be non-null, since it is read with isEmpty() before anything else; fetchLocationFunctions
     * sets it.
     */
    private void fetchDirection(String origin, String destination, String vehicle, int functionResponseMatch) {
        // A null or empty origin becomes "current location", so a missing origin is routed through
        // the GPS branch below. A null destination becomes "".
        origin = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(origin != null && !origin.isEmpty() ? origin : "current location")));
        destination = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(destination != null ? destination : "")));
        vehicle = vehicle != null ? vehicle : "";

        Log.d("SingaporeMapAI", "Gemini, fetchDirection, origin: " + origin + ", destination: " + destination + ", vehicle: " + vehicle + ", functionResponseMatch: " + functionResponseMatch);

        // if the destination names a location or business category, remember that category
        if (userInputCategoryName.isEmpty()) {
            // Strips pointer words so only the category wording is looked up, for example "Nearest
            // Bus Stop" becomes "bus stop". An input made only of such words becomes "" and skips
            // the location lookup.
            String redirectedDestination = destination.trim().toLowerCase()
                    .replaceAll("\\b(my location|user location|my current location|user current location|current|nearest|nearby|here|closest|me|location|there|them|it|place|their)\\b", "")
                    .trim();
            List<String> locResults = new ArrayList<>();
            if (!redirectedDestination.isEmpty()) {
                // Location categories are tried first. Business categories are searched only when
                // this returns nothing, so a term matching both is treated as a location.
                locResults = locationCategory.searchCatID(redirectedDestination, 3, "");
            }
            if (locResults.size() > 0) {
                locationOrBusiness = 1; // location
            } else {
                // Each comma-separated part is searched on its own. Parts mentioning "restaurant"
                // use the overload with the extra true argument.
                String[] locParts = redirectedDestination.split(",");
                for (String loc : locParts) {
                    if (loc.trim().toLowerCase().contains("restaurant")) {
                        locResults.addAll(businessCategory.searchCatID(loc, true, 3, ""));
                    } else {
                        locResults.addAll(businessCategory.searchCatID(loc, 3, ""));
                    }
                }
                if (locResults.size() > 0) {
                    locationOrBusiness = 2; // business
                }
            }
            if (locResults.size() > 0) {
                // After de-duplication, several matches are stored joined by ", " and a single
                // match is stored as it is.
                locResults = LocationCategory.removeDuplicates(locResults); // removing duplicates on the array
                if (locResults.size() > 1) {
                    userInputCategoryName = String.join(", ", locResults);
                } else if (locResults.size() == 1) {
                    userInputCategoryName = locResults.get(0);
                }
            }
        }

        // Identical origin and destination end the request with a failed response, unless a
        // category was matched, as in "nearest bus stop" asked from the current location.
        if (!destination.equalsIgnoreCase(origin) || !userInputCategoryName.isEmpty()) { // cancel request if the origin and destination are same
            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            getLocationFuncRespMatch = functionResponseMatch;

            // When both ends mention the user's location, the origin check wins and mode 2 is
            // used.
            if (StringHelper.containsUserCurrentLocationKeyword(origin) || StringHelper.containsUserCurrentLocationKeyword(destination)) {
                if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirection, origin is user current location");
                    getLocationMode = 2;
                } else {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirection, destination is user current location");
                    getLocationMode = 3;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // With GPS off the user is prompted through OnGPS(); otherwise the position is
                // read right away.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            } else {
                userAskDirection = true; // ask direction from api
                // Marks that a route to each matched place is wanted, which holds only when a
                // category was matched.
                userAskDirectionToEachlocation = !userInputCategoryName.isEmpty();
                Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination, getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                    @Override
                    public void onCheck(boolean success, List<JsonObject> listOrigins, List<String> listOriginLocationNames, List<JsonObject> listDestinations, List<String> listDestinationLocationNames, String vehicle) {
                        if (userInputCategoryName != null && !userInputCategoryName.isEmpty()) {
                            if (locationOrBusiness == 1) {
                                // search by location category such as bus stop
                                if (listDestinations.size() > 0) {
                                    // The searching notice appears only for more than 10
                                    // destinations. The same threshold clears it on the last
                                    // iteration, so show and hide stay paired.
                                    if (listDestinations.size() > 10) {
                                        callback.onSearching(true,"Please wait, searching...");
                                    }
                                    // Runs the whole per-destination loop on the main thread after
                                    // a one second delay. All searches are started in that one
                                    // pass.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            boolean isLastIterSuccess = false;
                                            for (int i = 0; i < listDestinations.size(); i++) {
                                                JsonObject listDestination = listDestinations.get(i);
                                                String destinationLocationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(listDestination.get("location")).get("name")));
                                                JsonObject dataDestination = JsonElementKt.getJsonObject(listDestination.get("data"));
                                                double dataDestinationLatitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(dataDestination.get("latitude")));
                                                double dataDestinationLongitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(dataDestination.get("longitude")));
                                                // Only the final destination is flagged as the last,
                                                // so the receiving code knows when to collect
                                                // results.
                                                if (i + 1 >= listDestinations.size()) {
                                                    isLastIterSuccess = true;
                                                    if (listDestinations.size() > 10) {
                                                        callback.onSearching(false,"");
                                                    }
                                                }
                                                // loopIndex is 1-based. The first destination (index
                                                // 1) creates the MainHTTPRequest, and later ones
                                                // reuse it.
                                                fetchLocationFunctionsCont(i + 1, isLastIterSuccess, userInputCategoryName, dataDestinationLatitude, dataDestinationLongitude, destinationLocationName, getLocationFuncRespMatch);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    // No destinations for a location category is reported as a
                                    // failed direction response with empty lists.
                                    callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, chatHistory, getLocationFuncRespMatch);
                                }
                            } else if (locationOrBusiness == 2) {
                                // search by business category such as restaurants
                                if (listDestinations.size() > 0) {
                                    // For business categories only the first destination is used,
                                    // as the place to search around.
                                    JsonObject listDestination = listDestinations.get(0);
                                    String destinationLocationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(listDestination.get("location")).get("name")));
                                    if (userInputCategoryName.length() > 0 && destinationLocationName.length() > 0) {
                                        // The variable named or holds the " Singapore" suffix
                                        // added to the query when the place name lacks it.
                                        String or = "";
                                        // add at Singapore as the location hint
                                        if (!destinationLocationName.toLowerCase().contains("singapore")) {
                                            or = " Singapore";
                                        }
                                        String[] splitCatNames = userInputCategoryName.split(",");
                                        if (splitCatNames.length > 1) {
                                            // join the category names with "or", keeping "or" only before the last one
                                            destinationLocationName = StringHelper.replaceOrWithCommaExceptLast(String.join(" or ", splitCatNames)) + " at " + destinationLocationName + or;
                                        } else if (splitCatNames.length == 1) {
                                            // Example: category "cafe" and place "Orchard Road"
                                            // give "cafe at Orchard Road Singapore".
                                            destinationLocationName = splitCatNames[0] + " at " + destinationLocationName + or;
                                        } else {
                                            destinationLocationName = userInputCategoryName + " at " + destinationLocationName + or;
                                        }
                                        Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + destinationLocationName + ", functionResponseMatch: " + functionResponseMatch);
                                        // The business query goes back through onFunctionResponse
                                        // instead of a direction response.
                                        callback.onFunctionResponse(originalPrompt, destinationLocationName, functionResponseMatch);
                                    } else {
                                        Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + functionResponseMatch);
                                        callback.onFunctionCancelled(false);
                                    }
                                } else {
                                    callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, chatHistory, getLocationFuncRespMatch);
                                }
                            } else {
                                // A category is set but neither location nor business matched
                                // here, so the directions result is passed through only when it
                                // has destinations.
                                if (listDestinations.size() > 0) {
                                    callback.onDirectionFunctionResponse(originalPrompt, success, listOrigins, listOriginLocationNames, listDestinations, listDestinationLocationNames, vehicle, chatHistory, getLocationFuncRespMatch);
                                } else {
                                    callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, chatHistory, getLocationFuncRespMatch);
                                }
                            }
                        } else {
                            callback.onDirectionFunctionResponse(originalPrompt, success, listOrigins, listOriginLocationNames, listDestinations, listDestinationLocationNames, vehicle, chatHistory, getLocationFuncRespMatch);
                        }
                    }
                });
                // An empty origin or destination cannot be resolved, so Directions is told the
                // address was not detected instead of checking origins.
                if (origin.isEmpty()) directions.undetectedAddress();
                else {
                    if (destination.isEmpty()) directions.undetectedAddress();
                    else {
                        directions.checkOrigins();
                    }
                }
            }
        } else {
            // Same-place requests report a null chat history, unlike the other failure paths,
            // which pass chatHistory.
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, null, functionResponseMatch);
        }
    }

    private void fetchLocationFunctionsContFailed(int functionResponseMatch) {
        callback.onLocFunctionResponse(originalPrompt, false, null, new ArrayList<>(), chatHistory, functionResponseMatch);
    }

    private void fetchLocationFunctionsContMultiVenues(String firstVenueName, List<String> multipleVenues, int functionResponseMatch) {
        callback.onLocFunctionMultiVenuesResponse(originalPrompt, firstVenueName, multipleVenues, functionResponseMatch);
    }

    /**
     * Searches around one of several destinations. loopIndex starts at 1, and loopEndSuccess is
     * true only for the last destination, which decides when checkResult() may end the search.
     */
    private void fetchLocationFunctionsCont(int loopIndex, boolean loopEndSuccess, String capName, double latitude, double longitude, String venueName, int functionResponseMatch) {
        List<String> filteredCatIDs = new ArrayList<>();
        List<String> convertedCatIDs = new ArrayList<>();
        // Example: a call with functionResponseMatch 11 widens the search from 2.0 to 10.
        if (functionResponseMatch > 10) fetchLocationFunctionsContDistance = 10; // widen the search distance
        // This guard covers only the assignment below. A new request object is built on the first
        // iteration, and later iterations add to the same one, including its searchBusStop flag.
        if (loopIndex <= 1)
        mainHTTPRequest = new MainHTTPRequest(context, chatHistory, new MainHTTPRequest.Callback() {
            @Override
            public void onResult(boolean success, MainCollection locs, ChatHistory newChatHistory) {
                callback.onLocFunctionResponse(originalPrompt, success, venueName, locs.list, newChatHistory, functionResponseMatch);
            }

            @Override
            public void onGetDataFromLocation(List<MainHTTPRequest.Collection> list) {

            }

            @Override
            public void onGetCurrentLocationResult(String latitude, String longitude) {

            }
        });
        // Coordinates at or below zero on either axis skip searching entirely for this
        // destination.
        if (latitude > 0 && longitude > 0) {
            Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, searching pos " + loopIndex + " at " + latitude + "," + longitude);
            if (capName.length() > 0) {
                List<String> catIDs = new ArrayList<>();
                List<String> userInputCategoryNames = new ArrayList<>();
                // Several category names are expected separated by ";". Blank parts and the
                // literal "null" are ignored.
                String[] splitCapName = capName.split(";");
                if (splitCapName.length > 1) {
                    for (String name : splitCapName) {
                        if (name.trim().length() > 0 && !name.trim().equalsIgnoreCase("null")) {
                            catIDs.addAll(locationCategory.searchCatID(name.trim().toLowerCase(), 1, ""));
                            userInputCategoryNames.add(name.trim().toLowerCase());
                        }
                    }
                } else {
                    if (capName.trim().length() > 0) {
                        catIDs = locationCategory.searchCatID(capName.trim().toLowerCase(), 1, "");
                        userInputCategoryNames.add(capName.trim().toLowerCase());
                    }
                }
                filteredCatIDs = LocationCategory.removeDuplicates(catIDs); // removing duplicates
                convertedCatIDs = LocationCategory.removeDuplicates(userInputCategoryNames); // removing duplicates
            }
            if (filteredCatIDs.size() >= 1) {
                boolean noBusStop = true;
                Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs size: " + filteredCatIDs.size());
                for (String catIDValue : filteredCatIDs) {
                    if (catIDValue.equalsIgnoreCase("BUSSTOP")) {
                        noBusStop = false;
                        break;
                    }
                }

                if (!noBusStop) {
                    // Example: BUSSTOP alone asks for 4 bus stops, while BUSSTOP with any other
                    // category asks for 2.
                    int catIdAmount = filteredCatIDs.size() > 1 ? 2 : 4; // number of bus stop will be searched, based on array size
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs value contains BUSSTOP, doSearchBusStop at specific coordinate");
                    mainHTTPRequest.searchBusStop = true; // marks that a bus stop search is pending
                    mainHTTPRequest.doSearchBusStop(longitude, latitude, catIdAmount);
                }
                // bus stops are searched separately, so drop BUSSTOP from the category ids
                List<String> withoutBusStopCatIDs = StringHelper.removeSpecificString(filteredCatIDs, "BUSSTOP");
                // then do the rest withoutBusStopCatIDs list, if there is any remaining from withoutBusStopCatIDs
                if (withoutBusStopCatIDs.size() > 0) {
                    String finalCatIDs = String.join(",", withoutBusStopCatIDs);
                    int catIdAmount = 4; // no. of each type of business will be searched
                    int commaCount = StringHelper.countCommas(finalCatIDs);
                    if (commaCount > 0) {
                        // Example: "A,B,C" has 2 commas, so 3 ids ask for (2 + 1) * 2 = 6 results.
                        // A single id keeps 4.
                        catIdAmount = (commaCount + 1) * 2; // multiply by category ids amount, since we might have less result
                    }
                    mainHTTPRequest.categoryNames = convertedCatIDs;
                    if (mainHTTPRequest.categoryNames.size() > 0) {
                        for(String categoryName : mainHTTPRequest.categoryNames) {
                            if (StringHelper.containsPublicTransportationKeyword(categoryName)) {
                                // Any public transportation category raises the amount to at least
                                // 200.
                                if (catIdAmount < 200) catIdAmount = 200;
                                break;
                            }
                        }
                    }
                    mainHTTPRequest.doRequest(String.valueOf(longitude), String.valueOf(latitude), finalCatIDs, fetchLocationFunctionsContDistance, catIdAmount, loopEndSuccess);
                } else {
                    // With only bus stops requested, results are checked once, on the last
                    // destination, and only when a bus stop search was started.
                    if (loopEndSuccess && mainHTTPRequest.searchBusStop) {
                        mainHTTPRequest.checkResult(); // stop loading and check the result
                    }
                }
            } else {
                Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs size is 0");
                // With no matching category, results are still collected when this is the last
                // destination or a bus stop search is pending.
                if (loopEndSuccess || mainHTTPRequest.searchBusStop) {
                    mainHTTPRequest.checkResult(); // error, don't continue any function
                }
            }
        }
    }

    /**
     * Single-place variant. It always builds a fresh request and passes true as the end flag,
     * since there is one place only.
     */
    private void fetchLocationFunctionsCont(String capName, double latitude, double longitude, String venueName, int functionResponseMatch) {
        List<String> filteredCatIDs = new ArrayList<>();
        List<String> convertedCatIDs = new ArrayList<>();
        if (functionResponseMatch > 10) fetchLocationFunctionsContDistance = 10; // widen the search distance
        mainHTTPRequest = new MainHTTPRequest(context, chatHistory, new MainHTTPRequest.Callback() {
            @Override
            public void onResult(boolean success, MainCollection locs, ChatHistory newChatHistory) {
                callback.onLocFunctionResponse(originalPrompt, success, venueName, locs.list, newChatHistory, functionResponseMatch);
            }

            @Override
            public void onGetDataFromLocation(List<MainHTTPRequest.Collection> list) {

            }

            @Override
            public void onGetCurrentLocationResult(String latitude, String longitude) {

            }
        });
        // Non-positive coordinates end the search through onError().
        if (latitude > 0 && longitude > 0) {
            if (capName.length() > 0) {
                List<String> catIDs = new ArrayList<>();
                List<String> userInputCategoryNames = new ArrayList<>();
                String[] splitCapName = capName.split(";");
                if (splitCapName.length > 1) {
                    for (String name : splitCapName) {
                        if (name.trim().length() > 0 && !name.trim().equalsIgnoreCase("null")) {
                            catIDs.addAll(locationCategory.searchCatID(name.trim().toLowerCase(), 1, ""));
                            userInputCategoryNames.add(name.trim().toLowerCase());
                        }
                    }
                } else {
                    if (capName.trim().length() > 0) {
                        catIDs = locationCategory.searchCatID(capName.trim().toLowerCase(), 1, "");
                        userInputCategoryNames.add(capName.trim().toLowerCase());
                    }
                }
                filteredCatIDs = LocationCategory.removeDuplicates(catIDs); // removing duplicates
                convertedCatIDs = LocationCategory.removeDuplicates(userInputCategoryNames); // removing duplicates
            } else {
                mainHTTPRequest.onError();
            }

            if (filteredCatIDs.size() >= 1) {
                boolean noBusStop = true;
                Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs size: " + filteredCatIDs.size());
                for (String catIDValue : filteredCatIDs) {
                    if (catIDValue.equalsIgnoreCase("BUSSTOP")) {
                        noBusStop = false;
                        break;
                    }
                }

                if (!noBusStop) {
                    int catIdAmount = filteredCatIDs.size() > 1 ? 2 : 4; // number of bus stop will be searched, based on array size
                    Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs value contains BUSSTOP, doSearchBusStop at specific coordinate");
                    mainHTTPRequest.searchBusStop = true; // marks that a bus stop search is pending
                    mainHTTPRequest.doSearchBusStop(longitude, latitude, catIdAmount);
                }
                // bus stops are searched separately, so drop BUSSTOP from the category ids
                List<String> withoutBusStopCatIDs = StringHelper.removeSpecificString(filteredCatIDs, "BUSSTOP");
                // then do the rest withoutBusStopCatIDs list, if there is any remaining from withoutBusStopCatIDs
                if (withoutBusStopCatIDs.size() > 0) {
                    String finalCatIDs = String.join(",", withoutBusStopCatIDs);
                    int catIdAmount = 4; // no. of each type of business will be searched
                    int commaCount = StringHelper.countCommas(finalCatIDs);
                    if (commaCount > 0) {
                        catIdAmount = (commaCount + 1) * 2; // multiply by category ids amount, since we might have less result
                    }
                    mainHTTPRequest.categoryNames = convertedCatIDs;
                    if (mainHTTPRequest.categoryNames.size() > 0) {
                        for(String categoryName : mainHTTPRequest.categoryNames) {
                            if (StringHelper.containsPublicTransportationKeyword(categoryName)) {
                                if (catIdAmount < 200) catIdAmount = 200;
                                break;
                            }
                        }
                    }
                    mainHTTPRequest.doRequest(String.valueOf(longitude), String.valueOf(latitude), finalCatIDs, fetchLocationFunctionsContDistance, catIdAmount, true);
                } else {
                    // Only BUSSTOP was requested, so the bus stop search is the whole result.
                    mainHTTPRequest.checkResult(); // stop loading and check the result
                }
            } else {
                Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs size is 0");
                mainHTTPRequest.onError(); // error, don't continue any function
            }
        } else {
            mainHTTPRequest.onError(); // error, don't continue any function
        }
    }

    /**
     * Entry point for a nearby search. A null category becomes "", and a null or empty location
     * becomes "current location".
     */
    public void fetchLocationFunctions(String category, String location, int functionResponseMatch) {
        category = category != null ? category : "";
        location = location != null && !location.isEmpty() ? location : "current location";

        location = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(location)));

        Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctions, category: " + category + ", location: " + location);

        userInputLocationName = location;
        userInputCategoryName = category;
        // The callbacks below read this field when they fire, not the value passed in, so a later
        // call made before they fire changes the number they report.
        this.getLocationFuncRespMatch = functionResponseMatch;
        if (StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctions, detect user current location");
            getLocationMode = 1;
            // Remembers that the next non-current-location call should reuse the stored latitude
            // and longitude instead of geocoding.
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        } else {
            if (userAskNearby == true) {
                userAskNearby = false;
                if (location.isEmpty()) {
                    fetchLocationFunctionsContFailed(this.getLocationFuncRespMatch);
                } else {
                    // latitude and longitude must hold numeric text here. Double.parseDouble
                    // throws on null or malformed input.
                    fetchLocationFunctionsCont(userInputCategoryName, Double.parseDouble(latitude), Double.parseDouble(longitude), location, this.getLocationFuncRespMatch);
                }
            } else {
                LocationToCoordinate locationToCoordinate = new LocationToCoordinate(new LocationToCoordinate.Callback() {
                    @Override
                    public void onMultipleVenues(String firstVenueName, List<String> multipleVenues) {
                        fetchLocationFunctionsContMultiVenues(firstVenueName, multipleVenues, getLocationFuncRespMatch);
                    }

                    @Override
                    public void onSuccess(double latitude, double longitude, String venueName) {
                        fetchLocationFunctionsCont(userInputCategoryName, latitude, longitude, venueName, getLocationFuncRespMatch);
                    }

                    @Override
                    public void onFailed() {
                        fetchLocationFunctionsContFailed(getLocationFuncRespMatch);
                    }
                });
                if (location.length() > 0) {
                    String keywords[] = new String[0];
                    // Prompt words are used as extra keywords only when the prompt contains
                    // neither the category nor the location text. The split is on whitespace,
                    // commas, "or" and "and".
                    if ( !promptString.toLowerCase().trim().contains(category.toLowerCase().trim()) && !promptString.toLowerCase().trim().contains(location.toLowerCase().trim()) ) {
                        keywords = promptString.split("\\s+|,\\s*|\\s*or\\s*|\\s*and\\s*"); // split by space, comma, "or", and "and"
                    }
                    if (keywords.length < 1) { // if empty
                        // Without prompt keywords, the location's own words split on single spaces
                        // are used.
                        keywords = location.trim().split(" ");
                    }
                    locationToCoordinate.get(location, keywords);
                } else {
                    fetchLocationFunctionsContFailed(this.getLocationFuncRespMatch);
                }
            }
        }
    }
}
