/*
 * Runs a chat prompt through Firebase Vertex AI generative models that use function calling, and
 * carries out the local lookups that each function call asks for. setPrompt checks the language
 * and the daily character budget, rewrites the prompt, picks one of five models by keyword and
 * starts a fresh chat; a transform on the reply passes each function call to a fetch method
 * together with a match code. The fetch methods normalise names and store the request in shared
 * fields. Each then asks for the device position, which getCurrentLocation routes back by
 * getLocationMode, or resolves names through Directions, LocationToCoordinate or MainHTTPRequest.
 * Results leave through Callback, and the set*Output methods send a result back to the chat as the
 * function response that the match code names, then relay the model's reply. Because the fields
 * are shared, the latest request's values are what any pending asynchronous step sees.
 */
package evvero.mobile.modules.ai;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.FirebaseVertexAI;
import com.google.firebase.vertexai.GenerativeModel;
import com.google.firebase.vertexai.java.ChatFutures;
import com.google.firebase.vertexai.java.GenerativeModelFutures;
import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.CountTokensResponse;
import com.google.firebase.vertexai.type.FunctionCallPart;
import com.google.firebase.vertexai.type.FunctionCallingConfig;
import com.google.firebase.vertexai.type.FunctionDeclaration;
import com.google.firebase.vertexai.type.FunctionResponsePart;
import com.google.firebase.vertexai.type.GenerateContentResponse;
import com.google.firebase.vertexai.type.HarmBlockMethod;
import com.google.firebase.vertexai.type.HarmBlockThreshold;
import com.google.firebase.vertexai.type.HarmCategory;
import com.google.firebase.vertexai.type.SafetySetting;
import com.google.firebase.vertexai.type.Schema;
import com.google.firebase.vertexai.type.TextPart;
import com.google.firebase.vertexai.type.Tool;
import com.google.firebase.vertexai.type.ToolConfig;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import evvero.mobile.core.SDStory;
import evvero.mobile.modules.location.service.CurrentLocationService;
import evvero.mobile.service.URLFactory;

/**
 * Holds one chat session's state and builds five Gemini 1.5 Flash models through Firebase Vertex
 * AI, each with its own set of function declarations. The models stay null until the business
 * categories have loaded.
 *
 * Keeps the state of one request in fields. getCurrentLocation reads these fields, and the lookup
 * callback reads them again when its result arrives.
 *
 * Sends one user prompt to a Firebase Vertex AI generative model chosen by keyword checks. A text
 * reply goes to onImmediateOutput, and each recognised function call goes to its fetch method. The
 * exchange is cancelled if nothing usable arrives within 30 seconds.
 *
 * Turns a model function call into one of the Callback results. Fields keep the request state
 * between a call that needs the device location and the call that follows it, because OnGPS() and
 * getLocation() take no arguments.
 *
 * Holds the state of one direction or category request across asynchronous steps; the fields
 * written here are read later by the location and Directions callbacks, so the latest call's
 * values win.
 *
 * Holds the state of one direction or nearby request. Each call overwrites the fields that the
 * asynchronous Directions, LocationToCoordinate and delayed callbacks read later, so a second
 * request started before the first finishes changes what the first one's callbacks see.
 *
 * Turns direction and nearby-place requests into category lookups, geocoding and HTTP searches,
 * and reports every outcome through Callback.
 *
 * Runs the function-calling exchange with the chat model. fetchFunctions turns a category and
 * location into a search query, and the set*Output methods send results back to the model as
 * function responses, chosen by the match code. The model's reply is relayed through callback.
 * context, chatFutures, businessCategory and callback are used without null checks, so they must
 * be set before these methods run.
 *
 * Bridges app lookups and the chat model. Each set*Output call sends a lookup result back to the
 * model as a function response. The model's reply, or locally built text, is then forwarded to
 * Callback. The direction and location fields carry state across calls.
 */
public class Gemini {
    /**
     * Request code for ActivityCompat.requestPermissions in getLocation. The grant or denial goes
     * to the Activity's onRequestPermissionsResult, so after asking, getLocation returns and the
     * pending request does not continue from this class.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * When true, follow-up merging is skipped and a from-to prompt goes to gmDirection.
     *
     * Only setDirectionsOutput clears this, and only when there is exactly one origin and one
     * destination. Nothing in this class sets it to true.
     */
    public boolean isFinalDirection = false;
    /**
     * Coordinates are kept as strings. Null or "0" in either one means no known position, as
     * getLocation treats it.
     *
     * Coordinates kept as strings and parsed only when used. Null means no fix is available and
     * takes the fallback branch.
     */
    public String latitude;
    public String longitude;
    /**
     * Reassigned by fetchIdentity and by every set*Output method, each time to a future that is
     * already complete, which the following transformAsync consumes. The transform is handed the
     * future when it is built, so a later reassignment by an overlapping call does not change what
     * an earlier transform already received.
     */
    public ListenableFuture<JsonObject> handleFunctionCallFutureWithResult;
    /**
     * Holds the transform that parses the model's first reply to the latest prompt. The timeout
     * runnable cancels whatever this field holds when it fires, so after a newer prompt it refers
     * to that newer exchange.
     */
    public ListenableFuture<JsonObject> handleFunctionCallFuture;
    /**
     * Set from outside when the user has picked one of several cameras. fetchTrafficCamera then
     * skips the name search once, clears the flag, and treats userInputLocationName as the exact
     * camera name for the id lookup.
     */
    public boolean isAskingFromMultiTrafficCamera = false;
    private CurrentLocationService currentLocationService;
    /**
     * Search distance handed to doRequest. Each search sets it to 10 when functionResponseMatch is
     * above 10 and back to 2 otherwise.
     */
    private double fetchLocationFunctionsContDistance = 2;
    /**
     * Used for system services, the GPS dialog and the helper objects. getLocation casts it to
     * Activity for the permission request, so it must be an Activity whenever location permission
     * may be missing.
     */
    private Context context;
    /**
     * The working prompt. inputCont may lowercase it, expand words such as 'bus' and prefix an
     * earlier prompt. fetchLocationFunctions and fetchLocationThenDirection later split it into
     * match keywords, so those methods see the rewritten text and not what the user typed.
     */
    private String promptString;
    /**
     * Passed to the bus stop and HTTP helpers and handed back in callbacks. inputCont reads its
     * historyList to find the user prompt behind an earlier text reply.
     */
    private ChatHistory chatHistory;
    private Callback callback;
    /**
     * Reassigned by getCurrentLocation, by both fetchLocationFunctionsCont variants and by
     * LocationToCoordinate.get; each new instance carries its own callback. The loop variant of
     * fetchLocationFunctionsCont creates one at index 1 and reuses it for later indexes.
     */
    private MainHTTPRequest mainHTTPRequest;
    /**
     * Created once in the constructor. Its callback reads originalPrompt and
     * getLocationFuncRespMatch when a result arrives, not when the search starts, so it reports
     * whichever request set them last.
     */
    private BusStop busStop;
    private TrafficCamera trafficCamera;
    private LocationCategory locationCategory;
    private BusinessCategory businessCategory;
    private RequestRecorder requestRecorder;
    // 1 location, 2 business
    private int locationOrBusiness = 0;
    /**
     * Set true by the reply transform as soon as the reply has text or a recognised function call;
     * the timeout runnable cancels the exchange only while it is still false. It is volatile
     * because the transform runs on an executor thread and the timeout on the main thread.
     */
    private volatile boolean inputProceed;
    /**
     * The pending timeout for the latest prompt. inputCont removes the previous one before posting
     * a new one, so at most one timeout per Gemini instance stays queued.
     */
    private Runnable inputTask;
    private Handler inputHandler;
    /**
     * Comma-joined category names built by setupFinal and read by setFunctionDeclaration as 'such
     * as' hints in the parameter descriptions. Each one is empty when its search found fewer than
     * two names.
     */
    private String cuisineCats;
    private String foodCats;
    private String restaurantCats;
    private String locationsCats1;
    private String locationsCats2;
    private String otherCats1;
    private String otherCats2;
    private String otherCats3;
    private String otherCats4;
    private String otherCats5;
    /**
     * Set under the lock by the timeout runnable and cleared by inputCont for each new prompt. The
     * reply transform checks it before every fetch call, so a reply handled after the timeout
     * starts no lookup.
     */
    private volatile boolean isTimeout = false;
    /**
     * 30 000 ms from posting the timeout to the check of inputProceed.
     */
    private static final int SET_TIMEOUT = 30 * 1000; // 30s
    /**
     * Defaults to 1, the category search near the current place. It must be set before
     * getCurrentLocation runs.
     *
     * Tells the location step which request asked for it: 5 traffic camera, 6 bus stop, 7 bus
     * timing, and 91, 92 or 93 for directions.
     *
     * Starts at 1. It is set to 10 or 11 by fetchDirectionToLocations and to 81, 82 or 83 by
     * fetchLocationThenDirection before the device location is requested, so it records which
     * request asked for the location.
     *
     * getLocationMode is 1 for a nearby search from the user's position, 2 when the direction
     * origin is the user's position and 3 when the destination is. locationOrBusiness stays 0 when
     * no category matched.
     */
    // 4: user current location
    private int getLocationMode = 1;
    /**
     * Match code of the request that is waiting for an asynchronous step. getCurrentLocation and
     * the geocoding and Directions callbacks pass it on, because their own parameters no longer
     * carry it.
     */
    private int getLocationFuncRespMatch = 0;
    /**
     * 1 when the origin was replaced by a resolved place, 2 when the destination was; it goes with
     * autoNextPrompt to onAutoSubmitPrompt. resetVariables sets it back to 0.
     */
    private int findDirectionMode = 0;
    /**
     * Reported to onOutput and onLocOutput. It is set when directions are wanted to each found
     * place rather than to one destination, for example by fetchDirectionToFunctions,
     * fetchDirectionToLocations and setOutput for codes 11 and 12.
     */
    private boolean userAskDirectionToEachlocation;
    private boolean userAskDirection;
    /**
     * Marks that the device position is being fetched for this request. The fetch method that
     * getCurrentLocation calls back sees it true, clears it, and then uses the resolved place or
     * the stored coordinates instead of geocoding the name again.
     */
    private boolean userAskNearby = false;
    /**
     * Venue and address from the reverse lookup of the device position, kept separately for origin
     * and destination. Directions receives them together with the typed origin and destination,
     * and fetchDirectionNoOriginDestination takes the venue first, then the address.
     */
    private String getLocationOriginVenue;
    private String getLocationOriginAddress;
    private String getLocationDestinationVenue;
    private String getLocationDestinationAddress;
    // user input words for a category and location
    private String userInputLocationName;
    /**
     * Category text of the current request. Location searches split it on ';' and business queries
     * split it on ','. setLocationOutput rewrites it for display, for example 'bus' to 'bus stop'.
     */
    private String userInputCategoryName;
    /**
     * ' restaurant' when the request concerns restaurants, otherwise empty. It is appended to each
     * category before the business category search, and in getCurrentLocation mode 4 its length
     * above 1 restores the boolean restaurant flag.
     */
    private String userSearchRestaurant;
    /**
     * Origin, destination and vehicle of the current direction request as normalised by the fetch
     * methods. Callbacks that run after geocoding or the location lookup read these fields, not
     * the original arguments.
     */
    private String getLocationOrigin;
    private String getLocationDestination;
    private String getLocationVehicle;
    /**
     * Bus number and bus stop text from the last bus timing call, stored so they are still
     * available after the location lookup.
     */
    private String getBusNumber;
    private String getBusStopId;
    /**
     * The last text reply shown to the user. inputCont looks it up in the chat history to recover
     * the prompt that produced it and merges a short follow-up into that prompt. resetVariables
     * clears it when the next reply arrives, and a text reply sets it again.
     */
    private String previousFunctionImmediateOutput;
    /**
     * Fixed answer chosen by fetchIdentity; null when the keyword matched none of the identity
     * checks, which makes setIdentityOutput cancel quietly.
     */
    private String identityResponse;
    /**
     * A follow-up prompt of the form 'Find directions from X to Y', with ' by V' when a vehicle is
     * stored, built by fetchLocationThenDirection. setLocationOutput submits it through
     * onAutoSubmitPrompt after showing a list that is not empty.
     */
    private String autoNextPrompt;

    /**
     * Futures wrapper around the model that inputCont picked for the current prompt; countTokens
     * and startChat go through it.
     */
    private GenerativeModelFutures model;
    /**
     * The prompt as the host passed it to setPrompt. Every callback reports this text, while
     * promptString may have been rewritten.
     */
    private String originalPrompt;
    /**
     * Obtained by each fetch method just before it checks the GPS provider. getLocation reads the
     * last known GPS fix from it, so it must be set before getLocation runs.
     */
    private LocationManager locationManager;
    /**
     * Built in setupFinal after setFunctionDeclaration returns. callback.IamReady() is called at
     * the end of setFunctionDeclaration, so the host hears it before these five assignments run in
     * the same main-thread task.
     */
    private GenerativeModel gm1;
    private GenerativeModel gm2;
    private GenerativeModel gm3;
    private GenerativeModel gm4;
    private GenerativeModel gmDirection;

    /**
     * Chat session that inputCont starts for each prompt. The set*Output methods send function
     * responses into it, so they answer the most recent prompt; a new prompt replaces the session
     * and its earlier turns.
     */
    private ChatFutures chatFutures;

    /**
     * Function schemas built by setFunctionDeclaration from the category hints; setupFinal puts a
     * different subset of them into the tool list of each model.
     */
    private FunctionDeclaration getIdentity;
    private FunctionDeclaration getTrafficCamera;
    private FunctionDeclaration getBusTiming;
    private FunctionDeclaration getRestaurantDetail;
    private FunctionDeclaration getFoodDetail;
    private FunctionDeclaration getCuisineDetail;
    private FunctionDeclaration getOtherCatsDetail;
    private FunctionDeclaration getLocationDetail;
    private FunctionDeclaration getRestaurantThenDirections;
    private FunctionDeclaration getBusinessThenDirections;
    private FunctionDeclaration getLocationThenDirections;
    private FunctionDeclaration getDirectionToRestaurants;
    private FunctionDeclaration getDirectionToLocations;
    private FunctionDeclaration getDirectionsToBusiness;
    private FunctionDeclaration getDirectionsNoOriginDestination;
    private FunctionDeclaration getDirections;
    private FunctionDeclaration getBusStop;

    /**
     * latitude and longitude may be null or '0' for an unknown position. The constructor returns
     * before any model exists; setupCont builds them once the business categories have loaded.
     */
    public Gemini(Context context, String latitude, String longitude, ChatHistory chatHistory, Callback callback) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chatHistory = chatHistory;
        this.callback = callback;
        this.promptString = "";
        Log.d("SingaporeMapAI", "Gemini, initialize, latitude:" + latitude + ", longitude: " + longitude);
        businessCategory = new BusinessCategory(context);
        locationCategory = new LocationCategory(context);
        trafficCamera = new TrafficCamera(context);
        // option comes back from the last argument of getNearestBusStop: getCurrentLocation passes
        // 1 for a bus stop list and 2 for bus timing. The results are read from busStop's shared
        // busStopDataList and busStopCollection rather than passed in.
        busStop = new BusStop(context, new BusStop.Callback() {
            @Override
            public void onResult(int option) {
                // A non-empty busStopDataList is reported as success with busStopCollection.list;
                // an empty one is reported as failure with a new empty list, still with the
                // collection's chat history.
                if (busStop.busStopDataList.size() > 0) {
                    Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, nearest bus stop: " + busStop.busStopDataList.get(0).venue);
                    if (option == 1) {
                        callback.onBusStopResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    } else {
                        callback.onBusTimingResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    }
                } else {
                    Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get nearest bus stop.");

                    if (option == 1) {
                        callback.onBusStopResponse(originalPrompt, false, new ArrayList<>(), busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    } else {
                        callback.onBusTimingResponse(originalPrompt, false, new ArrayList<>(), busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    }
                }
            }

            @Override
            public void onResultForLocationRequest(List<BusStop.BusStopData> result) {

            }
        });
        // Holds the running billable character count that inputCont compares with the daily limit
        // and that the token count adds to.
        requestRecorder = new RequestRecorder(context);
        // Starts the one-second polling that ends in setupFinal; prompts sent before the models
        // exist have no model to use.
        setupCont();
    }

    /**
     * Called first in each reply transform so the new reply starts from default request state. It
     * leaves latitude, longitude, isFinalDirection, isAskingFromMultiTrafficCamera and
     * identityResponse unchanged. It clears previousFunctionImmediateOutput and previousPrompt
     * only after inputCont has already used them for merging.
     */
    private void resetVariables() {
        userAskNearby = false;
        userAskDirection = false;
        userAskDirectionToEachlocation = false;
        findDirectionMode = 0;
        autoNextPrompt = "";
        userInputLocationName = "";
        userInputCategoryName = "";
        userSearchRestaurant = "";

        getBusNumber = "";
        getBusStopId = "";

        getLocationOriginVenue = "";
        getLocationOriginAddress = "";
        getLocationDestinationVenue = "";
        getLocationDestinationAddress = "";

        getLocationOrigin = "";
        getLocationDestination = "";
        getLocationVehicle = "";
        getLocationFuncRespMatch = 0;
        // 1 is the nearby category search that fetchLocationFunctions uses, the mode
        // getCurrentLocation falls to when nothing else set one.
        getLocationMode = 1;
        previousFunctionImmediateOutput = "";
        previousPrompt = "";

        locationOrBusiness = 0;
    }

    /**
     * User prompt found in the chat history for the last text reply. It is null until the first
     * reset or match, and keeps its value when a history search finds nothing.
     */
    private String previousPrompt;

    // Polls every second until the business categories are loaded, then builds the models.
    private void setupCont() {
        // Posts to the main looper, so readyToCont is polled on the UI thread and setupFinal runs
        // there. The polling has no retry limit; it repeats each second until the flag is true.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (businessCategory.readyToCont) {
                    setupFinal();
                } else {
                    setupCont();
                }
            }
        }, 1000);
    }

    /**
     * Turns category searches into hint strings, then builds the schemas and the five models. It
     * runs only after the business categories report ready, because every search reads
     * businessCategory's loaded data.
     */
    private void setupFinal() {
        List<String> restaurants = businessCategory.searchCatID("restaurant", 4, "restaurants?");
        List<String> foods1 = businessCategory.searchCatID("food", 3, "");
        List<String> foods2 = businessCategory.searchCatIDEndsWith("foods", 3, "");
        // Food names come from two searches, one for 'food' and one for names ending in 'foods';
        // they are merged here and deduplicated when the hint is built.
        List<String> foodList = new ArrayList<>(foods1);
        foodList.addAll(foods2);
        List<String> cuisines = businessCategory.searchCatID("cuisine", 3, "");
        // Five consecutive slices of the other-category list, 74 indices each, covering indices 0
        // to 370. Each slice feeds one of the parameters categoryOne to categoryFive, which keeps
        // each description to one slice.
        List<String> otherCategories1 = businessCategory.filterOtherCatList(0, 74);
        List<String> otherCategories2 = businessCategory.filterOtherCatList(74, 148);
        List<String> otherCategories3 = businessCategory.filterOtherCatList(148, 222);
        List<String> otherCategories4 = businessCategory.filterOtherCatList(222, 296);
        List<String> otherCategories5 = businessCategory.filterOtherCatList(296, 370);
        // Two slices of location categories, searched against businessCategory.catList, feed
        // categoryOne and categoryTwo of the location functions.
        List<String> locations1 = locationCategory.searchCatList(0, 74, businessCategory.catList);
        List<String> locations2 = locationCategory.searchCatList(74, 148, businessCategory.catList);
        // A hint is built only from two or more names. For example ['chinese restaurant', 'thai
        // restaurant', 'chinese restaurant'] becomes 'chinese restaurant, thai restaurant', while
        // a single matching name gives an empty hint and the description keeps only the generic
        // wording.
        if (restaurants.size() > 1) {
            restaurantCats = String.join(", ", BusinessCategory.removeDuplicates(restaurants));
        } else {
            restaurantCats = "";
        }
        if (foodList.size() > 1) {
            foodCats = String.join(", ", BusinessCategory.removeDuplicates(foodList));
        } else {
            foodCats = "";
        }
        if (cuisines.size() > 1) {
            cuisineCats = String.join(", ", BusinessCategory.removeDuplicates(cuisines));
        } else {
            cuisineCats = "";
        }
        if (otherCategories1.size() > 1) {
            otherCats1 = String.join(", ", BusinessCategory.removeDuplicates(otherCategories1));
        } else {
            otherCats1 = "";
        }
        if (otherCategories2.size() > 1) {
            otherCats2 = String.join(", ", BusinessCategory.removeDuplicates(otherCategories2));
        } else {
            otherCats2 = "";
        }
        if (otherCategories3.size() > 1) {
            otherCats3 = String.join(", ", BusinessCategory.removeDuplicates(otherCategories3));
        } else {
            otherCats3 = "";
        }
        if (otherCategories4.size() > 1) {
            otherCats4 = String.join(", ", BusinessCategory.removeDuplicates(otherCategories4));
        } else {
            otherCats4 = "";
        }
        if (otherCategories5.size() > 1) {
            otherCats5 = String.join(", ", BusinessCategory.removeDuplicates(otherCategories5));
        } else {
            otherCats5 = "";
        }
        if (locations1.size() > 1) {
            locationsCats1 = String.join(", ", LocationCategory.removeDuplicates(locations1));
        } else {
            locationsCats1 = "";
        }
        if (locations2.size() > 1) {
            locationsCats2 = String.join(", ", LocationCategory.removeDuplicates(locations2));
        } else {
            locationsCats2 = "";
        }
        // Must follow the hint assignments, because setFunctionDeclaration calls length() on every
        // hint field and a null field would throw.
        setFunctionDeclaration();
        // Blocking is set to NONE for harassment, hate speech and dangerous content; no setting is
        // passed for the other harm categories.
        SafetySetting harassmentSafety = new SafetySetting(HarmCategory.HARASSMENT,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        SafetySetting hateSpeechSafety = new SafetySetting(HarmCategory.HATE_SPEECH,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        SafetySetting dangerousSafety = new SafetySetting(HarmCategory.DANGEROUS_CONTENT,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        // All five models share the model name, the safety list and automatic function calling,
        // and differ only in the functions offered. The model choice in inputCont therefore limits
        // which calls the model can make for each kind of prompt.
        FirebaseVertexAI vertexAI = FirebaseVertexAI.getInstance();
        // Nearby restaurant, food, cuisine, business and location searches plus traffic camera and
        // bus timing; used when no direction or then-directions keyword is found.
        gm1 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getRestaurantDetail, getFoodDetail, getCuisineDetail, getOtherCatsDetail, getLocationDetail, getTrafficCamera, getBusTiming))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        // Only the search-then-directions functions, for prompts with a then-directions keyword.
        gm2 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getRestaurantThenDirections, getBusinessThenDirections, getLocationThenDirections))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        // The direction-to-category functions plus plain getDirections, for prompts with a
        // direction-to keyword but no then-directions keyword.
        gm3 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness, getDirections))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        // The same four functions as gm3 in a different order; inputCont chooses it for prompts
        // with a go-from-to keyword.
        gm4 = vertexAI.generativeModel("gemini-1.5-flash",
                /* generationConfig = */ null,
                /* safetySettings = */ List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                /* tools = */ List.of(Tool.functionDeclarations(List.of(getDirections, getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness))),
                /* toolConfig = */ new ToolConfig(FunctionCallingConfig.auto()));
        // Only getDirections; inputCont chooses it for a from-to prompt while isFinalDirection is
        // true.
        gmDirection = vertexAI.generativeModel("gemini-1.5-flash",
                /* generationConfig = */ null,
                /* safetySettings = */ List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                /* tools = */ List.of(Tool.functionDeclarations(List.of(getDirections))),
                /* toolConfig = */ new ToolConfig(FunctionCallingConfig.auto()));
        Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModel");
    }

    /**
     * Builds every FunctionDeclaration. The descriptions and 'such as' hints are the only guidance
     * the model gets about valid categories, and each required list decides which arguments the
     * model must fill.
     */
    private void setFunctionDeclaration() {
        List<String> locationOnly = new ArrayList<>();
        locationOnly.add("location");


        // Closing text of every category description. With hints the description becomes 'The
        // category name such as <names>' followed by this sentence; without hints it is followed
        // directly.
        String slot = ". If user asked more than one category, concatenate the names with comma.";

        String slotRestaurant = slot;
        // A length above 2 filters out empty hints. With restaurantCats 'a, b' the category
        // description reads 'The category name such as a, b. If user asked more than one category,
        // concatenate the names with comma.'
        if (restaurantCats.length() > 2) {
            slotRestaurant = " such as " + restaurantCats + slot;
        }
        // locationOnly makes "location" the only required parameter. The same list instance is
        // passed to every declaration built with it.
        getRestaurantDetail =
                new FunctionDeclaration("getRestaurantDetail", "Get the list of restaurant names, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotRestaurant), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        locationOnly);


        String slotFood = slot;
        if (foodCats.length() > 2) {
            slotFood = " such as " + foodCats + slot;
        }
        getFoodDetail =
                new FunctionDeclaration("getFoodDetail", "Get the list of food names, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotFood), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        locationOnly);

        String slotCuisine = slot;
        if (cuisineCats.length() > 2) {
            slotCuisine = " such as " + cuisineCats + slot;
        }
        getCuisineDetail =
                new FunctionDeclaration("getCuisineDetail", "Get the list of cuisine name, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("category", Schema.str("The category name" + slotCuisine), "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked for more than one location, concatenate them with comma.")),
                        locationOnly);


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

        getOtherCatsDetail =
                new FunctionDeclaration("getOtherCatsDetail", "Get the list of business name, address, rating, price for a specific category which are at the specific location. Can be user current location, nearby or nearest. Show to user up to 20 items.",
                        Map.of("categoryOne", Schema.str("The category name" + slotOther1), "categoryTwo", Schema.str("The category name" + slotOther2), "categoryThree", Schema.str("The category name" + slotOther3), "categoryFour", Schema.str("The category name" + slotOther4), "categoryFive", Schema.str("The category name" + slotOther5),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest. If user asked more than one location, concatenate them with comma.")),
                        locationOnly);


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
                        locationOnly);

        // getDirections requires only origin, so the model may leave destination and vehicle out;
        // fetchDirection replaces a missing destination with an empty string.
        List<String> originOnly = new ArrayList<>();
        originOnly.add("origin");

        getDirections =
                new FunctionDeclaration("getDirections", "Get route directions from starting point to end point by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby, nearest"),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be user current location, nearby, nearest"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        originOnly);

        // The direction-to-category functions require both origin and destination. The reply
        // transform still maps empty or 'None' values to 'current' and 'nearest' in case the model
        // sends them.
        List<String> originAndDestination = new ArrayList<>();
        originAndDestination.add("origin");
        originAndDestination.add("destination");

        // No required arguments, since origin and destination are taken from the device position
        // and the vehicle picks the station kind.
        getDirectionsNoOriginDestination =
                new FunctionDeclaration("getDirectionsNoOriginDestination", "Get route directions to anywhere from the nearest bus stop or MRT station.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "vehicle", Schema.str("The specific vehicles such as bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList());


        getDirectionToLocations =
                new FunctionDeclaration("getDirectionToLocations", "Get route directions from starting point to the location of specific category by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby or nearest."),
                                "categoryOne", Schema.str("The category of end point" + slotLocations1),
                                "categoryTwo", Schema.str("The category of end point" + slotLocations2),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be nearby, nearest or the category of end point."),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        originAndDestination);


        getDirectionToRestaurants =
                new FunctionDeclaration("getDirectionToRestaurants", "Get route directions from starting point to the location of specific category by various vehicles.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"),
                                "origin", Schema.str("The starting point. Only allow one location. Can be user current location, nearby or nearest."),
                                "categoryOne", Schema.str("The category of end point" + slotRestaurant),
                                "categoryTwo", Schema.str("The category of end point" + slotFood),
                                "categoryThree", Schema.str("The category of end point" + slotCuisine),
                                "destination", Schema.str("The end point. Only allow one location and cannot same as the starting point. Can be nearby, nearest or the category of end point."),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        originAndDestination);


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
                        originAndDestination);


        // The then-directions functions have no required arguments; the reply transform fills a
        // missing origin and location with 'current'.
        getRestaurantThenDirections =
                new FunctionDeclaration("getRestaurantThenDirections", "Get the list of restaurant names and address for a specific category which are at the specific location then get route directions to the location by various vehicles. Can be user current location, nearby or nearest. ",
                        Map.of("categoryOne", Schema.str("The category name" + slotRestaurant), "categoryTwo", Schema.str("The category name" + slotFood), "categoryThree", Schema.str("The category name" + slotCuisine), "location", Schema.str("The location name. Can be user current location, nearby, nearest"),
                                "keyword", Schema.str("The keyword in the prompt to be detected such as direction, directions, go, take"), "origin", Schema.str("The starting point. Can be user current location, nearby or nearest"),
                                "destination", Schema.str("The end point. Can be user current location, location, nearby, nearest, closest, there, them, it, place or the category name"),
                                "vehicle", Schema.str("The specific vehicles such as driving, car, taxi, bus, MRT. If user asked more than one vehicle, concatenate them with comma.")),
                        Collections.emptyList()
                );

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

        // The traffic camera schema requires only location; the keyword argument is logged but not
        // used for the lookup.
        getTrafficCamera =
                new FunctionDeclaration("getTrafficCamera", "Show the traffic camera image at specific location. Can be user current location, nearby or nearest",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as traffic, traffic camera, traffic at, traffic in, traffic on, traffic to, traffic towards, traffic camera at, traffic camera in, traffic camera on, traffic camera to, traffic camera towards"),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest")),
                        locationOnly);

        getBusStop =
                new FunctionDeclaration("getBusStop", "Get the list of bus stop names, address and distance which are at the specific location. Can be user current location, nearby or nearest. The items in the list must be ordered by shortest distance.",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as bus stop"),
                                "location", Schema.str("The location name. Can be user current location, nearby or nearest")),
                        locationOnly);


        getBusTiming =
                new FunctionDeclaration("getBusTiming", "Show the approximate bus arrival time of specific bus at specific bus stop or specific location. The location of bus stop can be at user current location, nearby or nearest",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as bus timing, bus time, bus arrival, bus arrival time, bus arrival timing, when the bus will arrive"),
                                "busNumber", Schema.str("The bus number. Only allow one bus number per request."),
                                "busStopId", Schema.str("The bus stop name. Only allow one bus stop per request. Can be current location, nearby or nearest"),
                                "location", Schema.str("The location name. Can be current location, nearby or nearest")),
                        locationOnly);

        // Only a keyword argument; fetchIdentity picks one of two fixed answers from it.
        getIdentity =
                new FunctionDeclaration("getIdentity", "Answer the prompts that asking the identity of the AI",
                        Map.of("keyword", Schema.str("The keyword in the prompt to be detected such as what is your name, who are you, what are you, who build you, who is, who are")),
                        Collections.emptyList());

        Log.d("SingaporeMapAI", "Gemini, setFunctionDeclaration");
        // Tells the host that the schemas are built; the models are assigned in setupFinal right
        // after this returns.
        callback.IamReady();
    }

    /**
     * Entry point for each prompt. originalPrompt is what callbacks report; promptString is what
     * is checked, rewritten and sent. Nothing happens when promptString is null or empty.
     */
    public void setPrompt(String originalPrompt, String promptString) {
        this.originalPrompt = originalPrompt;
        this.promptString = promptString;
        Log.d("SingaporeMapAI", "Gemini, setPrompt, originalPrompt:" + originalPrompt + ", promptString:" + promptString);
        input();
    }


    /**
     * Reports onAfterAskGPS, then shows a dialog on the main thread that can open the location
     * settings screen. The pending request is not resumed from here after the user answers.
     */
    private void OnGPS() {
        callback.onAfterAskGPS();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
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
        });
    }

    /**
     * Uses the stored coordinates when both parse to non-zero numbers, otherwise reads the last
     * GPS fix. On either path the request continues in getCurrentLocation, which reads
     * getLocationMode to decide where the position goes.
     */
    public void getLocation() {
        // Null becomes '0', which sends the request to the device-location branch below.
        if (latitude == null) {
            latitude = "0";
        }
        if (longitude == null) {
            longitude = "0";
        }

        // Double.parseDouble throws on non-numeric text, so latitude and longitude must hold
        // numbers. A value of exactly 0 on either axis counts as unknown and takes the
        // device-location branch.
        if (Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0) {
            getCurrentLocation();
        } else {

            // When neither fine nor coarse permission is granted, fine location is requested and
            // the method returns; the request is not retried here after a grant.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);

                return;
            }

            // Only the GPS provider's cached fix is read. It can be null, for example when there
            // has been no recent fix. The request is then cancelled instead of searching at 0,0.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // Stored back as strings because getCurrentLocation and the second-pass fetch
                // methods parse the fields again.
                latitude = String.valueOf(lat);
                longitude = String.valueOf(lng);
            } else {
                // No cached fix ends the request as cancelled with no visible message.
                callback.onFunctionCancelled(false);
                return;
            }


            getCurrentLocation();

        }

    }

    /**
     * Routes the device position to the request that asked for it, chosen by getLocationMode.
     * Modes 5 to 7 look up bus stops or cameras straight from the coordinates. Every other mode
     * first reverse-looks up a venue or address and re-enters the fetch method that set the mode,
     * with that place in the slot the mode names.
     */
    private void getCurrentLocation() {
        Log.d("SingaporeMapAI", "Gemini, getCurrentLocation from " + latitude + "," + longitude);
        if (latitude != null && longitude != null) {
            // Mode 7, bus timing: the final argument 2 comes back as option in busStop's callback
            // and selects onBusTimingResponse.
            if (getLocationMode == 7) {
                busStop.setupCollection(chatHistory);
                busStop.getNearestBusStop(Double.parseDouble(latitude), Double.parseDouble(longitude), -1.0, 5, 2);
            } else if (getLocationMode == 6) {
                busStop.setupCollection(chatHistory);
                busStop.getNearestBusStop(Double.parseDouble(latitude), Double.parseDouble(longitude), -1.0, 5, 1);
            } else if (getLocationMode == 5) {
                //search for the nearest traffic camera directly from the coordinates
                String nearestCamera = trafficCamera.getNearestTrafficCamera(Double.parseDouble(latitude), Double.parseDouble(longitude));
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, nearest traffic camera: " + nearestCamera);
                // The nearest camera's name re-enters fetchTrafficCamera and takes its
                // named-camera branch, unless that name itself matches a current-location keyword.
                fetchTrafficCamera(nearestCamera, getLocationFuncRespMatch);
            } else {
                // Only onGetCurrentLocationResult is used. In each branch the venue name wins over
                // the address; when both are null no branch calls onward, and the request gets no
                // further callback from this step.
                mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
                    @Override
                    public void onResult(boolean isSuccess, MainCollection mainCollection, ChatHistory nextChatHistory) {
                    }

                    @Override
                    public void onGetDataFromLocation(List<MainHTTPRequest.Collection> collectionList) {

                    }

                    @Override
                    public void onGetCurrentLocationResult(String venueName, String address) {
                        // Mode 14: the one place fills both the origin and destination fields, and
                        // fetchDirectionNoOriginDestination reads them back instead of taking them
                        // as arguments.
                        if (getLocationMode == 14) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);
                            }

                            fetchDirectionNoOriginDestination(getLocationVehicle, getLocationFuncRespMatch);
                        } else if (getLocationMode == 13) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToFunctions(getLocationOrigin, venueName, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToFunctions(getLocationOrigin, address, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 12) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToFunctions(venueName, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToFunctions(address, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 11) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToLocations(getLocationOrigin, venueName, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToLocations(getLocationOrigin, address, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 10) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchDirectionToLocations(venueName, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchDirectionToLocations(address, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 91 || getLocationMode == 92 || getLocationMode == 93) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                                if (getLocationMode == 91) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, venueName, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 92) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 93) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                if (getLocationMode == 91) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, address, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 92) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 93) {
                                    fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, userInputLocationName, getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            }
                        } else if (getLocationMode == 81 || getLocationMode == 82 || getLocationMode == 83) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);
                                if (getLocationMode == 81) {
                                    fetchLocationThenDirection(userInputCategoryName, venueName, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 82) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 83) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                if (getLocationMode == 81) {
                                    fetchLocationThenDirection(userInputCategoryName, address, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 82) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                                } else if (getLocationMode == 83) {
                                    fetchLocationThenDirection(userInputCategoryName, userInputLocationName, getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                                }
                            }
                        } else if (getLocationMode == 1) {
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchLocationFunctions(userInputCategoryName, venueName, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchLocationFunctions(userInputCategoryName, address, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 2) {
                            getLocationOriginVenue = venueName;
                            getLocationOriginAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, origin venue: " + venueName);

                                fetchDirection(venueName, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, origin address: " + address);

                                fetchDirection(address, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 3) {
                            getLocationDestinationVenue = venueName;
                            getLocationDestinationAddress = address;

                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, destination: " + venueName);

                                fetchDirection(getLocationOrigin, venueName, getLocationVehicle, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, destination: " + address);

                                fetchDirection(getLocationOrigin, address, getLocationVehicle, getLocationFuncRespMatch);
                            }
                        } else if (getLocationMode == 4) {
                            boolean hasRestaurant = userSearchRestaurant.length() > 1;
                            if (venueName != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at venue: " + venueName);

                                fetchFunctions(userInputCategoryName, venueName, hasRestaurant, getLocationFuncRespMatch);
                            } else if (address != null) {
                                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, user at address: " + address);

                                fetchFunctions(userInputCategoryName, address, hasRestaurant, getLocationFuncRespMatch);
                            }
                        }
                    }
                });
                // Starts the reverse lookup of the stored coordinates; the callback above receives
                // the venue and address.
                mainHTTPRequest.getCurrentLocation(latitude, longitude);
            }
        } else {
            //failed to request for current location, but still perform default operation so app doesn't stall
            if (getLocationMode == 1) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchLocationFunctions(userInputCategoryName, null, getLocationFuncRespMatch);
            } else if (getLocationMode == 2) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirection(null, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 3) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirection(getLocationOrigin, null, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 4) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchFunctions(userInputCategoryName, null, userSearchRestaurant.length() > 1, getLocationFuncRespMatch);
            } else if (getLocationMode == 5) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchTrafficCamera(null, getLocationFuncRespMatch);
            } else if (getLocationMode == 6) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchBusStop(null, getLocationFuncRespMatch);
            } else if (getLocationMode == 7) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchBusTiming(getBusNumber, null, null, getLocationFuncRespMatch);
            } else if (getLocationMode == 81 || getLocationMode == 82 || getLocationMode == 83) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchLocationThenDirection(userInputCategoryName, null, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 91 || getLocationMode == 92 || getLocationMode == 93) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchFunctionsThenDirection(userSearchRestaurant, userInputCategoryName, null, getLocationOrigin, getLocationDestination, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 10) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToLocations(null, getLocationDestination, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 11) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToLocations(getLocationOrigin, null, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 12) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToFunctions(null, getLocationDestination, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 13) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionToFunctions(getLocationOrigin, null, userSearchRestaurant, userInputCategoryName, getLocationVehicle, getLocationFuncRespMatch);
            } else if (getLocationMode == 14) {
                Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get coordinate, promptString: " + promptString);

                fetchDirectionNoOriginDestination(null, getLocationFuncRespMatch);
            }
        }

    }

    /**
     * Language check before anything is sent. ML Kit's identifier answers 'und' when it cannot
     * decide, which aborts with 11; any language code other than 'en' aborts with 1; a failed
     * identification aborts with 11. Only English continues to inputCont.
     */
    private void input(){
        if (promptString == null || promptString.isEmpty()) return;
        Log.d("SingaporeMapAI", "Gemini, input, promptString:"+promptString);
        LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
        languageIdentifier.identifyLanguage(promptString)
                .addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(@Nullable String languageCode) {
                                if (!languageCode.equals("und")) {
                                    Log.d("SingaporeMapAI", "Gemini, input, languageCode:"+languageCode);
                                    if (languageCode.trim().equalsIgnoreCase("en")) {
                                        inputCont();
                                    } else {
                                        callback.onAbort(1);
                                    }
                                } else {
                                    callback.onAbort(11);
                                }

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                callback.onAbort(11);
                            }
                        }
                );
    }

    /**
     * Checks the daily budget, rewrites the prompt, chooses a model, starts a chat and sends the
     * prompt. The reply is parsed asynchronously by the transform below, and a 30-second timeout
     * cancels the exchange if no usable reply has arrived by then.
     */
    private void inputCont(){
        // A limit of 0 or less turns the check off. With a limit of 5000 and 5000 characters
        // already counted, the prompt is refused with onAbort(2) after posting the limit event.
        if(requestRecorder.BillableCharsCounter>=AIActivity.max_daily_ai_request_chars && AIActivity.max_daily_ai_request_chars>0){
            Log.d("SingaporeMapAI", "Gemini, BillableCharsCounter ("+requestRecorder.BillableCharsCounter+") > max_daily_ai_request_chars ("+AIActivity.max_daily_ai_request_chars+")");

            // The current date formatted year.month.day is posted as an event tag; this path posts
            // the limit event and the path below posts the request event.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            java.util.Date date = new java.util.Date();
            String ganttagstring = dateformat.format(date);
            SDStory.post(URLFactory.createGantEvveroAI_Limit(ganttagstring), SDStory.createDefaultParams());

            callback.onAbort(2);
            return;
        }


        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        java.util.Date date = new java.util.Date();
        String ganttagstring = dateformat.format(date);
        SDStory.post(URLFactory.createGantEvveroAI(ganttagstring), SDStory.createDefaultParams());


            // Word expansion runs only for prompts without a direction-to keyword. Each check that
            // rewrites also lowercases the whole prompt, so the text sent to the model may differ
            // in case from what was typed.
            if(!StringHelper.containsDirectionToKeyword(promptString)){
                // 'busstop' and a standalone 'bus' both become 'bus stop' unless 'bus stop' is
                // already present; for example 'nearest bus' becomes 'nearest bus stop'. The same
                // rule below maps 'taxistand' and 'taxi' to 'taxi stand', and 'mrtstation' and
                // 'mrt' to 'mrt station'.
                if(!promptString.toLowerCase().contains("bus stop")){
                    if(promptString.toLowerCase().contains("busstop")) {
                        promptString = promptString.toLowerCase().replaceAll("\\bbusstop\\b", "bus stop");
                    }else if(promptString.toLowerCase().contains("bus")) {
                        promptString = promptString.toLowerCase().replaceAll("\\bbus\\b", "bus stop");
                    }
                }
                if(!promptString.toLowerCase().contains("taxi stand")){
                    if(promptString.toLowerCase().contains("taxistand")) {
                        promptString = promptString.toLowerCase().replaceAll("\\btaxistand\\b", "taxi stand");
                    }else if(promptString.toLowerCase().contains("taxi")) {
                        promptString = promptString.toLowerCase().replaceAll("\\btaxi\\b", "taxi stand");
                    }
                }
                if(!promptString.toLowerCase().contains("mrt station")){
                    if(promptString.toLowerCase().contains("mrtstation")) {
                        promptString = promptString.toLowerCase().replaceAll("\\bmrtstation\\b", "mrt station");
                    }else if(promptString.toLowerCase().contains("mrt")) {
                        promptString = promptString.toLowerCase().replaceAll("\\bmrt\\b", "mrt station");
                    }
                }
            }


            //previousPrompt-has direction keyword;current promptString-no direction keyword
            //previousPrompt-no direction keyword;current promptString-has direction keyword
            //previousPrompt-has direction keyword;current promptString-has direction keyword
            //previousPrompt-no direction keyword;current promptString-no direction keyword
            if(!isFinalDirection) {
                // When the last text reply passes containsFunctionAskingLocation, the new message
                // is treated as the missing part of an earlier prompt. The newest history entry
                // whose functionString equals that reply supplies previousPrompt.
                if (StringHelper.containsFunctionAskingLocation(previousFunctionImmediateOutput)) {
                    List<ChatHistory.history> chatOrders = chatHistory.historyList;
                    for (int i = chatOrders.size() - 1; i >= 0; i--) {
                        if (chatOrders.get(i).functionString.equals(previousFunctionImmediateOutput)) {
                            previousPrompt = chatOrders.get(i).userPrompt;
                            break;
                        }
                    }
                    // If previousPrompt P has a direction-to keyword and the new text T lacks one,
                    // the prompt becomes P + ' to ' + T, or P + ' ' + T when T already starts with
                    // 'to'. With T 'Orchard' the result is P followed by ' to Orchard'.
                    if (!StringHelper.containsDirectionToKeyword(promptString) && StringHelper.containsDirectionToKeyword(previousPrompt)) {
                        if (promptString.trim().toLowerCase().startsWith("to")) {
                            promptString = previousPrompt.trim() + " " + promptString.trim();
                        } else {
                            promptString = previousPrompt.trim() + " to " + promptString.trim();
                        }
                    } else if (!StringHelper.containsDirectionToKeyword(promptString) && !StringHelper.containsDirectionToKeyword(previousPrompt)) {
                        if (promptString.trim().toLowerCase().startsWith("at")) {
                            promptString = previousPrompt.trim() + " " + promptString.trim();
                        } else {
                            promptString = previousPrompt.trim() + " at " + promptString.trim();
                        }
                    }
                } else if (StringHelper.containsFunctionAskingDestination(previousFunctionImmediateOutput)) {
                    // After a reply that passes containsFunctionAskingDestination, only the
                    // direction-to merge applies; there is no ' at ' case here.
                    List<ChatHistory.history> chatOrders = chatHistory.historyList;
                    for (int i = chatOrders.size() - 1; i >= 0; i--) {
                        if (chatOrders.get(i).functionString.equals(previousFunctionImmediateOutput)) {
                            previousPrompt = chatOrders.get(i).userPrompt;
                            break;
                        }
                    }
                    if (!StringHelper.containsDirectionToKeyword(promptString) && StringHelper.containsDirectionToKeyword(previousPrompt)) {
                        if (promptString.trim().toLowerCase().startsWith("to")) {
                            promptString = previousPrompt.trim() + " " + promptString.trim();
                        } else {
                            promptString = previousPrompt.trim() + " to " + promptString.trim();
                        }
                    }
                }
            }

            Log.d("SingaporeMapAI", "Gemini, input, promptString (if auto updated):" + promptString);

            // Model choice, first match wins: gmDirection for a from-to prompt while
            // isFinalDirection is true, gm4 for go-from-to, gm2 or gm3 for direction-to depending
            // on a then-directions keyword, gm2 for then-directions alone, and gm1 otherwise.
            if(StringHelper.containsDirectionFromToKeyword(promptString) && isFinalDirection){
                model = GenerativeModelFutures.from(gmDirection);
                Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures gmDirection: getDirections");
            }else if(StringHelper.containsGoFromToKeyword(promptString)){
                model = GenerativeModelFutures.from(gm4);
                Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures #4: getDirections, getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness");
            }else if(StringHelper.containsDirectionToKeyword(promptString)){
                if(StringHelper.containsThenDirectionsKeyword(promptString)) {
                    model = GenerativeModelFutures.from(gm2);
                    Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures #2: getRestaurantThenDirections, getBusinessThenDirections, getLocationThenDirections");
                }else{
                    model = GenerativeModelFutures.from(gm3);
                    Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures #3: getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness, getDirections, getDirectionsNoOriginDestination");
                }
            }else if(StringHelper.containsThenDirectionsKeyword(promptString)) {
                model = GenerativeModelFutures.from(gm2);
                Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures #2: getRestaurantThenDirections, getBusinessThenDirections, getLocationThenDirections");
            }else{
                model = GenerativeModelFutures.from(gm1);
                Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModelFutures #1");
            }

            // A new chat per prompt, so the model sees this prompt and the function responses sent
            // into this session later, not earlier turns.
            chatFutures = model.startChat();


            Content content = new Content("user", List.of(new TextPart(promptString)));
            // Sends the possibly rewritten prompt; originalPrompt stays the text that callbacks
            // report.
            ListenableFuture<GenerateContentResponse> GenerateContentResponse = chatFutures.sendMessage(content);


            // Counts billable characters for the same content in parallel with the chat request.
            // Positive counts are added to the daily total; a failed count is only printed, so the
            // prompt still goes through uncounted.
            ListenableFuture<CountTokensResponse> countTokensResponse = model.countTokens(
                    content
            );
            Futures.addCallback(
                    countTokensResponse,
                    new FutureCallback<CountTokensResponse>() {
                        public void onSuccess(CountTokensResponse result) {
                            Log.d("SingaporeMapAI", "Gemini, input, Total Billable Characters: = " + result.getTotalBillableCharacters());

                            //record request chars
                            try {
                                int usedchars = result.getTotalBillableCharacters();
                                if (usedchars > 0) {
                                    requestRecorder.addChars(usedchars);
                                }
                            }catch (Exception e){e.printStackTrace();}

                        }

                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                        }
                    },
                    Executors.newSingleThreadExecutor());



            // ListenableFuture used to represent the asynchronous call
            handleFunctionCallFuture = Futures.transform(
                    GenerateContentResponse,
                    new Function<GenerateContentResponse, JsonObject>() {
                        // Runs on its own single-thread executor when the reply arrives, holding
                        // the lock on this Gemini that the timeout runnable also takes, so the two
                        // never run at the same time.
                        public JsonObject apply(GenerateContentResponse input) {
                            synchronized (Gemini.this) {

                            // Request state is cleared before the reply is parsed, so every fetch
                            // below starts from defaults instead of the previous prompt's values.
                            resetVariables();

                            // A non-empty text reply is shown and ends handling; any function
                            // calls in the same reply are then ignored. Empty or null text falls
                            // through to the function calls.
                            if(input.getText()!=null) {
                                if (input.getText().length() > 0) {
                                    inputProceed = true;
                                    String AIResponse = input.getText();
                                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, onImmediateOutput, input.getText():"+input.getText());
                                    // Words naming the model or its maker, and phrases calling it
                                    // a large language model, are replaced with fixed wording
                                    // before the reply is shown and remembered. The rewrite runs
                                    // only when StringHelper's check for those words matches.
                                    if (StringHelper.containsGeminiorGoogle(input.getText())) {
                                        AIResponse = input.getText()
                                                .replaceAll("\\b(?i)gemini\\b", "Evvero AI")
                                                .replaceAll("\\b(?i)a large language model\\b", "an AI assistant")
                                                .replaceAll("\\b(?i)model bahasa (yang )?besar\\b", "kecerdasan buatan")
                                                .replaceAll("\\b大型语言模型\\b", "人工智能助手")
                                                .replaceAll("\\b大型语言模型,\\b", "人工智能助手,")
                                                .replaceAll("\\b(?i)google\\b", "Evvero");
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, onImmediateOutput, updated AIResponse:"+AIResponse);
                                    // Remembered so inputCont can treat the user's next message as
                                    // an answer to this reply.
                                    previousFunctionImmediateOutput = AIResponse;
                                    callback.onImmediateOutput(originalPrompt, AIResponse);
                                    return new JsonObject(Collections.emptyMap());
                                }else{
                                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, input.getText() length is 0:"+input.getText());
                                }
                            }

                            // Each recognised call sets inputProceed and, unless the timeout has
                            // fired, starts its fetch with a match code that later names the
                            // function in set*Output: 1 restaurant, 2 food, 3 cuisine, 4 other
                            // business, 5 location, 6 directions, 61 directions without endpoints,
                            // 7 camera, 8 bus stop, 9 bus timing, 10 to 15 the
                            // direction-to-category and then-directions calls.
                            java.util.List<FunctionCallPart> functionCalls = input.getFunctionCalls();
                            for (FunctionCallPart functionCall : functionCalls) {
                                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, functionCall.getName():" + functionCall.getName());
                                if (functionCall.getName().equals("getIdentity")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        // An argument the model left out makes the lookup throw,
                                        // and the catch keeps the empty default. An explicit JSON
                                        // null gives null, which the fetch methods treat like
                                        // empty.
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    if(!isTimeout) fetchIdentity(keyword);
                                } else if (functionCall.getName().equals("getRestaurantDetail")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String category = "";
                                    try {
                                        category = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("category")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    // true adds the ' restaurant' suffix to the category search in
                                    // fetchFunctions; the food and cuisine calls below pass false.
                                    if(!isTimeout) fetchFunctions(category, location, true, 1);
                                } else if (functionCall.getName().equals("getFoodDetail")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String category = "";
                                    try {
                                        category = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("category")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    if(!isTimeout) fetchFunctions(category, location, false, 2);
                                } else if (functionCall.getName().equals("getCuisineDetail")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String category = "";
                                    try {
                                        category = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("category")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    if(!isTimeout) fetchFunctions(category, location, false, 3);
                                } else if (functionCall.getName().equals("getOtherCatsDetail")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryThree = "";
                                    try {
                                        categoryThree = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryThree")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFour = "";
                                    try {
                                        categoryFour = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFour")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFive = "";
                                    try {
                                        categoryFive = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFive")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    // Non-empty categories are collected, deduplicated and joined
                                    // with ', '. For 'bakery', 'cafe', 'bakery' the category
                                    // becomes 'bakery, cafe'; with one distinct name the first
                                    // collected name is used.
                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    if(categoryFour!=null) if(categoryFour.length()>0) uniqueList.add(categoryFour);
                                    if(categoryFive!=null) if(categoryFive.length()>0) uniqueList.add(categoryFive);
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }

                                    inputProceed = true;

                                    if(!isTimeout) fetchFunctions(category, location, false, 4);
                                } else if (functionCall.getName().equals("getLocationDetail")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    // Location categories are joined with '; ' because
                                    // fetchLocationFunctionsCont splits its category text on ';'.
                                    // For example 'bus stop' and 'mrt' become 'bus stop; mrt'.
                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    List<String> noDupList = LocationCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join("; ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }

                                    inputProceed = true;

                                    if(!isTimeout) fetchLocationFunctions(category, location, 5);
                                } else if (functionCall.getName().equals("getDirections")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    // Code 6 comes back to setLocationOutput or
                                    // setDirectionsOutput, where it is answered as getDirections.
                                    if(!isTimeout) fetchDirection(origin, destination, vehicle, 6);
                                } else if (functionCall.getName().equals("getDirectionsNoOriginDestination")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    // 61 is answered as getDirectionsNoOriginDestination in
                                    // setLocationOutput.
                                    if(!isTimeout) fetchDirectionNoOriginDestination(vehicle, 61);
                                } else if (functionCall.getName().equals("getTrafficCamera")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getTrafficCamera keyword:"+keyword);
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    // Code 7 is the only code the two traffic camera output
                                    // methods answer.
                                    if(!isTimeout) fetchTrafficCamera(location, 7);
                                } else if (functionCall.getName().equals("getBusStop")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getBusStop keyword:"+keyword);
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

                                    // Code 8 is answered as getBusStop in setLocationOutput.
                                    if(!isTimeout) fetchBusStop(location, 8);
                                } else if (functionCall.getName().equals("getBusTiming")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    // Like the other arguments, keyword here is read inside a
                                    // try block.
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String busNumber = "";
                                    try {
                                        busNumber = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("busNumber")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String busStopId = "";
                                    try {
                                        busStopId = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("busStopId")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getBusTiming keyword:"+keyword);

                                    inputProceed = true;

                                    // Code 9 is answered as getBusTiming in setLocationOutput.
                                    if(!isTimeout) fetchBusTiming(busNumber, busStopId, location, 9);
                                } else if (functionCall.getName().equals("getDirectionToLocations")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();

                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                        // The model may send the text 'None' for an empty value;
                                        // it is turned into an empty string, the same as a missing
                                        // argument.
                                        if(origin!=null) if(origin.trim().equalsIgnoreCase("None")) origin = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                        if(destination!=null) if(destination.trim().equalsIgnoreCase("None")) destination = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                        if(vehicle!=null) if(vehicle.trim().equalsIgnoreCase("None")) vehicle = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                        if(categoryOne!=null) if(categoryOne.trim().equalsIgnoreCase("None")) categoryOne = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                        if(categoryTwo!=null) if(categoryTwo.trim().equalsIgnoreCase("None")) categoryTwo = "";
                                    }catch (Exception e){e.printStackTrace();}

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    List<String> noDupList = LocationCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join("; ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionToLocations keyword:"+keyword);

                                    // Empty endpoints default to 'current' and 'nearest', which
                                    // fetchDirectionToLocations then resolves through the device
                                    // position; a null value stays null here and is emptied there.
                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }


                                    inputProceed = true;

                                    // Code 13 is answered as getDirectionToLocations by
                                    // setDirectionsOutput or setLocationOutput.
                                    if(!isTimeout) fetchDirectionToLocations(origin, destination, category, vehicle, 13);
                                } else if (functionCall.getName().equals("getDirectionToRestaurants")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                        if(origin!=null) if(origin.trim().equalsIgnoreCase("None")) origin = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                        if(destination!=null) if(destination.trim().equalsIgnoreCase("None")) destination = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                        if(vehicle!=null) if(vehicle.trim().equalsIgnoreCase("None")) vehicle = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                        if(categoryOne!=null) if(categoryOne.trim().equalsIgnoreCase("None")) categoryOne = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                        if(categoryTwo!=null) if(categoryTwo.trim().equalsIgnoreCase("None")) categoryTwo = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryThree = "";
                                    try {
                                        categoryThree = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryThree")));
                                        if(categoryThree!=null) if(categoryThree.trim().equalsIgnoreCase("None")) categoryThree = "";
                                    }catch (Exception e){e.printStackTrace();}

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    // Business categories are joined with ', ' to match the comma
                                    // split in fetchDirectionToFunctions.
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionToRestaurants keyword:"+keyword);

                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }

                                    inputProceed = true;

                                    // categoryOne is passed as the restaurant marker: any
                                    // non-empty first category adds ' restaurant' to every
                                    // category search. Code 14 is answered as
                                    // getDirectionToRestaurants.
                                    if(!isTimeout) fetchDirectionToFunctions(origin, destination, categoryOne, category, vehicle, 14);
                                } else if (functionCall.getName().equals("getDirectionsToBusiness")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                        if(origin!=null) if(origin.trim().equalsIgnoreCase("None")) origin = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                        if(destination!=null) if(destination.trim().equalsIgnoreCase("None")) destination = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                        if(vehicle!=null) if(vehicle.trim().equalsIgnoreCase("None")) vehicle = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                        if(categoryOne!=null) if(categoryOne.trim().equalsIgnoreCase("None")) categoryOne = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                        if(categoryTwo!=null) if(categoryTwo.trim().equalsIgnoreCase("None")) categoryTwo = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryThree = "";
                                    try {
                                        categoryThree = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryThree")));
                                        if(categoryThree!=null) if(categoryThree.trim().equalsIgnoreCase("None")) categoryThree = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFour = "";
                                    try {
                                        categoryFour = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFour")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFive = "";
                                    try {
                                        categoryFive = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFive")));
                                    }catch (Exception e){e.printStackTrace();}
                                    if(categoryFour!=null) if(categoryFour.trim().equalsIgnoreCase("None")) categoryFour = "";

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    if(categoryFour!=null) if(categoryFour.length()>0) uniqueList.add(categoryFour);
                                    if(categoryFive!=null) if(categoryFive.length()>0) uniqueList.add(categoryFive);
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionsToBusiness keyword:"+keyword);

                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }

                                    inputProceed = true;

                                    // null as the restaurant marker means no ' restaurant' suffix.
                                    // Code 15 is answered as getDirectionsToBusiness.
                                    if(!isTimeout) fetchDirectionToFunctions(origin, destination, null, category, vehicle, 15);
                                } else if (functionCall.getName().equals("getLocationThenDirections")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                        if(categoryOne!=null) if(categoryOne.trim().equalsIgnoreCase("None")) categoryOne = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                        if(categoryTwo!=null) if(categoryTwo.trim().equalsIgnoreCase("None")) categoryTwo = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                        if(location!=null) if(location.trim().equalsIgnoreCase("None")) location = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                        if(origin!=null) if(origin.trim().equalsIgnoreCase("None")) origin = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                        if(destination!=null) if(destination.trim().equalsIgnoreCase("None")) destination = "";
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                        if(vehicle!=null) if(vehicle.trim().equalsIgnoreCase("None")) vehicle = "";
                                    }catch (Exception e){e.printStackTrace();}

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    List<String> noDupList = LocationCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join("; ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }

                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getLocationThenDirections keyword:"+keyword);

                                    inputProceed = true;
                                    //if origin destination empty then default is current location
                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    // Any origin that fails containsUserCurrentLocationKeyword is
                                    // replaced with 'current', so an origin of 'Bugis' becomes
                                    // 'current' and these then-directions requests start from the
                                    // user's position.
                                    if (!StringHelper.containsUserCurrentLocationKeyword(origin)) {
                                        origin = "current";
                                    }
                                    // An empty search location also means the user's position.
                                    if (location!=null) {
                                        if(location.isEmpty()) location = "current";
                                    }
                                    //if not current location(means input location is provided) but vs destination is same, then destination is category
                                    if(!StringHelper.containsUserCurrentLocationKeyword(location)) {
                                        if (destination!=null && location!=null) {
                                            if (destination.trim().toLowerCase().contains(location.trim().toLowerCase()))
                                                destination = category;
                                        }
                                    }
                                    //if detect special name for destination, then the destination change to category or location
                                    if (StringHelper.containsSpecialDestinationKeyword(destination)) {
                                        if (StringHelper.containsSpecialDestinationKeyword(location)) {
                                            destination = category;
                                        } else {
                                            destination = location;
                                        }
                                    }


                                    // Code 10 is answered as getLocationThenDirections by
                                    // setLocationOutput or setLocationMultiVenuesOutput.
                                    if(!isTimeout) fetchLocationThenDirection(category, location, origin, destination, vehicle, 10);
                                } else if (functionCall.getName().equals("getRestaurantThenDirections")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryThree = "";
                                    try {
                                        categoryThree = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryThree")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                    }catch (Exception e){e.printStackTrace();}

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getRestaurantThenDirections keyword:"+keyword);

                                    //if origin destination empty then default is current location
                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (!StringHelper.containsUserCurrentLocationKeyword(origin)) {
                                        origin = "current";
                                    }
                                    if (location!=null) {
                                        if(location.isEmpty()) location = "current";
                                    }
                                    //if not current location(means input location is provided) but vs destination is same, then destination is category
                                    if(!StringHelper.containsUserCurrentLocationKeyword(location)) {
                                        if (destination!=null && location!=null) {
                                            if (destination.trim().toLowerCase().contains(location.trim().toLowerCase()))
                                                destination = category;
                                        }
                                    }
                                    //if detect special name for destination, then the destination change to category or location
                                    if (StringHelper.containsSpecialDestinationKeyword(destination)) {
                                        if (StringHelper.containsSpecialDestinationKeyword(location)) {
                                            destination = category;
                                        } else {
                                            destination = location;
                                        }
                                    }

                                    inputProceed = true;

                                    // categoryOne again acts as the restaurant marker; code 11 is
                                    // answered as getRestaurantThenDirections in setOutput.
                                    if(!isTimeout) fetchFunctionsThenDirection(categoryOne, category, location, origin, destination, vehicle, 11);
                                } else if (functionCall.getName().equals("getBusinessThenDirections")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
                                        keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryOne = "";
                                    try {
                                        categoryOne = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryOne")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryTwo = "";
                                    try {
                                        categoryTwo = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryTwo")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryThree = "";
                                    try {
                                        categoryThree = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryThree")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFour = "";
                                    try {
                                        categoryFour = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFour")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String categoryFive = "";
                                    try {
                                        categoryFive = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("categoryFive")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String location = "";
                                    try {
                                        location = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("location")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String origin = "";
                                    try {
                                        origin = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("origin")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String destination = "";
                                    try {
                                        destination = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("destination")));
                                    }catch (Exception e){e.printStackTrace();}
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                    }catch (Exception e){e.printStackTrace();}

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    if(categoryFour!=null) if(categoryFour.length()>0) uniqueList.add(categoryFour);
                                    if(categoryFive!=null) if(categoryFive.length()>0) uniqueList.add(categoryFive);
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.isEmpty() ? "" : uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getBusinessThenDirections keyword:"+keyword);

                                    //if origin destination empty then default is current location
                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (!StringHelper.containsUserCurrentLocationKeyword(origin)) {
                                        origin = "current";
                                    }
                                    if (location!=null) {
                                        if(location.isEmpty()) location = "current";
                                    }
                                    //if not current location(means input location is provided) but vs destination is same, then destination is category
                                    if(!StringHelper.containsUserCurrentLocationKeyword(location)) {
                                        if (destination!=null && location!=null) {
                                            if (destination.trim().toLowerCase().contains(location.trim().toLowerCase()))
                                                destination = category;
                                        }
                                    }
                                    //if detect special name for destination, then the destination change to category or location
                                    if (StringHelper.containsSpecialDestinationKeyword(destination)) {
                                        if (StringHelper.containsSpecialDestinationKeyword(location)) {
                                            destination = category;
                                        } else {
                                            destination = location;
                                        }
                                    }

                                    inputProceed = true;

                                    // A null marker searches the business categories without the
                                    // restaurant suffix; code 12 is answered as
                                    // getBusinessThenDirections in setOutput.
                                    if(!isTimeout) fetchFunctionsThenDirection(null, category, location, origin, destination, vehicle, 12);
                                }
                            }

                            // The returned object only completes the future; results reach the
                            // model later through the set*Output methods.
                            return new JsonObject(Collections.emptyMap());
                            }
                        }
                    },
                    Executors.newSingleThreadExecutor());

            // Both flags are reset for this prompt before its timeout is posted.
            inputProceed = false;
            isTimeout = false;
            // Removes the previous prompt's pending timeout so it cannot cancel this prompt's
            // exchange.
            if(inputHandler!=null) inputHandler.removeCallbacks(inputTask);
            inputHandler = new Handler(Looper.getMainLooper());
            // cancel the request when no answer has arrived before the timeout
            inputTask = new Runnable(){
                @Override
                public void run() {
                    // Runs on the main looper after 30 seconds. If no usable reply has set
                    // inputProceed, the request is marked timed out and the host is told with a
                    // visible cancellation.
                    synchronized (Gemini.this) {
                    if(!inputProceed){
                        Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input timeout!");
                        isTimeout = true;

                        // isTimeout is set under the same lock the transform holds, so a
                        // transform that has not yet handled the reply skips every fetch it would
                        // otherwise trigger.
                        handleFunctionCallFuture.cancel(true);

                        callback.onFunctionCancelled(true);
                    }
                    }
                }
            };
            inputHandler.postDelayed(inputTask, SET_TIMEOUT);
    }

    /**
     * Answers identity questions locally; no function response is sent to the model. The keyword
     * is the phrase the model extracted, not the whole prompt.
     */
    private void fetchIdentity(String prompt) {
        String prompt_lower = prompt != null ? prompt : "";
        if (StringHelper.containsWhatsYourName(prompt_lower) || StringHelper.containsWhoAreYou(prompt_lower)) {
            // Name and 'who are you' questions get the first answer, 'what are you' the second,
            // and anything else none.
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
                    setIdentityOutput();
                }
            },
            Executors.newSingleThreadExecutor()
        );
    }
    
    /**
     * Shows the fixed answer, or cancels quietly when no identity check matched. It runs on the
     * background executor of fetchIdentity's callback.
     */
    private void setIdentityOutput(){
        if (identityResponse == null || identityResponse.isEmpty()){
            callback.onFunctionCancelled(false);
        }else{
            callback.onImmediateOutput(originalPrompt, identityResponse);
        }
    }
    
    /**
     * Finds bus stops for an arrival-time request. A bus stop or location that is the user's
     * position goes through the device position as mode 7; otherwise bus stops are searched by
     * text and reported at once through onBusTimingResponse.
     */
    private void fetchBusTiming(String busNumber, String busStopId, String busStopLocation, int functionResponseMatch){
        busNumber = busNumber != null ? busNumber : "";
        busStopId = busStopId != null ? busStopId : "";
        // An empty location defaults to 'current location', which the check below treats as the
        // user's position.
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

        // With no bus stop text and no location there is nothing to search, so the request is
        // cancelled quietly.
        if (busStopId.isEmpty() && location.isEmpty()){
            callback.onFunctionCancelled(false);
            return;
        }

        if (StringHelper.containsUserCurrentLocationKeyword(busStopId) || StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchBusTiming, detect user current location");
            getLocationMode = 7;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        }else{
            // The search runs inside the log argument: searchBusStopContains fills
            // busStopDataList, which the lines after read. Removing the log line would also remove
            // the search.
            busStop.setupCollection(chatHistory);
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
    
    /**
     * Same flow as fetchBusTiming for a bus stop list, with mode 6 and onBusStopResponse.
     */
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
            // Here too the search runs as the log argument and fills busStopDataList.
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
     * Resolves a camera name to an id. A request for the user's position finds the nearest camera
     * from the coordinates as mode 5 and comes back here with its name. A typed name is searched,
     * and several matches go to the host to choose from.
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
                // userAskNearby true means the name came from the nearest-camera lookup; the last
                // search argument is false then and true for a typed name. The flag is used up
                // here.
                if (userAskNearby){
                    userAskNearby = false;
                    trafficCameraNameList = trafficCamera.searchCatNameContains(location, 2, "", false);
                }else {
                    trafficCameraNameList = trafficCamera.searchCatNameContains(location, 2, "", true);
                }
                // More than one match ends with a choice list for the host; exactly one replaces
                // the typed name with the matched name; none cancels quietly.
                if (trafficCameraNameList.size() > 1) {
                    callback.onTrafficMultiCameraResponse(originalPrompt, userInputLocationName, trafficCameraNameList, functionResponseMatch);
                    return;
                }else if (trafficCameraNameList.size() == 1) {
                    userInputLocationName = trafficCameraNameList.get(0);
                }else{
                    callback.onFunctionCancelled(false);
                    return;
                }
            }else{
                // The host already chose a camera, so the name is used as it is and the flag is
                // cleared for the next request.
                isAskingFromMultiTrafficCamera = false;
            }

            // Looks up the id of the final name and reports it with the display name.
            String TrafficCameraLocationID = trafficCamera.searchCatID(userInputLocationName);
            Log.d("SingaporeMapAI", "Gemini, fetchTrafficCamera, TrafficCameraLocationID: " + TrafficCameraLocationID);
            callback.onTrafficCameraResponse(originalPrompt, userInputLocationName, TrafficCameraLocationID, getLocationFuncRespMatch);
        }
    }
    
    /**
     * Builds a business search query for a then-directions request and stores origin, destination
     * and vehicle for the direction step. When the user's position fills the location, origin or
     * destination, the position is fetched first and the method is re-entered with the place in
     * that slot.
     */
    private void fetchFunctionsThenDirection(String isRestaurant, String categoryName, String location, String origin, String destinationLocation, String vehicle, int functionResponseMatch){
        isRestaurant = isRestaurant != null ? isRestaurant : "";
        // Any non-empty marker becomes ' restaurant'; null or empty becomes an empty string.
        isRestaurant = isRestaurant.isEmpty() ? "" : " restaurant";
        categoryName = categoryName != null ? categoryName : "";
        location = location != null && !location.isEmpty() ? location : "current location";
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location);
        location = StringHelper.removeTheInFrontOf(location);
        origin = origin != null ? origin : "";
        origin = StringHelper.toTitleCase(origin);
        origin = StringHelper.uppercaseKeywords(origin);
        origin = StringHelper.removeTheInFrontOf(origin);
        destinationLocation = destinationLocation != null ? destinationLocation : "";
        destinationLocation = StringHelper.toTitleCase(destinationLocation);
        destinationLocation = StringHelper.uppercaseKeywords(destinationLocation);
        destinationLocation = StringHelper.removeTheInFrontOf(destinationLocation);
        vehicle = vehicle != null ? vehicle : "";

        Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, isRestaurant: " + isRestaurant + ", categoryName: " + categoryName + ", location: " + location);
        Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, origin: " + origin + ", destination: " + destinationLocation + ", vehicle: " + vehicle + ", functionResponseMatch: " + functionResponseMatch);

        // Example: category 'Cafe', location 'Bugis' and destination 'Cafe' make the destination
        // 'Bugis'. An empty category is contained in every string, so with no category any
        // destination not already containing the location is replaced.
        if (destinationLocation.trim().toLowerCase().contains(categoryName.trim().toLowerCase()) && !location.isEmpty() && !destinationLocation.trim().toLowerCase().contains(location.trim().toLowerCase())) destinationLocation = location; // patch, if destinationLocation contains categoryName, replace it with location.
        if (destinationLocation.equalsIgnoreCase(origin)) {
            // Prevent getting direction to the same location.
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, null, functionResponseMatch);
            return;
        }

        if (destinationLocation.trim().toLowerCase().contains(categoryName.trim().toLowerCase())) {
            // Patch, if destinationLocation contains category name, we get direction to each business showed in map location. like search mode.
            // for example: find cake shop direction (to each shop)
            userAskDirectionToEachlocation = true;
        }

        // Stored for getCurrentLocation and setOutput, which read them after the asynchronous
        // steps.
        this.userInputLocationName = location;
        this.userInputCategoryName = categoryName;
        this.userSearchRestaurant = isRestaurant;
        this.getLocationOrigin = origin;
        this.getLocationDestination = destinationLocation;
        this.getLocationVehicle = vehicle;
        this.getLocationFuncRespMatch = functionResponseMatch;

        // Only the stored vehicle is cleared. The local vehicle, already logged,
        // keeps its value.
        if (StringHelper.containsPublicTransportationKeyword(categoryName)) {
            // Patch when user ask for public transportation direction, vehicle must be empty.
            getLocationVehicle = "";
        }

        // Second pass after the location lookup: in the stored fields, a keyword origin or a
        // placeholder destination is replaced with the resolved place name.
        if (userAskNearby) {
            userAskNearby = false;
            if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
                getLocationOrigin = userInputLocationName;
            }
            if (StringHelper.containsSpecialDestinationKeyword(destinationLocation)) {
                getLocationDestination = userInputLocationName;
            }
        }

        // These checks use the local origin and destination, which the second pass did not
        // replace. A request with the user's position in several slots therefore goes through the
        // location lookup once per slot, in the order 91, 92, 93, unless the place name itself
        // matches a keyword.
        if (StringHelper.containsUserCurrentLocationKeyword(location) || StringHelper.containsUserCurrentLocationKeyword(origin) || StringHelper.containsSpecialDestinationKeyword(destinationLocation)){
            Log.d("SingaporeMapAI", "Gemini, fetchFunctionsThenDirection, detect user current location");
            if (StringHelper.containsUserCurrentLocationKeyword(location)) {
                getLocationMode = 91;
            }else if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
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
            // Each comma-separated category is searched with the restaurant suffix, the IDs are
            // deduplicated and joined with ' or ', and replaceOrWithCommaExceptLast then rewrites
            // the joins.
            List<String> businessCatIDs = new ArrayList<>();
            if (categoryName.length() > 0 && location.length() > 0){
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
                businessCatIDs = BusinessCategory.removeDuplicates(businessCatIDs);
                String SerpAPIQuery;
                // ' Singapore' is appended unless the location already contains it: location
                // 'Bugis' gives a query ending in 'at Bugis Singapore'.
                String singapore = location.toLowerCase().contains("singapore") ? "" : " Singapore";
                if (businessCatIDs.size() > 1){
                    String catName = String.join(" or ", businessCatIDs);
                    catName = StringHelper.replaceOrWithCommaExceptLast(catName);
                    SerpAPIQuery = catName+" at "+location+singapore;
                }else if(businessCatIDs.size() == 1){
                    SerpAPIQuery = businessCatIDs.get(0)+" at "+location+singapore;
                }else{
                    // With no IDs the raw category is used, with ' restaurants' added when the
                    // restaurant marker is set and the category lacks 'restaurant', plus whatever
                    // withPhoneNumberOrWebsite returns.
                    SerpAPIQuery = categoryName + ((categoryName.trim().toLowerCase().contains("restaurant") || isRestaurant.isEmpty()) ? "" : " restaurants") + businessCategory.withPhoneNumberOrWebsite(categoryName, categoryName) + " at " + location + singapore;
                }

                Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + SerpAPIQuery + ", functionResponseMatch: " + functionResponseMatch);
                // The host runs the query; the results come back through setOutput with code 11 or
                // 12.
                callback.onFunctionResponse(originalPrompt, SerpAPIQuery, functionResponseMatch);
            }else{
                // An empty category or location cancels quietly.
                Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + functionResponseMatch);
                callback.onFunctionCancelled(false);
            }
        }
    }

    /**
     * Directions from an origin to the nearest place of a business category. Keyword endpoints go
     * through the device position as modes 12 and 13. Otherwise Directions resolves the endpoints,
     * and the nearest destination's name becomes the place in a business query.
     */
    private void fetchDirectionToFunctions(String origin, String destination, String restaurant, String categoryName, String vehicle,
                                           int functionResponseMatch) {
        String isRestaurant = "";

        // null and empty both mean no restaurant suffix.
        if (!(restaurant == null ? "" : restaurant).isEmpty()){
            isRestaurant = " restaurant";
        }

        if (categoryName == null){
            categoryName = "";
        }

        origin = origin == null ? "" : origin;
        origin = StringHelper.toTitleCase(origin);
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

        // The same origin and destination, compared ignoring case, is reported as no direction
        // found.
        if (destination.equalsIgnoreCase(origin)){
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, null, functionResponseMatch);
        } else {
            // On this path results are always shown with directions to each place.
            userAskDirectionToEachlocation = true;
            userInputCategoryName = categoryName;
            userSearchRestaurant = isRestaurant;

            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            getLocationFuncRespMatch = functionResponseMatch;

            // An origin keyword wins: mode 12 replaces the origin; otherwise mode 13 replaces the
            // destination.
            if (StringHelper.containsUserCurrentLocationKeyword(origin) || StringHelper.containsSpecialDestinationKeyword(destination)) {
                if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, origin is user current location");
                    getLocationMode = 12;
                } else {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirectionToFunctions, destination is nearby or user current location");
                    getLocationMode = 13;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            } else {
                // The venue and address fields hold what the last reverse lookup of this reply
                // stored; after resetVariables they are empty strings.
                Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination,
                        getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                    @Override
                    public void onCheck(boolean directionFound, List<JsonObject> startingPointPlacesList, List<String> originVenueList,
                                        List<JsonObject> nearestDestinationPlacesList, List<String> destinationVenuesList, String vehicle) {
                        // Without a category the Directions result is passed on as it is.
                        if (userInputCategoryName == null || userInputCategoryName.isEmpty()) {
                            callback.onDirectionFunctionResponse(originalPrompt, directionFound, startingPointPlacesList, originVenueList,
                                    nearestDestinationPlacesList, destinationVenuesList, vehicle, chatHistory, getLocationFuncRespMatch);
                        } else {
                            // The first nearest destination's location.name becomes the place in
                            // the query, built as in fetchFunctions with ' Singapore' added when
                            // missing. A destination named 'Tampines Mall' gives a query ending in
                            // 'at Tampines Mall Singapore'.
                            if (nearestDestinationPlacesList.size() > 0) {
                                String destinationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(nearestDestinationPlacesList.get(0).get("location")).get("name")));
                                List<String> SerpAPIQueryList = new ArrayList<>();
                                String SerpAPIQuery = "";

                                if (userInputCategoryName.length() > 0 && destinationName.length() > 0) {
                                    List<String> tempCategoryNamesList = new ArrayList<>();
                                    String[] userInputCategoryNameArray = userInputCategoryName.split(",");

                                    for (String category : userInputCategoryNameArray) {
                                        if (!category.trim().isEmpty()) {
                                            tempCategoryNamesList.add(category.trim());
                                        }
                                    }

                                    if (tempCategoryNamesList.size() > 1) {
                                        for (String categoryName : tempCategoryNamesList) {
                                            if (categoryName.trim().length() > 0) {
                                                // The restaurant flag passed to searchCatID is true
                                                // when the stored marker is non-empty.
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

                                    SerpAPIQueryList = BusinessCategory.removeDuplicates(SerpAPIQueryList);
                                    destinationName = destinationName.toLowerCase().contains("singapore") ? destinationName : destinationName + " Singapore";

                                    if (SerpAPIQueryList.size() > 1) {
                                        SerpAPIQuery = String.join(" or ", SerpAPIQueryList);
                                        SerpAPIQuery = StringHelper.replaceOrWithCommaExceptLast(SerpAPIQuery) + " at " + destinationName;
                                    } else if (SerpAPIQueryList.size() == 1) {
                                        SerpAPIQuery = SerpAPIQueryList.get(0) + " at " + destinationName;
                                    } else {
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
                                // No destination places: a failed direction response with empty
                                // lists.
                                callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                                        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, chatHistory, getLocationFuncRespMatch);
                            }
                        }
                    }
                });

                // An empty endpoint goes to undetectedAddress instead of checkOrigins.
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
     * Directions from the user's position to the nearest bus stop or MRT station. Origin and
     * destination come from the stored venue or address fields, not arguments, and the vehicle
     * text picks the station kind. The parameter has the same name as the field and is copied into
     * the field below.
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

        // Each comma-separated vehicle part maps to 'mrt' or 'bus stop', with mrt checked first.
        // 'bus, MRT' gives 'bus stop, mrt'; 'car' gives nothing and ends with a failed direction
        // response.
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

        if (categoryName.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), vehicle, null, getLocationFuncRespMatch);
        } else {
            userAskDirection = true;
            userAskDirectionToEachlocation = false;
            userInputCategoryName = categoryName;
            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            this.getLocationFuncRespMatch = getLocationFuncRespMatch;

            // With no stored venue or address, the defaults 'current' and 'nearest' send the
            // request through the device position as mode 14; getCurrentLocation then stores the
            // place on both sides and calls back here.
            if (StringHelper.containsUserCurrentLocationKeyword(origin) ||
                    StringHelper.containsSpecialDestinationKeyword(destination)) {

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
                        // More than one nearest destination: the category is searched around the
                        // first one's coordinates as a single final pass. Exactly one: the
                        // direction result is passed on. None: a failed response.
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

    /**
     * Builds the category list from the category name and the vehicle, then either resolves origin
     * and destination through Directions or, when one side is the user's own position, requests
     * the device location. functionResponseMatch is passed through unchanged to every response.
     */
    private void fetchDirectionToLocations(String getLocationOrigin, String getLocationDestination, String getLocationCategoryName, String getLocationVehicle, int functionResponseMatch) {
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
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, origin: " + getLocationOrigin + ", destination: " + getLocationDestination + ", vehicle: " + getLocationVehicle + ", functionResponseMatch: " + functionResponseMatch);
        // Collect the place categories implied by the category name and the vehicle
        List<String> categoryNames = new ArrayList<>();
        // Category parts containing 'bus' become 'bus stop'; parts containing 'lrt', 'car' or
        // 'driving' are dropped; the rest are kept in lowercase. 'Bus Interchange, Car Park,
        // Hospital' gives 'bus stop' and 'hospital'.
        if (!getLocationCategoryName.isEmpty()) {
            if (getLocationCategoryName.trim().toLowerCase().contains(",")) {
                String[] parts = getLocationCategoryName.split(",");
                for (String part: parts) {
                    if (part.trim().toLowerCase().contains("bus")) {
                        categoryNames.add("bus stop");
                    } else if (!part.trim().toLowerCase().contains("lrt") && !part.trim().toLowerCase().contains("car") && !part.trim().toLowerCase().contains("driving")) {
                        categoryNames.add(part.trim().toLowerCase());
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
        // Vehicle parts add 'mrt', or 'bus stop' when a part mentions bus without taxi, car or
        // driving. 'bus, taxi' adds only 'bus stop'.
        if (!getLocationVehicle.isEmpty()) {
            if (getLocationVehicle.trim().toLowerCase().contains(",")) {
                String[] parts = getLocationVehicle.split(",");
                for (String part: parts) {
                    if (part.trim().toLowerCase().contains("mrt")) {
                        categoryNames.add("mrt");
                    } else if (!part.trim().toLowerCase().contains("taxi") && !part.trim().toLowerCase().contains("car") && !part.trim().toLowerCase().contains("driving") && part.trim().toLowerCase().contains("bus")) {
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
        // Category and vehicle results are deduplicated and joined with ', ': 'bus stop' from both
        // sources appears once.
        categoryNames = LocationCategory.removeDuplicates(categoryNames);
        if (categoryNames.size() > 1) {
            getLocationCategoryName = String.join(", ", categoryNames);
        } else if (categoryNames.size() == 1) {
            getLocationCategoryName = categoryNames.get(0);
        } else {
            getLocationCategoryName = "";
        }
        Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, updated categoryName: " + getLocationCategoryName);
        // && binds tighter than ||: the request stops when origin equals destination and there is
        // no category, or when both endpoints are empty.
        if (getLocationDestination.equalsIgnoreCase(getLocationOrigin) && getLocationCategoryName.isEmpty() || getLocationOrigin.isEmpty() && getLocationDestination.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), getLocationVehicle, null, functionResponseMatch);
            return;
        }
        // When the origin is the user's position or a transport place, a bus stop id in
        // parentheses becomes 'Bus Stop <ID>' and clears the category. A category of the same kind
        // as the origin (bus, MRT or taxi) is also cleared.
        if (!getLocationOrigin.isEmpty() && (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) || StringHelper.containsPublicTransportationKeyword(getLocationOrigin))) {
            String busStopNumber = StringHelper.getValueInsideParentheses(getLocationOrigin);
            if (getLocationCategoryName.trim().toLowerCase().contains("bus stop")) {
                busStopNumber = StringHelper.getValueInsideParentheses(getLocationOrigin);
            }
            if (busStopNumber != null && !busStopNumber.isEmpty() && StringHelper.checkBusStopId(busStopNumber)) {
                getLocationOrigin = "Bus Stop " + busStopNumber.toUpperCase();
                Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, updated origin: " + getLocationOrigin);
                getLocationCategoryName = "";
            }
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
        // Stored because the Directions and location callbacks read the fields, not these
        // parameters.
        userAskDirectionToEachlocation = true;
        userInputCategoryName = getLocationCategoryName;
        this.getLocationOrigin = getLocationOrigin;
        this.getLocationDestination = getLocationDestination;
        this.getLocationVehicle = getLocationVehicle;
        getLocationFuncRespMatch = functionResponseMatch;
        // Neither endpoint is a keyword: both are resolved now. Otherwise the device position is
        // fetched first.
        if (!StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) && !StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination, getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                @Override
                public void onCheck(boolean candidateExist, List<JsonObject> originCandidate, List<String> originPlacename, List<JsonObject> destinationCandidate, List<String> destinationPlacename, String insufficientText) {
                    if (userInputCategoryName != null && !userInputCategoryName.isEmpty()) {
                        if (destinationCandidate.size() > 0) {
                            // More than ten candidates show a searching indicator, hidden again
                            // when the last one starts.
                            if (destinationCandidate.size() > 10) {
                                callback.onSearching(true, "Please wait, searching...");
                            }
                            // After one second on the main looper each candidate destination is
                            // searched for the category around its coordinates. Index 1 creates
                            // the shared request, later indexes reuse it, and isLast is true only
                            // for the final candidate.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    boolean isLast;
                                    for (int i = 0; i < destinationCandidate.size(); i++) {
                                        JsonObject item = destinationCandidate.get(i);
                                        String locationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(item.get("location")).get("name")));
                                        JsonObject data = JsonElementKt.getJsonObject(item.get("data"));
                                        double lat = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(data.get("latitude")));
                                        double lon = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(data.get("longitude")));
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
                            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), insufficientText, chatHistory, getLocationFuncRespMatch);
                        }
                    } else {
                        // No category: the direction result is passed on, with insufficientText in
                        // the vehicle position.
                        callback.onDirectionFunctionResponse(originalPrompt, candidateExist, originCandidate, originPlacename, destinationCandidate, destinationPlacename, insufficientText, chatHistory, getLocationFuncRespMatch);
                    }
                }
            });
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
        // An origin keyword gives mode 10, otherwise mode 11.
        if (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin)) {
            Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, origin is user current location");
            getLocationMode = 10;
        } else {
            Log.d("SingaporeMapAI", "Gemini, fetchDirectionToLocations, destination is nearby or user current location");
            getLocationMode = 11;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        } else {
            getLocation();
        }
    }

    /**
     * Searches location categories at a named place and prepares a direction step. Keyword slots
     * go through the device position as modes 81 to 83. A named place is geocoded; several matches
     * go to the host to choose from, and one match is searched and may set autoNextPrompt.
     */
    private void fetchLocationThenDirection(String getLocationCategoryName, String getLocationLocationName, String getLocationOrigin, String getLocationDestination, String getLocationVehicle, int functionResponseMatch) {
        if (getLocationCategoryName == null) {
            getLocationCategoryName = "";
        }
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
        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, origin: " + getLocationOrigin + ", destination: " + getLocationDestination + ", vehicle: " + getLocationVehicle + ", functionResponseMatch: " + functionResponseMatch);
        // The same origin and destination, or no category, ends with a failed direction response.
        if (getLocationDestination.equalsIgnoreCase(getLocationOrigin) || getLocationCategoryName.isEmpty()) {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), getLocationVehicle, null, functionResponseMatch);
            return;
        }
        // A destination that contains the category means directions to each found place.
        if (getLocationDestination.trim().toLowerCase().contains(getLocationCategoryName.trim().toLowerCase())) {
            userAskDirectionToEachlocation = true;
        }
        userInputLocationName = getLocationLocationName;
        userInputCategoryName = getLocationCategoryName;
        this.getLocationOrigin = getLocationOrigin;
        this.getLocationDestination = getLocationDestination;
        this.getLocationVehicle = getLocationVehicle;
        getLocationFuncRespMatch = functionResponseMatch;
        // A public transport category clears the stored vehicle while the local value keeps it.
        if (StringHelper.containsPublicTransportationKeyword(getLocationCategoryName)) {
            this.getLocationVehicle = "";
        }
        if (!StringHelper.containsUserCurrentLocationKeyword(getLocationLocationName) && !StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin) && !StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            // Second pass after the location lookup: the stored coordinates are searched directly,
            // with userInputLocationName holding the resolved place.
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
                        // Example: origin 'Bugis', destination 'Orchard' and vehicle 'bus' give
                        // 'Find directions from Bugis to Orchard by bus', which setLocationOutput
                        // submits after the list.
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
                    // An empty destination becomes the category, which switches to directions to
                    // each place and leaves autoNextPrompt unset.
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
                // latitude and longitude must hold numbers here; getLocation set them before this
                // pass.
                fetchLocationFunctionsCont(userInputCategoryName, Double.parseDouble(latitude), Double.parseDouble(longitude), getLocationLocationName, getLocationFuncRespMatch);
                return;
            }
            // Resolves userInputLocationName to coordinates. Every outcome ends in one of the
            // fetchLocationFunctionsCont variants with the stored functionResponseMatch.
            LocationToCoordinate locationToCoordinate = new LocationToCoordinate(new LocationToCoordinate.Callback() {
                @Override
                public void onSuccess(double latitude, double longitude, String placename) {
                    // The same substitution as the second-pass branch above, using the geocoded
                    // place name.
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
                    // Searches the category around the geocoded point with the stored match code.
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
            // Keywords for matching geocoding results: when the prompt contains neither the
            // category nor the location, the prompt is split on whitespace, commas, 'or' and
            // 'and'.
            if (userInputLocationName.length() > 0) {
                String[] keywords = new String[0];
                if (!promptString.toLowerCase().trim().contains(userInputCategoryName.toLowerCase().trim())) {
                    if (!promptString.toLowerCase().trim().contains(userInputLocationName.toLowerCase().trim())) {
                        keywords = promptString.split("\\s+|,\\s*|\\s*or\\s*|\\s*and\\s*");
                    }
                }
                // A bus stop id in parentheses is geocoded as 'Bus Stop <ID>' when checkBusStopId
                // accepts it.
                String busStopNumber = StringHelper.getValueInsideParentheses(userInputLocationName);
                if (userInputCategoryName.trim().toLowerCase().contains("bus stop")) {
                    busStopNumber = StringHelper.getValueInsideParentheses(userInputLocationName);
                }
                if (busStopNumber != null && StringHelper.checkBusStopId(busStopNumber)) {
                    userInputLocationName = "Bus Stop " + busStopNumber.toUpperCase();
                    locationToCoordinate.get(userInputLocationName, keywords);
                    return;
                } else {
                    String[] newKeywords = keywords;
                    // Without prompt keywords the location's own words, split on spaces, are used.
                    if (keywords.length < 1) {
                        newKeywords = userInputLocationName.trim().split(" ");
                    }
                    locationToCoordinate.get(userInputLocationName, newKeywords);
                    return;
                }
            }
            // An empty location ends with a failed location response.
            fetchLocationFunctionsContFailed(getLocationFuncRespMatch);
            return;
        }
        // Mode priority: location first, then origin, then destination.
        Log.d("SingaporeMapAI", "Gemini, fetchLocationThenDirection, detect user current location");
        if (StringHelper.containsUserCurrentLocationKeyword(getLocationLocationName)) {
            getLocationMode = 81;
        } else if (StringHelper.containsUserCurrentLocationKeyword(getLocationOrigin)) {
            getLocationMode = 82;
        } else if (StringHelper.containsSpecialDestinationKeyword(getLocationDestination)) {
            getLocationMode = 83;
        }
        userAskNearby = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        } else {
            getLocation();
        }
    }

    /**
     * Directions between two places, or to the nearest place of a category named in the
     * destination. Keyword endpoints go through the device position as modes 2 and 3.
     */
    private void fetchDirection(String origin, String destination, String vehicle, int functionResponseMatch) {
        // An empty origin defaults to 'current location'.
        origin = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(origin != null && !origin.isEmpty() ? origin : "current location")));
        destination = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(destination != null ? destination : "")));
        vehicle = vehicle != null ? vehicle : "";

        Log.d("SingaporeMapAI", "Gemini, fetchDirection, origin: " + origin + ", destination: " + destination + ", vehicle: " + vehicle + ", functionResponseMatch: " + functionResponseMatch);

        // if the destination names a location or business category, remember that category
        if (userInputCategoryName.isEmpty()) {
            // Example: 'Nearest Bus Stop' is lowercased and loses 'nearest', leaving 'bus stop'
            // for the location category search.
            String redirectedDestination = destination.trim().toLowerCase()
                    .replaceAll("\\b(my location|user location|my current location|user current location|current|nearest|nearby|here|closest|me|location|there|them|it|place|their)\\b", "")
                    .trim();
            List<String> locResults = new ArrayList<>();
            if (!redirectedDestination.isEmpty()) {
                locResults = locationCategory.searchCatID(redirectedDestination, 3, "");
            }
            // A location category match sets 1. Otherwise each comma part is searched as a
            // business category, with the restaurant flag for parts naming restaurants, and any
            // match sets 2.
            if (locResults.size() > 0) {
                locationOrBusiness = 1; // location
            } else {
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
                locResults = LocationCategory.removeDuplicates(locResults); // removing duplicates on the array
                if (locResults.size() > 1) {
                    userInputCategoryName = String.join(", ", locResults);
                } else if (locResults.size() == 1) {
                    userInputCategoryName = locResults.get(0);
                }
            }
        }

        // Proceeds when the endpoints differ or a category was found; equal endpoints without a
        // category fail in the else branch.
        if (!destination.equalsIgnoreCase(origin) || !userInputCategoryName.isEmpty()) { // cancel request if the origin and destination are same
            getLocationOrigin = origin;
            getLocationDestination = destination;
            getLocationVehicle = vehicle;
            getLocationFuncRespMatch = functionResponseMatch;

            // Here only containsUserCurrentLocationKeyword is checked for the destination.
            if (StringHelper.containsUserCurrentLocationKeyword(origin) || StringHelper.containsUserCurrentLocationKeyword(destination)) {
                if (StringHelper.containsUserCurrentLocationKeyword(origin)) {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirection, origin is user current location");
                    getLocationMode = 2;
                } else {
                    Log.d("SingaporeMapAI", "Gemini, fetchDirection, destination is user current location");
                    getLocationMode = 3;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    OnGPS();
                } else {
                    getLocation();
                }
            } else {
                userAskDirection = true; // ask direction from api
                // Each-location display whenever a category was found.
                userAskDirectionToEachlocation = !userInputCategoryName.isEmpty();
                Directions directions = new Directions(context, getLocationOrigin, getLocationOriginVenue, getLocationOriginAddress, getLocationDestination, getLocationDestinationVenue, getLocationDestinationAddress, getLocationVehicle, isFinalDirection, new Directions.Callback() {
                    @Override
                    public void onCheck(boolean success, List<JsonObject> listOrigins, List<String> listOriginLocationNames, List<JsonObject> listDestinations, List<String> listDestinationLocationNames, String vehicle) {
                        if (userInputCategoryName != null && !userInputCategoryName.isEmpty()) {
                            // Location category: each destination candidate is searched for the
                            // category, as in fetchDirectionToLocations.
                            if (locationOrBusiness == 1) {
                                // search by location category such as bus stop
                                if (listDestinations.size() > 0) {
                                    if (listDestinations.size() > 10) {
                                        callback.onSearching(true,"Please wait, searching...");
                                    }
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
                                                if (i + 1 >= listDestinations.size()) {
                                                    isLastIterSuccess = true;
                                                    if (listDestinations.size() > 10) {
                                                        callback.onSearching(false,"");
                                                    }
                                                }
                                                fetchLocationFunctionsCont(i + 1, isLastIterSuccess, userInputCategoryName, dataDestinationLatitude, dataDestinationLongitude, destinationLocationName, getLocationFuncRespMatch);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, chatHistory, getLocationFuncRespMatch);
                                }
                            } else if (locationOrBusiness == 2) {
                                // search by business category such as restaurants
                                if (listDestinations.size() > 0) {
                                    JsonObject listDestination = listDestinations.get(0);
                                    String destinationLocationName = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(JsonElementKt.getJsonObject(listDestination.get("location")).get("name")));
                                    if (userInputCategoryName.length() > 0 && destinationLocationName.length() > 0) {
                                        // singaporeSuffix holds the " Singapore" suffix added to
                                        // the query when the place name lacks it.
                                        String singaporeSuffix = "";
                                        // add at Singapore as the location hint
                                        if (!destinationLocationName.toLowerCase().contains("singapore")) {
                                            singaporeSuffix = " Singapore";
                                        }
                                        String[] splitCatNames = userInputCategoryName.split(",");
                                        if (splitCatNames.length > 1) {
                                            // join the category names with "or", keeping "or" only before the last one
                                            destinationLocationName = StringHelper.replaceOrWithCommaExceptLast(String.join(" or ", splitCatNames)) + " at " + destinationLocationName + singaporeSuffix;
                                        } else if (splitCatNames.length == 1) {
                                            destinationLocationName = splitCatNames[0] + " at " + destinationLocationName + singaporeSuffix;
                                        } else {
                                            destinationLocationName = userInputCategoryName + " at " + destinationLocationName + singaporeSuffix;
                                        }
                                        Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + destinationLocationName + ", functionResponseMatch: " + functionResponseMatch);
                                        callback.onFunctionResponse(originalPrompt, destinationLocationName, functionResponseMatch);
                                    } else {
                                        Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + functionResponseMatch);
                                        callback.onFunctionCancelled(false);
                                    }
                                } else {
                                    callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, chatHistory, getLocationFuncRespMatch);
                                }
                            } else {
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
                // An empty endpoint goes to undetectedAddress; otherwise checkOrigins resolves
                // both.
                if (origin.isEmpty()) directions.undetectedAddress();
                else {
                    if (destination.isEmpty()) directions.undetectedAddress();
                    else {
                        directions.checkOrigins();
                    }
                }
            }
        } else {
            callback.onDirectionFunctionResponse(originalPrompt, false, new ArrayList<JsonObject>(), new ArrayList<String>(), new ArrayList<JsonObject>(), new ArrayList<String>(), vehicle, null, functionResponseMatch);
        }
    }

    /**
     * Reports a failed location search with no venue and an empty list.
     */
    private void fetchLocationFunctionsContFailed(int functionResponseMatch) {
        callback.onLocFunctionResponse(originalPrompt, false, null, new ArrayList<>(), chatHistory, functionResponseMatch);
    }

    /**
     * Passes the queried place and the geocoding matches to the host so the user can choose one.
     */
    private void fetchLocationFunctionsContMultiVenues(String firstVenueName, List<String> multipleVenues, int functionResponseMatch) {
        callback.onLocFunctionMultiVenuesResponse(originalPrompt, firstVenueName, multipleVenues, functionResponseMatch);
    }

    /**
     * Searches location categories around one candidate of a multi-destination loop. loopIndex and
     * loopEndSuccess let one MainHTTPRequest collect every candidate's results, and only the final
     * call can end the search.
     */
    private void fetchLocationFunctionsCont(int loopIndex, boolean loopEndSuccess, String capName, double latitude, double longitude, String venueName, int functionResponseMatch) {
        List<String> filteredCatIDs = new ArrayList<>();
        List<String> convertedCatIDs = new ArrayList<>();
        // Codes above 10 reach here from fetchDirectionToLocations (13) and
        // fetchDirectionNoOriginDestination (61) and search within 10; fetchDirection's code 6
        // searches within 2.
        fetchLocationFunctionsContDistance = functionResponseMatch > 10 ? 10 : 2; // widen the search distance
        // Without braces the if guards only this assignment: index 1 creates the request and its
        // callback, holding the first candidate's venueName, and later indexes reuse it.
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
            public void onGetCurrentLocationResult(String venue, String address) {

            }
        });
        // Zero coordinates on either axis skip searching entirely for this destination.
        if (latitude != 0 && longitude != 0) {
            Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, searching pos " + loopIndex + " at " + latitude + "," + longitude);
            if (capName.length() > 0) {
                List<String> catIDs = new ArrayList<>();
                List<String> userInputCategoryNames = new ArrayList<>();
                // Split on ';' to match the '; ' joins in the reply transform.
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
            // A BUSSTOP id starts a separate bus stop search: 2 stops when other categories are
            // present, 4 when it is the only one.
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
                    // Four results per request, or two per category when there are several:
                    // 'A,B,C' has two commas and gives 6.
                    int commaCount = StringHelper.countCommas(finalCatIDs);
                    if (commaCount > 0) {
                        catIdAmount = (commaCount + 1) * 2; // multiply by category ids amount, since we might have less result
                    }
                    // The user's lowercase category names go with the request; a public transport
                    // name raises the count to at least 200.
                    mainHTTPRequest.categoryNames = convertedCatIDs;
                    if (mainHTTPRequest.categoryNames.size() > 0) {
                        for(String categoryName : mainHTTPRequest.categoryNames) {
                            if (StringHelper.containsPublicTransportationKeyword(categoryName)) {
                                if (catIdAmount < 200) catIdAmount = 200;
                                break;
                            }
                        }
                    }
                    // loopEndSuccess is passed through so the request knows whether this is the
                    // last candidate.
                    mainHTTPRequest.doRequest(String.valueOf(longitude), String.valueOf(latitude), finalCatIDs, fetchLocationFunctionsContDistance, catIdAmount, loopEndSuccess);
                } else {
                    // Only bus stops: the final call checks the collected results.
                    if (loopEndSuccess && mainHTTPRequest.searchBusStop) {
                        mainHTTPRequest.checkResult(); // stop loading and check the result
                    }
                }
            } else {
                Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctionsCont, filteredCatIDs size is 0");
                // No category IDs: the results are checked at the last call or when a bus stop
                // search is pending.
                if (loopEndSuccess || mainHTTPRequest.searchBusStop) {
                    mainHTTPRequest.checkResult(); // error, don't continue any function
                }
            }
        }
    }

    /**
     * Single-place search: the same category handling as the loop variant, but the request is
     * always new and final, and an empty category or zero coordinates end with onError.
     */
    private void fetchLocationFunctionsCont(String capName, double latitude, double longitude, String venueName, int functionResponseMatch) {
        List<String> filteredCatIDs = new ArrayList<>();
        List<String> convertedCatIDs = new ArrayList<>();
        fetchLocationFunctionsContDistance = functionResponseMatch > 10 ? 10 : 2; // widen the search distance
        mainHTTPRequest = new MainHTTPRequest(context, chatHistory, new MainHTTPRequest.Callback() {
            @Override
            public void onResult(boolean success, MainCollection locs, ChatHistory newChatHistory) {
                callback.onLocFunctionResponse(originalPrompt, success, venueName, locs.list, newChatHistory, functionResponseMatch);
            }

            @Override
            public void onGetDataFromLocation(List<MainHTTPRequest.Collection> list) {

            }

            @Override
            public void onGetCurrentLocationResult(String venue, String address) {

            }
        });
        // Zero coordinates end the search through onError().
        if (latitude != 0 && longitude != 0) {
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
                return;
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
     * Location-category search at a named place or at the user's position. The position path, mode
     * 1, re-enters here with the place name and userAskNearby set.
     */
    public void fetchLocationFunctions(String category, String location, int functionResponseMatch) {
        category = category != null ? category : "";
        location = location != null && !location.isEmpty() ? location : "current location";

        location = StringHelper.removeTheInFrontOf(StringHelper.uppercaseKeywords(StringHelper.toTitleCase(location)));

        Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctions, category: " + category + ", location: " + location);

        userInputLocationName = location;
        userInputCategoryName = category;
        this.getLocationFuncRespMatch = functionResponseMatch;
        if (StringHelper.containsUserCurrentLocationKeyword(location)) {
            Log.d("SingaporeMapAI", "Gemini, fetchLocationFunctions, detect user current location");
            getLocationMode = 1;
            userAskNearby = true;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                OnGPS();
            } else {
                getLocation();
            }
        } else {
            // Second pass: searches around the stored coordinates without geocoding.
            if (userAskNearby == true) {
                userAskNearby = false;
                if (location.isEmpty()) {
                    fetchLocationFunctionsContFailed(this.getLocationFuncRespMatch);
                } else {
                    fetchLocationFunctionsCont(userInputCategoryName, Double.parseDouble(latitude), Double.parseDouble(longitude), location, this.getLocationFuncRespMatch);
                }
            } else {
                // Geocodes the place; several venues go to the host, one is searched, and none
                // ends in a failed response.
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
                    // Prompt words become keywords only when the prompt mentions neither the
                    // category nor the location; otherwise the location's own words are used.
                    if ( !promptString.toLowerCase().trim().contains(category.toLowerCase().trim()) && !promptString.toLowerCase().trim().contains(location.toLowerCase().trim()) ) {
                        keywords = promptString.split("\\s+|,\\s*|\\s*or\\s*|\\s*and\\s*"); // split by space, comma, "or", and "and"
                    }
                    if (keywords.length < 1) { // if empty
                        keywords = location.trim().split(" ");
                    }
                    locationToCoordinate.get(location, keywords);
                } else {
                    fetchLocationFunctionsContFailed(this.getLocationFuncRespMatch);
                }
            }
        }
    }

    /**
     * Builds a business search query for a category at a place. For the user's position, mode 4,
     * the position is fetched first and the method is re-entered with its name.
     */
    public void fetchFunctions(String category, String location, boolean isRestaurant, int _functionResponseMatch) {
        category = category == null ? "" : category;
        location = location == null || location.isEmpty() ? "current location" : location;
        String isRestaurantName = isRestaurant ? " restaurant" : "";
        location = StringHelper.toTitleCase(location);
        location = StringHelper.uppercaseKeywords(location); // uppercase known keywords in the location name
        location = StringHelper.removeTheInFrontOf(location); // remove "the" in front of the location name

        Log.d("SingaporeMapAI", "Gemini, fetchFunctions, category: " + category + ", isRestaurant: " + isRestaurantName + ", location: " + location + ", functionResponseMatch: " + _functionResponseMatch);

        userInputLocationName = location;
        userInputCategoryName = category;
        userSearchRestaurant = isRestaurantName;
        getLocationFuncRespMatch = _functionResponseMatch;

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
            if (category.length() > 0 && location.length() > 0) {
                // Build the search query from the category and the location
                List<String> uniqueBusinessIDs = new ArrayList<>();
                String categoryList[] = category.split(","); // split the category by comma
                List<String> category_list = new ArrayList<>();
                for(String catName : categoryList) {
                    if (!catName.trim().isEmpty()) {
                        category_list.add(catName.trim());
                    }
                }
                if (category_list.size() > 1) {
                    for (String catName: category_list) {
                        if (catName.trim().length() > 0)
                            uniqueBusinessIDs.addAll(businessCategory.searchCatID(catName.trim().toLowerCase() + userSearchRestaurant, userSearchRestaurant.isEmpty() ? false : true, 3, "")); // join the businessIDs together
                    }
                } else {
                    if (category.trim().length() > 0)
                        uniqueBusinessIDs = businessCategory.searchCatID(category.trim().toLowerCase() + userSearchRestaurant, userSearchRestaurant.isEmpty() ? false : true, 3, "");
                }

                uniqueBusinessIDs = BusinessCategory.removeDuplicates(uniqueBusinessIDs);

                String jsonQuery = "";
                // If the input location does not mention Singapore, then append "Singapore" to the end of the jsonQuery
                String singaporeLabel = location.toLowerCase().contains("singapore") ? "" : " Singapore";
                if (uniqueBusinessIDs.size() > 1) {
                    String businessIDString = String.join(" or ", uniqueBusinessIDs);
                    businessIDString = StringHelper.replaceOrWithCommaExceptLast(businessIDString);
                    jsonQuery = businessIDString + " at " + location + singaporeLabel;
                } else {
                    if (uniqueBusinessIDs.size() == 1) {
                         jsonQuery = uniqueBusinessIDs.get(0) + " at " + location + singaporeLabel;
                    } else {
                        // With no IDs, category 'chicken rice' with isRestaurant gives 'chicken
                        // rice restaurants', then the withPhoneNumberOrWebsite text, then ' at
                        // Bugis Singapore' for location 'Bugis'.
                        jsonQuery = category + ((category.trim().toLowerCase().contains("restaurant") || !isRestaurant) ? "" : " restaurants") + businessCategory.withPhoneNumberOrWebsite(category, category) + " at " + location + singaporeLabel;
                    }
                }
                
                Log.d("SingaporeMapAI", "Gemini, SerpAPIQuery: " + jsonQuery + ", functionResponseMatch: " + _functionResponseMatch);
                // The results come back through setOutput with the same code.
                callback.onFunctionResponse(originalPrompt, jsonQuery, _functionResponseMatch);
            } else {
                Log.d("SingaporeMapAI", "Gemini, Error category or location is empty, functionResponseMatch: " + _functionResponseMatch);
                callback.onFunctionCancelled(false);
            }

        }
        
    }

    /**
     * Sends a direction result to the model as a function response named by the code (6, 13, 14 or
     * 15) and relays the reply. A failure or any other code gives a cancelled future, which
     * reaches onFailure and cancels quietly.
     */
    public void setDirectionsOutput(boolean successful, String originalPrompt, List<JsonObject> originLocationObj, List<String> originVenues, List<JsonObject> destinationLocationObj, List<String> destVenues, String vehicle, ChatHistory chatHistory, int functionResponseMatch) {
        if (successful) {
            Log.d("SingaporeMapAI", "Gemini, setDirectionsOutput, successful: true, functionResponseMatch: " + functionResponseMatch);

            if (originLocationObj.size() == 1 && destinationLocationObj.size() == 1) {
                if (isFinalDirection)
                    isFinalDirection = false;
            }

            // The model receives the origin objects, the destination objects and the vehicle text.
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("starting point", new JsonArray(originLocationObj), "end point", new JsonArray(destinationLocationObj), "vehicle", JsonElementKt.JsonPrimitive(vehicle))));
        } else {
            Log.d("SingaporeMapAI", "Gemini, setDirectionsOutput, successful: false");
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Collections.emptyMap()));
        }

        ListenableFuture<GenerateContentResponse> modelFuture = Futures.transformAsync(handleFunctionCallFutureWithResult,
                new AsyncFunction<JsonObject, GenerateContentResponse>() {
                    @Override
                    public ListenableFuture<GenerateContentResponse> apply(JsonObject input) throws Exception {
                        if (input != null && !input.isEmpty()) {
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
                // The category is reported only for codes other than 6 with a non-empty category.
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
     * Sends the camera image URL to the model under getTrafficCamera, for code 7 only. The model's
     * reply is logged, but the user gets a fixed sentence naming the location.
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
                String defaultMsg = "Here's the traffic camera image at " + StringHelper.uppercaseKeywords(inputLocation);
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
     * cameraNames and each entry must be non-null. Empty strings are skipped.
     */
    public void setTrafficMultiCameraOutput(String originalPrompt, String inputLocation, List<String> cameraNames, int functionResponseMatch) {
        // Empty names are left out of the model's list, while the host still receives the original
        // list.
        List<JsonObject> jsonNameList = new ArrayList<>();
        if (cameraNames.size() > 0) {
            for (String cameraName : cameraNames) {
                if (!cameraName.isEmpty()) {
                    JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(cameraName))); 
                    jsonNameList.add(obj);
                }
            }
        }

        // The wrapper always has a "list" key, so it is never empty. Even with zero names, the
        // model still receives an empty list rather than the request being cancelled.
        handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list", new JsonArray(jsonNameList))));
        
        // Code 7 only; any other code cancels.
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
                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:" + StringHelper.uppercaseKeywords(result.getText()));
                callback.onTrafficMultiCameraOutput(originalPrompt, StringHelper.uppercaseKeywords(result.getText()), inputLocation, cameraNames);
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
     * Sends the geocoding matches to the model as getLocationDetail (5) or
     * getLocationThenDirections (10). The wrapper always has a 'list' key, so the model is asked
     * even with no names.
     */
    public void setLocationMultiVenuesOutput(String originalPrompt, String inputLocation, List<String> venues, int functionResponseMatch) {
        List<JsonObject> jsonList = new ArrayList<>();
        if (venues.size() > 0) {
            for (String venue : venues) {
                if (!venue.isEmpty()) {
                    JsonObject obj = new JsonObject(Map.of("name", JsonElementKt.JsonPrimitive(venue))); 
                    jsonList.add(obj);
                }
            }
        }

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

    /**
     * Host-side receiver of every outcome. Its methods may run on the main thread or on background
     * executors, depending on the step that calls them.
     */
    interface Callback {
        void IamReady();
        void onImmediateOutput(String input, String output);
        void onSearching(boolean isShowing, String transctiptText);
        void onOutput(String input, String output, List<JsonObject> listPOI, boolean askDirection, boolean askDirectionToEach, String getLoationOrigin, ChatHistory chatHistory);
        /**
         * 1 for a non-English prompt, 2 for the daily limit, 11 for an undetermined or failed
         * language check.
         */
        void onAbort(int error);
        void onLocOutput(String input, String output, List<JsonObject> listPOI, boolean askDirection, boolean askDirectionToEach, String getLoationOrigin,
                         ChatHistory chatHistory, int functionResponseMatch);
        void onLocMultiVenuesOutput(String input, String output, String userInputLocationName, List<String> list);
        /**
         * setTrafficCameraOutput passes the image URL in the position named userInputLocationName.
         */
        void onTrafficCameraOutput(String input, String output, String userInputLocationName, ChatHistory chatHistory);

        void onTrafficMultiCameraOutput(String input, String output, String userInputLocationName, List<String> list);


        /**
         * setDirectionsOutput passes the vehicle in the position named getLoationOrigin and the
         * category, or null, in the one named getLoationOriginVenue.
         */
        void onDirectionOutput(String input, String output, List<JsonObject> listJson, List<String> listModes,
                               List<JsonObject> listPOI,
                               List<String> listTransportFare, String getLoationOrigin,
                               String getLoationOriginVenue, ChatHistory chatHistory);

        /**
         * Receives autoNextPrompt with the stored endpoints, findDirectionMode and the found
         * places.
         */
        void onAutoSubmitPrompt(String prompt, String getLocationOrigin, String getLocationDestination, int findDirectionMode,
            List<JsonObject> list);

        /**
         * The second argument is a search query for the host to run; its results return through
         * setOutput.
         */
        void onFunctionResponse(String input, String original, int functionResponseMatch);
        void onLocFunctionResponse(String input, boolean onSuccess, String original, List<JsonObject> listPOI,
                                   ChatHistory chatHistory, int functionResponseMatch);
        void onAfterAskGPS();

        /**
         * true only from the timeout; every other cancellation in this class passes false.
         */
        void onFunctionCancelled(boolean isVisible);
        /**
         * The vehicle text, or insufficientText, travels in the position named
         * getDirectionsOrigin.
         */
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
     * Sends business search results to the model under the function the code names (1 to 4, 11,
     * 12, 14, 15) and relays the reply with the detail list to onOutput. An empty list still forms
     * a non-empty 'list' wrapper, so the model is asked.
     */
    public void setOutput(boolean function, String input, List<JsonObject> listPOIforAI, 
        List<JsonObject> listPOIDetail, ChatHistory chatHistory, int functionResponseMatch) {

        if (function) {
            Log.d("SingaporeMapAI", "Gemini, setOutput, successful: true, functionResponseMatch: "
                + functionResponseMatch);
            handleFunctionCallFutureWithResult = Futures.immediateFuture(new JsonObject(Map.of("list",
                new JsonArray(listPOIforAI))));

            // Then-directions results are shown with directions to each place.
            if (functionResponseMatch == 11 || functionResponseMatch == 12) {
                userAskDirectionToEachlocation = true;
            }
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

                String response = StringHelper.uppercaseKeywords(result.getText());
                // When places were found but the reply says 'sorry', the text is replaced: 'Here
                // is the list:' for several places, empty for one.
                if (listPOIforAI.size() > 0) {
                    if (response != null && response.toLowerCase().contains("sorry")) {
                        if (listPOIforAI.size() > 1) {
                            response = "Here is the list:";
                        } else {
                            response = "";
                        }
                    }
                }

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
     * Sends location search results to the model under the function the code names (5, 6, 8, 9,
     * 10, 13, 61). For most codes the model's reply is replaced by a fixed sentence built from the
     * stored category and place.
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
                if (result.getText() != null && !result.getText().isEmpty()) {
                    response = result.getText();
                }
                // The place name is taken from the venue when none is stored; venue must be
                // non-null here.
                if (userInputLocationName.isEmpty() && !venue.isEmpty()) {
                    userInputLocationName = StringHelper.uppercaseKeywords(venue);
                }

                // Category names are normalised for display: 'Bus Interchange, MRT' becomes 'bus
                // stop, mrt station' before uppercaseKeywords.
                if(!userInputCategoryName.isEmpty()) {

                    if(userInputCategoryName.contains(",")  ) {
                        String categoryNamePairs[] = userInputCategoryName.split(",");
                        List<String> categoryNameModifyPairs = new ArrayList<>();
                        for (String categoryNamePair : categoryNamePairs) {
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
                // Direction-related codes always use the fixed sentence. With category C, three
                // places and place 'Bugis' it reads 'Below is the list of the nearest C to Bugis
                // sort by the nearest:'. The userInputLocationName field itself is overwritten
                // with the prefixed text.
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

                        // With a follow-up prompt pending, the sentence announces the direction
                        // step instead of ending with ':'.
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

                    // For display the origin venue name is preferred over the stored origin text.
                    String getLocationOriginNEW_DISPLAY_ONLY = getLocationOrigin;
                    if (getLocationOriginVenue != null && !getLocationOriginVenue.isEmpty()) {
                        getLocationOriginNEW_DISPLAY_ONLY = getLocationOriginVenue;
                    }

                    callback.onLocOutput(input, response, listPOIforAI, userAskDirection,
                        userAskDirectionToEachlocation, getLocationOriginNEW_DISPLAY_ONLY, chatHistory,
                        functionResponseMatch);

                    // The follow-up is submitted after the list is shown, and only when the list
                    // is not empty.
                    if (listPOIforAI.size() > 0 && !autoNextPrompt.isEmpty()) {
                        callback.onAutoSubmitPrompt(autoNextPrompt, getLocationOrigin, 
                            getLocationDestination, findDirectionMode, listPOIforAI);
                    }
                } else if (functionResponseMatch == 9) {
                    if (listPOIforAI.size() > 0) {
                        response = "Tap the button to view the complete list of bus numbers with their approximate arrival time.";
                    }

                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse onSuccess, result:"
                        + response);
                    callback.onLocOutput(input, response, listPOIforAI, false,
                        false, null, chatHistory, functionResponseMatch);
                } else {
                    // Other codes, such as 5 and 8, keep the model's text and fall back to a fixed
                    // sentence only when it is empty.
                    if (response.isEmpty()) {
                        if (functionResponseMatch == 8) {
                            if (listPOIforAI.size() < 1) {
                                userInputLocationName = !userInputLocationName.isEmpty()
                                    ? " at " + userInputLocationName
                                    : "."; 
                                response = "I could not find any bus stop" 
                                    + userInputLocationName;
                            } else {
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
     * Geocodes a place name through MainHTTPRequest. Several results report their venues, one
     * result reports its coordinates, and none or an unsuccessful request reports failure.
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
         * Replaces the outer mainHTTPRequest with a new request for this lookup; matcher holds the
         * keywords passed for picking results.
         */
        public void get(String inputLocation, String matcher[]) {
            Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, get: " + inputLocation 
                + ", matcher: " + Arrays.toString(matcher));
            this.inputLocation = inputLocation;
            mainHTTPRequest = new MainHTTPRequest(context, new MainHTTPRequest.Callback() {
                @Override
                public void onResult(boolean successful, MainCollection mainCollection, ChatHistory chatHistory) {
                    if (!successful) {
                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onFailed ");
                        LocationToCoordinate.this.callback.onFailed();
                    }
                }
                @Override
                public void onGetCurrentLocationResult(String venue, String address) {
                }

                @Override
                public void onGetDataFromLocation(List<MainHTTPRequest.Collection> list) {
                    if (list.size() > 1) {
                        List <String> venues = new ArrayList<>();
                        for (MainHTTPRequest.Collection collection:list) {
                            // Null venues become empty strings before deduplication.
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
                        // The coordinates arrive as strings and are parsed here; non-numeric text
                        // would throw.
                        LocationToCoordinate.this.callback.onSuccess(Double.parseDouble(collection.latitude),
                            Double.parseDouble(collection.longitude), collection.venue);
                    } else {
                        Log.d("SingaporeMapAI", "Gemini, LocationToCoordinate, onFailed ");
                        LocationToCoordinate.this.callback.onFailed();
                    }
                }
            });

            // 1 is passed when there are no keywords, 200 otherwise.
            if (matcher.length < 1) {
                mainHTTPRequest.getDataFromLocation(inputLocation, matcher, 1, "sg");
            } else {
                mainHTTPRequest.getDataFromLocation(inputLocation, matcher, 200, "sg");
            }
        }

        /**
         * LinkedHashSet keeps the first occurrence of each name in its original order.
         */
        private static List<String> removeDuplicates(List<String> originalList) {
            LinkedHashSet<String> uniqueSet = new LinkedHashSet<>(originalList);
            return new ArrayList<>(uniqueSet);
        }
    }
}
