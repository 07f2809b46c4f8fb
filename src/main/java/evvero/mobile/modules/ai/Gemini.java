package evvero.mobile.modules.ai;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.FirebaseVertexAI;
import com.google.firebase.vertexai.GenerativeModel;
import com.google.firebase.vertexai.java.ChatFutures;
import com.google.firebase.vertexai.java.GenerativeModelFutures;
import com.google.firebase.vertexai.type.FunctionCallingConfig;
import com.google.firebase.vertexai.type.FunctionDeclaration;
import com.google.firebase.vertexai.type.HarmBlockMethod;
import com.google.firebase.vertexai.type.HarmBlockThreshold;
import com.google.firebase.vertexai.type.HarmCategory;
import com.google.firebase.vertexai.type.SafetySetting;
import com.google.firebase.vertexai.type.Tool;
import com.google.firebase.vertexai.type.ToolConfig;
import java.util.ArrayList;
import java.util.List;
import kotlinx.serialization.json.JsonObject;
import evvero.mobile.modules.location.service.CurrentLocationService;

/**
 * Holds one chat session's state and builds five Gemini 1.5 Flash models through Firebase Vertex
 * AI, each with its own set of function declarations. The models stay null until the business
 * categories have loaded.
 */
public class Gemini {
    private static final int REQUEST_LOCATION = 1;
    public boolean isFinalDirection = false;
    public String latitude;
    public String longitude;
    public ListenableFuture<JsonObject> handleFunctionCallFutureWithResult;
    public ListenableFuture<JsonObject> handleFunctionCallFuture;
    public boolean isAskingFromMultiTrafficCamera = false;
    private CurrentLocationService currentLocationService;
    private double fetchLocationFunctionsContDistance = 2;
    private Context context;
    private String promptString;
    private ChatHistory chatHistory;
    private Callback callback;
    private MainHTTPRequest mainHTTPRequest;
    private BusStop busStop;
    private TrafficCamera trafficCamera;
    private LocationCategory locationCategory;
    private BusinessCategory businessCategory;
    private RequestRecorder requestRecorder;
    private int locationOrBusiness = 0;
    private boolean inputProceed;
    private Runnable inputTask;
    private Handler inputHandler;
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
    private boolean isTimeout = false;
    private static final int SET_TIMEOUT = 30 * 1000; // 30s
    private int getLocationMode = 1;
    private int getLocationFuncRespMatch = 0;
    private int findDirectionMode = 0;
    private boolean userAskDirectionToEachlocation;
    private boolean userAskDirection;
    private boolean userAskNearby = false;
    private String getLocationOriginVenue;
    private String getLocationOriginAddress;
    private String getLocationDestinationVenue;
    private String getLocationDestinationAddress;
    private String userInputLocationName;
    private String userInputCategoryName;
    private String userSearchRestaurant;
    private String getLocationOrigin;
    private String getLocationDestination;
    private String getLocationVehicle;
    private String getBusNumber;
    private String getBusStopId;
    private String previousFunctionImmediateOutput;
    private String identityResponse;
    private String autoNextPrompt;

    private GenerativeModelFutures model;
    private String originalPrompt;
    private LocationManager locationManager;
    private GenerativeModel gm1;
    private GenerativeModel gm2;
    private GenerativeModel gm3;
    private GenerativeModel gm4;
    private GenerativeModel gmDirection;

    private ChatFutures chatFutures;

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
        busStop = new BusStop(context, new BusStop.Callback() {
            @Override
            public void onResult(int option) {
                if (busStop.busStopDataList.size() > 0) {
                    Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, nearest bus stop: " + busStop.busStopDataList.get(0).venue);
                    // Option 1 reports bus stops. Every other option value reports bus timings.
                    if (option == 1) {
                        // originalPrompt and getLocationFuncRespMatch are read when the callback
                        // fires, not when it is created, so they carry the values of the request
                        // in progress.
                        callback.onBusStopResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    } else {
                        callback.onBusTimingResponse(originalPrompt, true, busStop.busStopCollection.list, busStop.busStopCollection.chatHistory, getLocationFuncRespMatch);
                    }
                } else {
                    Log.d("SingaporeMapAI", "Gemini, getCurrentLocation, failed to get nearest bus stop.");

                    // With no stop found, an empty list and a false flag are passed instead of the
                    // collection's list, so the receiver never gets stale stops.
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
        requestRecorder = new RequestRecorder(context);
        // Model setup is deferred here, so a freshly built instance cannot answer prompts until
        // setupFinal has run.
        setupCont();
    }

    /**
     * Clears per-request state before a new prompt. getLocationMode goes back to 1, not 0.
     * isFinalDirection, isTimeout, isAskingFromMultiTrafficCamera and originalPrompt are left
     * untouched.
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
        getLocationMode = 1;
        previousFunctionImmediateOutput = "";
        previousPrompt = "";

        locationOrBusiness = 0;
    }

    private String previousPrompt;

    // Polls every second until the business categories are loaded, then builds the models.
    private void setupCont() {
        // Posting to the main looper means setupFinal always runs on the main thread. There is no
        // retry limit, so the check repeats every second for as long as readyToCont stays false.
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

    private void setupFinal() {
        List<String> restaurants = businessCategory.searchCatID("restaurant", 4, "restaurants?");
        List<String> foods1 = businessCategory.searchCatID("food", 3, "");
        List<String> foods2 = businessCategory.searchCatIDEndsWith("foods", 3, "");
        // Merges the "food" matches with names ending in "foods". Any overlap between the two is
        // dropped by removeDuplicates below.
        List<String> foodList = new ArrayList<>(foods1);
        foodList.addAll(foods2);
        List<String> cuisines = businessCategory.searchCatID("cuisine", 3, "");
        // The bounds form five adjacent windows of 74 indices each, 0–74 up to 296–370, so each
        // window feeds its own otherCats string. Location categories use the same width for two
        // windows.
        List<String> otherCategories1 = businessCategory.filterOtherCatList(0, 74);
        List<String> otherCategories2 = businessCategory.filterOtherCatList(74, 148);
        List<String> otherCategories3 = businessCategory.filterOtherCatList(148, 222);
        List<String> otherCategories4 = businessCategory.filterOtherCatList(222, 296);
        List<String> otherCategories5 = businessCategory.filterOtherCatList(296, 370);
        List<String> locations1 = locationCategory.searchCatList(0, 74, businessCategory.catList);
        List<String> locations2 = locationCategory.searchCatList(74, 148, businessCategory.catList);
        // A list needs at least two entries to be used. One match gives the same "" as none, so
        // ["A"] yields "" while ["A", "B", "A"] yields "A, B".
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
        // Must run before the models are built, because the declaration fields it sets are passed
        // straight into the tools below. It runs after every category string has been assigned.
        setFunctionDeclaration();
        // HarmBlockThreshold.NONE turns off blocking for these three categories. Categories not
        // listed keep the service defaults.
        SafetySetting harassmentSafety = new SafetySetting(HarmCategory.HARASSMENT,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        SafetySetting hateSpeechSafety = new SafetySetting(HarmCategory.HATE_SPEECH,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        SafetySetting dangerousSafety = new SafetySetting(HarmCategory.DANGEROUS_CONTENT,
                HarmBlockThreshold.NONE,
                HarmBlockMethod.PROBABILITY);

        FirebaseVertexAI vertexAI = FirebaseVertexAI.getInstance();
        // gm1 answers lookups: restaurant, food, cuisine, other categories, locations, traffic
        // cameras and bus timing. FunctionCallingConfig.auto lets the model return either text or
        // a function call.
        gm1 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getRestaurantDetail, getFoodDetail, getCuisineDetail, getOtherCatsDetail, getLocationDetail, getTrafficCamera, getBusTiming))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        // gm2 only offers the lookup-then-directions functions for restaurants, businesses and
        // locations.
        gm2 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getRestaurantThenDirections, getBusinessThenDirections, getLocationThenDirections))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        // gm3 and gm4 declare the same four direction functions in a different order. Changing one
        // does not change the other.
        gm3 = vertexAI
                .generativeModel("gemini-1.5-flash",
                        /* generationConfig = */ null,
                        List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                        List.of(Tool.functionDeclarations(List.of(getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness, getDirections))),
                        new ToolConfig(FunctionCallingConfig.auto()));
        gm4 = vertexAI.generativeModel("gemini-1.5-flash",
                /* generationConfig = */ null,
                /* safetySettings = */ List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                /* tools = */ List.of(Tool.functionDeclarations(List.of(getDirections, getDirectionToLocations, getDirectionToRestaurants, getDirectionsToBusiness))),
                /* toolConfig = */ new ToolConfig(FunctionCallingConfig.auto()));
        // gmDirection can only call getDirections, which keeps a direction request from being
        // routed to a category lookup.
        gmDirection = vertexAI.generativeModel("gemini-1.5-flash",
                /* generationConfig = */ null,
                /* safetySettings = */ List.of(harassmentSafety, hateSpeechSafety, dangerousSafety),
                /* tools = */ List.of(Tool.functionDeclarations(List.of(getDirections))),
                /* toolConfig = */ new ToolConfig(FunctionCallingConfig.auto()));
        Log.d("SingaporeMapAI", "Gemini, initialize GenerativeModel");
    }
}
