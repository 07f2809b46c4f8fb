/*
 * Resolves origin and destination text into candidate places and reports the outcome through
 * Callback.onCheck. Control runs asynchronously in a fixed chain. checkOrigins queries
 * MainHTTPRequest.getDataFromLocation, and its result handler fills originLocations and
 * originVenues and then calls checkDestinations. checkDestinations does the same for the
 * destination and calls checkFinal, which turns each distinct venue into one JSON object in
 * listOrigins or listDestinations and reports success. An empty result at either lookup reports
 * failure with whatever lists exist so far. The lists are instance state shared across these steps
 * and are never cleared, so running the chain again on the same instance appends to earlier
 * results.
 */
package evvero.mobile.modules.ai;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public class Directions {
    private Context context;
    public String origin;
    public String originVenue;
    public String originAddress;
    public String destination;
    public String destinationVenue;
    public String destinationAddress;
    public String vehicle;
    /**
     * When true, checkFinal stops adding to a list once it already holds one entry.
     */
    public boolean isFinalDirection = false;
    /**
     * success is false when a lookup finds nothing or undetectedAddress is called. It is true once
     * checkFinal finishes, even if both JSON lists ended up empty.
     */
    interface Callback{ void onCheck(boolean success, List<JsonObject> listOrigins, List<String> originVenues, List<JsonObject> listDestinations, List<String> destinationVenues, String vehicle); }
    /**
     * Filled only by checkFinal, with one JSON object per distinct non-empty origin venue, shaped
     * as {location:{name,address}, data:{placeID,addressID,latitude,longitude}}.
     */
    public List<JsonObject> listOrigins;
    public List<JsonObject> listDestinations;
    /**
     * Distinct origin venue names in first-seen order, replaced wholesale after the origin lookup;
     * it may contain an empty string for results with no venue.
     */
    public List<String> originVenues;
    public List<String> destinationVenues;
    /**
     * Replaced by each check method, so only the most recent lookup's request object is kept.
     */
    private MainHTTPRequest mainHTTPRequest;
    /**
     * Every origin lookup result as a Location, duplicates included; checkFinal searches it for
     * the first entry matching each venue name.
     */
    public List<Location> originLocations;
    public List<Location> destinationLocations;
    private Callback callback;
    /**
     * Flattened lookup result; when built by the lookup handlers, venue and address are never null
     * because null is replaced with an empty string.
     */
    public static class Location implements Serializable {
        public int placeID;
        public int addressID;
        public String venue;
        public String address;
        public double latitude;
        public double longitude;
        public Location(){}
        public Location(int placeID, int addressID, String venue, String address, double latitude, double longitude){
            this.placeID = placeID;
            this.addressID = addressID;
            this.venue = venue;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
    /**
     * Null venue and address hints become empty strings so the check methods can call isEmpty on
     * them directly; origin, destination and vehicle are stored as given.
     */
    public Directions(Context context, String origin, String originVenue, String originAddress, String destination, String destinationVenue, String destinationAddress, String vehicle, boolean isFinalDirection, Callback callback){
        this.context = context;
        this.origin = origin;
        this.originVenue = originVenue == null ? "" : originVenue;
        this.originAddress = originAddress == null ? "" : originAddress;
        this.destination = destination;
        this.destinationVenue = destinationVenue == null ? "" : destinationVenue;
        this.destinationAddress = destinationAddress == null ? "" : destinationAddress;
        this.vehicle = vehicle;
        this.isFinalDirection = isFinalDirection;
        this.listOrigins = new ArrayList<>();
        this.listDestinations = new ArrayList<>();
        this.originVenues = new ArrayList<>();
        this.destinationVenues = new ArrayList<>();
        this.originLocations = new ArrayList<>();
        this.destinationLocations = new ArrayList<>();
        this.callback = callback;
    }
    /**
     * A LinkedHashSet keeps the first occurrence of each value in order, e.g. [A, B, A] becomes
     * [A, B].
     */
    public static List<String> removeDuplicates(List<String> list) {
        LinkedHashSet<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }
    /**
     * Reports failure without any lookup, passing the current lists unchanged.
     */
    public void undetectedAddress(){ this.callback.onCheck(false, this.listOrigins, this.originVenues, this.listDestinations, this.destinationVenues, this.vehicle); }
    /**
     * Starts the chain; results arrive later in onGetDataFromLocation, not when this method
     * returns.
     */
    public void checkOrigins(){
        Log.d("SingaporeMapAI", "Directions, checkOrigins, get: " + origin);
        this.mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
            @Override
            public void onResult(boolean isSuccess, MainCollection mainCollection, ChatHistory chatHistory) {}
            @Override
            public void onGetCurrentLocationResult(String venue, String address) {            }
            @Override
            public void onGetDataFromLocation(List<MainHTTPRequest.Collection> results) {
                if(results.size() > 0){
                    List<String> venues = new ArrayList<>();
                    for(MainHTTPRequest.Collection collect : results){
                        String venue = collect.venue == null ? "" : collect.venue;
                        String address = collect.address == null ? "" : collect.address;
                        venues.add(venue);
                        // The parse calls throw if pid, aid, latitude or longitude is not numeric
                        // text; nothing here catches that, so onCheck is not reached from this
                        // handler.
                        originLocations.add(new Location(Integer.parseInt(collect.pid), Integer.parseInt(collect.aid), venue, address, Double.parseDouble(collect.latitude), Double.parseDouble(collect.longitude)));
                    }
                    originVenues = removeDuplicates(venues);
                    // The destination lookup starts only after the origin lookup returns results,
                    // so a failed origin never issues a second request.
                    checkDestinations();
                }else{
                    // An empty result reports failure; the destination lists are still empty at
                    // this point.
                    callback.onCheck(false, listOrigins, originVenues, listDestinations, destinationVenues, vehicle);
                }
            }
        });

        // Bus stops are searched by the code inside the parentheses
        String search = "";
        String busStopCode = "";
        // If the parentheses helper returns nothing usable, the raw origin text is searched as is
        // and the removeLastSixIfInteger step below is skipped.
        if(origin.startsWith("Bus Stop")){
            busStopCode = StringHelper.getValueInsideParentheses(origin);
            if(busStopCode != null && !busStopCode.isEmpty()){
                search = "Bus Stop " + busStopCode;
            }else{
                search = origin;
            }
        }
        // Any origin not handled by the bus stop branch goes through
        // StringHelper.removeLastSixIfInteger; an empty origin also lands here.
        if(search.isEmpty()){
            String originFixed = StringHelper.removeLastSixIfInteger(origin);
            search = originFixed;
        }

        // A known venue is passed as the filter with 1 as the numeric argument. An address hint,
        // also passed through removeLastSixIfInteger, is used with 200. With no hint, an empty
        // filter is used with 200. Every query passes "sg".
        if(!originVenue.isEmpty()){
            this.mainHTTPRequest.getDataFromLocation(search, AIChatActivity.addElement(new String[0], originVenue), 1, "sg");
        }else{
            if(!originAddress.isEmpty()){
                this.mainHTTPRequest.getDataFromLocation(search, AIChatActivity.addElement(new String[0], StringHelper.removeLastSixIfInteger(originAddress)), 200, "sg");
            }else{
                this.mainHTTPRequest.getDataFromLocation(search, new String[0], 200, "sg");
            }
        }
    }
    /**
     * Mirrors checkOrigins for the destination and is called from its success handler; if called
     * directly, the origin lists stay empty and checkFinal adds no origins.
     */
    public void checkDestinations(){
        Log.d("SingaporeMapAI", "Directions, checkDestinations, get: " + destination);
        this.mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
            @Override
            public void onResult(boolean isSuccess, MainCollection mainCollection, ChatHistory chatHistory) {            }
            @Override
            public void onGetCurrentLocationResult(String venue, String address) {            }
            @Override
            public void onGetDataFromLocation(List<MainHTTPRequest.Collection> results) {
                if(results.size() > 0){
                    List<String> venues = new ArrayList<>();
                    for(MainHTTPRequest.Collection collect : results){
                        String venue = collect.venue == null ? "" : collect.venue;
                        String address = collect.address == null ? "" : collect.address;
                        venues.add(venue);
                        destinationLocations.add(new Location(Integer.parseInt(collect.pid), Integer.parseInt(collect.aid), venue, address, Double.parseDouble(collect.latitude), Double.parseDouble(collect.longitude)));
                    }
                    // The final step runs only when the destination lookup returns results.
                    destinationVenues = removeDuplicates(venues);
                    checkFinal();
                }else{
                    // Failure here still passes the origin venues already found, but listOrigins
                    // is empty because checkFinal has not run.
                    callback.onCheck(false, listOrigins, originVenues, listDestinations, destinationVenues, vehicle);
                }
            }
        });

        // Bus stops are searched by the code inside the parentheses
        String search = "";
        String busStopCode = "";
        if(destination.startsWith("Bus Stop")){
            busStopCode = StringHelper.getValueInsideParentheses(destination);
            if(busStopCode != null && !busStopCode.isEmpty()){
                search = "Bus Stop " + busStopCode;
            }else{
                search = destination;
            }
        }
        if(search.isEmpty()){
            String destinationFixed = StringHelper.removeLastSixIfInteger(destination);
            search = destinationFixed;
        }

        if(!destinationVenue.isEmpty()){
            this.mainHTTPRequest.getDataFromLocation(search, AIChatActivity.addElement(new String[0], destinationVenue), 1, "sg");
        }else{
            if(!destinationAddress.isEmpty()){
                this.mainHTTPRequest.getDataFromLocation(search, AIChatActivity.addElement(new String[0], StringHelper.removeLastSixIfInteger(destinationAddress)), 200, "sg");
            }else{
                this.mainHTTPRequest.getDataFromLocation(search, new String[0], 200, "sg");
            }
        }
    }
    /**
     * Builds the JSON lists from the venue and Location lists filled by the two lookups, then
     * reports success.
     */
    public void checkFinal(){
        //check final list origin
        if(originVenues.size() > 0){
            // Example: originVenues [A, B] with originLocations A(place 1), A(place 2), B(place 3)
            // gives entries for place 1 and place 3; with isFinalDirection only place 1 is kept.
            // Empty venue names are skipped, so results whose venues are all empty still report
            // success with no origins.
            for(String venueName : originVenues){
                if(venueName != null){
                    if(!venueName.isEmpty()){
                        for(Location location : originLocations){
                            if(location.venue.equals(venueName)){
                                // On a final direction, once one entry exists, each later venue
                                // stops at its first match without adding anything.
                                if(listOrigins.size() == 1 && isFinalDirection){
                                    break;
                                }else{
                                    JsonObject obj = new JsonObject(Map.of("location", new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(venueName), "address", JsonElementKt.JsonPrimitive(location.address))), "data", new JsonObject(Map.of("placeID", JsonElementKt.JsonPrimitive(location.placeID), "addressID", JsonElementKt.JsonPrimitive(location.addressID), "latitude", JsonElementKt.JsonPrimitive(location.latitude), "longitude", JsonElementKt.JsonPrimitive(location.longitude)))));
                                    listOrigins.add(obj);
                                    // Only the first matching Location per venue is used.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        //check final list destination
        if(destinationVenues.size() > 0){
            // Same selection rule as the origin loop, applied to destination venues.
            for(String venueName : destinationVenues){
                if(venueName != null){
                    if(!venueName.isEmpty()){
                        for(Location location : destinationLocations){
                            if(location.venue.equals(venueName)){
                                if(listDestinations.size() == 1 && isFinalDirection){
                                    break;
                                }else{
                                    JsonObject obj = new JsonObject(Map.of("location", new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(venueName), "address", JsonElementKt.JsonPrimitive(location.address))), "data", new JsonObject(Map.of("placeID", JsonElementKt.JsonPrimitive(location.placeID), "addressID", JsonElementKt.JsonPrimitive(location.addressID), "latitude", JsonElementKt.JsonPrimitive(location.latitude), "longitude", JsonElementKt.JsonPrimitive(location.longitude)))));
                                    listDestinations.add(obj);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Success is reported whenever this method finishes, whatever the list sizes.
        this.callback.onCheck(true, this.listOrigins, this.originVenues, this.listDestinations, this.destinationVenues, this.vehicle);
    }
    /**
     * Wraps one known Location in the same JSON shape checkFinal produces; a null location or a
     * null venue gives an empty list.
     */
    public static List<JsonObject> reCollectListOrigin(Location location) {
        List<JsonObject> listOrigin = new ArrayList<>();
        if(location != null){
            if(location.venue != null){
                listOrigin.add(new JsonObject(Map.of("location", new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(location.venue), "address", JsonElementKt.JsonPrimitive(location.address))), "data", new JsonObject(Map.of("placeID", JsonElementKt.JsonPrimitive(location.placeID), "addressID", JsonElementKt.JsonPrimitive(location.addressID), "latitude", JsonElementKt.JsonPrimitive(location.latitude), "longitude", JsonElementKt.JsonPrimitive(location.longitude))))));
            }
        }
        return listOrigin;
    }
    /**
     * Destination counterpart of reCollectListOrigin, with identical output.
     */
    public static List<JsonObject> reCollectListDestination(Location location) {
        List<JsonObject> listDestination = new ArrayList<>();
        if(location != null){
            if(location.venue != null){
                listDestination.add(new JsonObject(Map.of("location", new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(location.venue), "address", JsonElementKt.JsonPrimitive(location.address))), "data", new JsonObject(Map.of("placeID", JsonElementKt.JsonPrimitive(location.placeID), "addressID", JsonElementKt.JsonPrimitive(location.addressID), "latitude", JsonElementKt.JsonPrimitive(location.latitude), "longitude", JsonElementKt.JsonPrimitive(location.longitude))))));
            }
        }
        return listDestination;
    }
}
