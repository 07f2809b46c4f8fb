package evvero.mobile.modules.ai;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.google.firebase.vertexai.type.FunctionDeclaration;
import com.google.firebase.vertexai.type.Schema;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Gemini {

    private LocationManager locationManager;
    private Context context;
    /**
     * Coordinates are kept as strings. Null or "0" in either one means no known position, as
     * getLocation treats it.
     */
    public String longitude;
    public String latitude;
    private String restaurantCats, foodCats, cuisineCats, otherCats1, otherCats2, otherCats3, otherCats4, otherCats5, locationsCats1, locationsCats2;


    private FunctionDeclaration getRestaurantDetail, getFoodDetail, getCuisineDetail, getOtherCatsDetail, getLocationDetail,
            getDirections, getDirectionsNoOriginDestination,
            getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness,
            getRestaurantThenDirections, getBusinessThenDirections, getLocationThenDirections,
            getTrafficCamera, getBusStop, getBusTiming, getIdentity;


    private String originalPrompt, promptString;
    private Callback callback;

    /**
     * Builds every tool declaration offered to the model, then signals readiness. All ten category
     * strings and the callback must be non-null before this runs, since length() and IamReady()
     * are called on them.
     */
    private void setFunctionDeclaration() {
        List<String> myRequest01 = new ArrayList<>();
        myRequest01.add("location");


        // This suffix ends every category description, so each slot string starts either with "
        // such as <list>" or with this sentence alone.
        String slot = ". If user asked more than one category, concatenate the names with comma.";

        String slotRestaurant = slot;
        // A category list is inserted into a parameter description only when it is longer than 2
        // characters. Shorter or empty lists fall back to the bare suffix. For example, "ab" gives
        // "The category name. If user asked...", while "cafe, bar" gives "The category name such
        // as cafe, bar. If user asked...".
        if (restaurantCats.length() > 2) {
            slotRestaurant = " such as " + restaurantCats + slot;
        }
        // myRequest01 makes "location" the only required parameter. The same list instance is
        // passed to every declaration built with it.
        getRestaurantDetail =
                new FunctionDeclaration("getRestaurantDetail", "Get the list of restaurant names, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotRestaurant), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        myRequest01);


        String slotFood = slot;
        if (foodCats.length() > 2) {
            slotFood = " such as " + foodCats + slot;
        }
        getFoodDetail =
                new FunctionDeclaration("getFoodDetail", "Get the list of food names, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotFood), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        myRequest01);

        String slotCuisine = slot;
        if (cuisineCats.length() > 2) {
            slotCuisine = " such as " + cuisineCats + slot;
        }
        getCuisineDetail =
                new FunctionDeclaration("getCuisineDetail", "Get the list of cuisine name, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotCuisine), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        myRequest01);


        String slotOther1 = slot;
        if (otherCats1.length() > 2) {
            slotOther1 = " such as " + otherCats1 + slot;
        }
        String slotOther2 = slot;
        if (otherCats2.length() > 2) {
            slotOther2 = " such as " + otherCats2 + slot;
        }
        String slotOther3 = slot;
        if (otherCats3.length() > 2) {
            slotOther3 = " such as " + otherCats3 + slot;
        }
        String slotOther4 = slot;
        if (otherCats4.length() > 2) {
            slotOther4 = " such as " + otherCats4 + slot;
        }
        String slotOther5 = slot;
        if (otherCats5.length() > 2) {
            slotOther5 = " such as " + otherCats5 + slot;
        }

        // Up to five separate category parameters let one request carry several business
        // categories. Each has its own example list from otherCats1 to otherCats5.
        getOtherCatsDetail =
                new FunctionDeclaration("getOtherCatsDetail", "Get the list of business name, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("categoryOne", Schema.str("The category name" + slotOther1), "categoryTwo", Schema.str("The category name" + slotOther2), "categoryThree", Schema.str("The category name" + slotOther3), "categoryFour", Schema.str("The category name" + slotOther4), "categoryFive", Schema.str("The category name" + slotOther5),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked more than one location, concatenate them with comma.")),
                        myRequest01);


        String slotLocations1 = slot;
        if (locationsCats1.length() > 2) {
            slotLocations1 = " such as " + locationsCats1 + slot;
        }
        String slotLocations2 = slot;
        if (locationsCats2.length() > 2) {
            slotLocations2 = " such as " + locationsCats2 + slot;
        }
        getLocationDetail =
                new FunctionDeclaration("getLocationDetail", "Get the list of location names, address, distance for a specific category which are at the specific location. Can be user current location, nearby or nearest. The items in the list will be ordered by the shortest distance. Show to user up to 20 items.",
                        Map.of("categoryOne", Schema.str("The category name" + slotLocations1), "categoryTwo", Schema.str("The category name" + slotLocations2),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked more than one location, concatenate them with comma.")),
                        myRequest01);

        // Only origin is required, so getDirections may be called with no destination.
        List<String> myRequest02 = new ArrayList<>();
        myRequest02.add("origin");

        getDirections =
                new FunctionDeclaration("getDirections", "Get route directions from starting point to end point by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby, nearest"),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be user current location, nearby, nearest"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        myRequest02);

        // Both origin and destination are required by the directions-to-category declarations that
        // use this list.
        List<String> myRequest03 = new ArrayList<>();
        myRequest03.add("origin");
        myRequest03.add("destination");

        // No parameter is required, so the model may call this with an empty argument set.
        getDirectionsNoOriginDestination =
                new FunctionDeclaration("getDirectionsNoOriginDestination", "Get route directions to anywhere from the nearest bus stop or MRT station.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "vehicle", Schema.str("The specific vehicles such as bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList());


        // The end-point categories reuse the location slot strings built above, so they match the
        // example lists in getLocationDetail.
        getDirectionToLocations =
                new FunctionDeclaration("getDirectionToLocations", "Get route directions from starting point to the location of specific category by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby or nearest."),
                                "categoryOne", Schema.str("The category of end point" + slotLocations1),
                                "categoryTwo", Schema.str("The category of end point" + slotLocations2),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be nearby, nearest or the category of end point."),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        myRequest03);


        // categoryOne, categoryTwo and categoryThree reuse the restaurant, food and cuisine slots
        // in that order.
        getDirectionToRestaurants =
                new FunctionDeclaration("getDirectionToRestaurants", "Get route directions from starting point to the location of specific category by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby or nearest."),
                                "categoryOne", Schema.str("The category of end point" + slotRestaurant),
                                "categoryTwo", Schema.str("The category of end point" + slotFood),
                                "categoryThree", Schema.str("The category of end point" + slotCuisine),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be nearby, nearest or the category of end point."),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        myRequest03);


        // This map has 9 pairs, one below the Map.of limit of 10.
        getDirectionsToBusiness =
                new FunctionDeclaration("getDirectionsToBusiness", "Get route directions from starting point to the location of specific category by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby or nearest."),
                                "categoryOne", Schema.str("The category of end point" + slotOther1),
                                "categoryTwo", Schema.str("The category of end point" + slotOther2),
                                "categoryThree", Schema.str("The category of end point" + slotOther3),
                                "categoryFour", Schema.str("The category of end point" + slotOther4),
                                "categoryFive", Schema.str("The category of end point" + slotOther5),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be nearby, nearest or the category of end point."),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        myRequest03);


        // The "then directions" declarations require no parameters at all. Any of category,
        // location, origin or destination may arrive absent.
        getRestaurantThenDirections =
                new FunctionDeclaration("getRestaurantThenDirections", "Get the list of restaurant names and address for a specific category which are at the specific location then get route directions to the location by various vehicles. Can be user current location, nearby or nearest. ",
                        Map.of("categoryOne", Schema.str("The category name" + slotRestaurant), "categoryTwo", Schema.str("The category name" + slotFood), "categoryThree", Schema.str("The category name" + slotCuisine), "location", Schema.str("The location name. Can be user current location, nearby, nearest"),
                                "keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"), "origin", Schema.str("The starting point. Can be user current location, nearby or nearest"),
                                "destination", Schema.str("The end point. Can be user current location, location, nearby, nearest, closest, there, them, it, place or the category name"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList()
                );

        // This map has 10 key/value pairs: five categories plus location, keyword, origin,
        // destination and vehicle. That is the most Map.of accepts, so adding a parameter here
        // needs Map.ofEntries. Map.of also throws on duplicate keys or null values.
        getBusinessThenDirections =
                new FunctionDeclaration("getBusinessThenDirections", "Get the list of business names and address for a specific category which are at the specific location then get route directions to the location by various vehicles. Can be user current location, nearby or nearest. ",
                        Map.of("categoryOne", Schema.str("The category name" + slotOther1), "categoryTwo", Schema.str("The category name" + slotOther2), "categoryThree", Schema.str("The category name" + slotOther3), "categoryFour", Schema.str("The category name" + slotOther4), "categoryFive", Schema.str("The category name" + slotOther5),
                                "location", Schema.str("The location name. Can be user current location, nearby, nearest"),
                                "keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"), "origin", Schema.str("The starting point. Can be user current location, nearby or nearest"),
                                "destination", Schema.str("The end point. Can be user current location, location, nearby, nearest, closest, there, them, it, place or the category name"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList()
                );

        getLocationThenDirections =
                new FunctionDeclaration("getLocationThenDirections", "Get the list of location names and address for a specific category which are at the specific location then get route directions to the location by various vehicles. Can be user current location, nearby or nearest. ",
                        Map.of("categoryOne", Schema.str("The category name" + slotLocations1), "categoryTwo", Schema.str("The category name" + slotLocations2), "location", Schema.str("The location name. Can be user current location, nearby, nearest"),
                                "keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"), "origin", Schema.str("The starting point. Can be user current location, nearby or nearest"),
                                "destination", Schema.str("The end point. Can be user current location, location, nearby, nearest, closest, there, them, it, place or the category name"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList()
                );

        getTrafficCamera =
                new FunctionDeclaration("getTrafficCamera", "Show the traffic camera image at specific location. Can be user current location, nearby or nearest",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as traffic, traffic camera, traffic at, traffic in, traffic on, traffic to, traffic towards, traffic camera at, traffic camera in, traffic camera on, traffic camera to, traffic camera towards"),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest")),
                        myRequest01);

        getBusStop =
                new FunctionDeclaration("getBusStop", "Get the list of bus stop names, address and distance which are at the specific location. Can be user current location, nearby or nearest. The items in the list must be ordered by shortest distance.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as bus stop"),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest")),
                        myRequest01);


        getBusTiming =
                new FunctionDeclaration("getBusTiming", "Show the approximate bus arrival time of specific bus at specific bus stop or specific location. The location of bus stop can be at user current location, nearby or nearest",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as bus timing, bus time, bus arrival, bus arrival time, bus arrival timing, when the bus will arrive"),
                                "busNumber", Schema.str("The bus number. Only allow one bus number per request."),
                                "busStopId", Schema.str("The bus stop name. Only allow one bus stop per request. Can be current location, nearby or nearest"),
                                "location", Schema.str("The location name. Can be current location, nearby or nearest")),
                        myRequest01);

        getIdentity =
                new FunctionDeclaration("getIdentity", "Answer the prompts that asking the identity of the AI",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as what is your name, who are you, what are you, who build you, who is, who are")),
                        Collections.emptyList());

        Log.d("SingaporeMapAI", "Gemini, setFunctionDeclaration");
        // Readiness is signalled only after every declaration field above has been assigned.
        // Moving this call earlier would expose unset declarations.
        callback.IamReady();
    }

    /**
     * Both prompt fields are stored before input() runs, so input() sees the new values. The full
     * prompt text is also written to the debug log.
     */
    public void setPrompt(String originalPrompt, String promptString) {
        this.originalPrompt = originalPrompt;
        this.promptString = promptString;
        Log.d("SingaporeMapAI", "Gemini, setPrompt, originalPrompt:" + originalPrompt + ", promptString:" + promptString);
        input();
    }


    /**
     * onAfterAskGPS fires before the dialog is shown, not after the user answers it. The dialog
     * cannot be dismissed by back or outside touch, so the user must choose Yes or No.
     */
    private void OnGPS() {
        callback.onAfterAskGPS();
        final androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // This opens the system location settings screen. Nothing waits for the user to
                // return or checks whether GPS was enabled.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void getLocation() {
        // A null coordinate becomes "0", which the check below reads as "no position yet". After
        // this call both fields are never null.
        if (latitude == null) {
            latitude = "0";
        }
        if (longitude == null) {
            longitude = "0";
        }

        // Both coordinates must be non-zero to count as a known position. A reading with either
        // value at 0 is treated as unset and falls through to the permission and
        // last-known-location path. Both strings must parse as doubles, or parseDouble throws
        // NumberFormatException.
        if (Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0) {
            getCurrentLocation();
        } else {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission is requested only when neither fine nor coarse access is granted,
                // and only FINE is asked for, with request code 1. The cast assumes the context is
                // an Activity; any other context throws ClassCastException here.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);

                // This returns without calling getCurrentLocation. The location flow goes on only
                // if getLocation is called again after the user answers the permission prompt.
                return;
            }

            // Only the GPS provider's cached fix is read. It can be null, for example when there
            // has been no recent fix. The coordinates then stay "0" and getCurrentLocation still
            // runs below.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // The coordinates are stored as decimal strings, so a fix at 1.3521, 103.8198
                // becomes "1.3521" and "103.8198". The next call then takes the non-zero branch
                // above and skips the lookup.
                latitude = String.valueOf(lat);
                longitude = String.valueOf(lng);
            }


            getCurrentLocation();

        }

    }
}
