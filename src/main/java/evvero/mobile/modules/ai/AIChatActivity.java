/*
 * Runs a chat screen in which typed or spoken prompts go to a Gemini helper object and its answers
 * appear as views appended to linearLayout inside scrollView. A prompt comes from the submit
 * button, the speech recognizer or onAutoSubmitPrompt. It passes the onSubmitPrompt gate in
 * beforeAfterSubmitPrompt(0) and is handed to gemini.setPrompt. Gemini answers through
 * Gemini.Callback: some callbacks feed data back into gemini setters or SerpApi, others post a
 * deploy method that builds views through BuildLayout, ends the cycle with
 * beforeAfterSubmitPrompt(1) and appends a ChatHistory.history record. onResume rebuilds stored
 * history first, then opens type or talk mode once Gemini reports ready.
 */
package evvero.mobile.modules.ai;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.sd.SDBlackboard;

/**
 * Holds the state shared by the Gemini and BuildLayout callbacks, the deploy methods and the
 * speech session. Callbacks that build views post their work to linearLayout, while callbacks that
 * only record flags assign fields directly, so a flag is in place before the posted deploy method
 * reads it.
 */
public class AIChatActivity extends SDActivity {

    public static final long MAX_CHAT_HISTORY_HOUR = 72;

    /**
     * Passed unchanged as the second argument of the ChatHistory constructor in onCreate.
     */
    private static final boolean FORCE_REMOVE_HISTORY = false;
    /**
     * Ten seconds (10 × 1000 ms). stopListeningRunnable is scheduled this long after the
     * recognizer becomes ready and again after speech ends. If it fires before results arrive,
     * listening is stopped and the overlay closed.
     */
    private static final int DELAY_MILLIS = 10 * 1000;
    /**
     * Forwarded as the last argument of google_map_sg_search in serpApiPreSearch.
     */
    private static final boolean SERPAPI_DEBUG_MODE = false;

    private String latitude;
    private String longitude;
    /**
     * These three statics are written in every onCreate, so all instances share one slot each and
     * the most recent launch overwrites earlier values.
     */
    public static String latitudeEntry;
    public static String longitudeEntry;
    public static String countryCodeEntry;
    /**
     * Set just before deployDirectionOutput runs from onDirectionOutput and cleared at the end of
     * beforeAfterSubmitPrompt. While it is true, a further posted direction output is skipped.
     */
    private boolean deploying = false;
    /**
     * Set by BuildLayout's onAskingFromMultiLocations callback, then read and cleared in onRepeat,
     * where it decides whether a directions or traffic-camera repeat sets a flag on gemini first.
     */
    private boolean isFromAskingMultiLocations = false;
    /**
     * These three values arrive with onOutput and onLocOutput or are restored from each replayed
     * history item. deployOutput and deployLocationOutput pass them to every row they build and
     * store them in the new history record.
     */
    private boolean userAskDirectionToEachlocation = false;
    private boolean userAskDirection = false;
    private String getLocationOrigin;
    private String countryCode;
    /**
     * mode is the launch mode from the intent and defaults to "type". currentMode follows the
     * prompt text through the text watcher and decides what the submit button does.
     */
    private String mode;
    private String currentMode;
    /**
     * Set to 1 when typed text is submitted and 2 when a speech result is submitted. onAbort uses
     * it to word its messages, for example "repeat it" for speech and "retype" for typing.
     */
    private int inputMode = 0; //0: not define, 1: type, 2: talk
    private EditText prompt;
    private ImageButton submit;
    private TextView textViewSearchingProgress;
    private RelativeLayout progressBarLayout;
    private RelativeLayout MenuBar;
    private ImageButton BackButtonWhite;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private ChatHistory chatHistory;
    private Gemini gemini;
    private SerpApi serpApi;
    private BuildLayout buildLayout;
    private InputMethodManager imm;
    /**
     * Stays false until Gemini calls IamReady. openTypeMode and openTalkMode re-check it every
     * second and do nothing else until it turns true.
     */
    private boolean geminiIsReady;
    /**
     * One-shot flag set by onAfterAskGPS. The next onResume clears it, calls gemini.getLocation
     * and returns before any mode is opened.
     */
    private boolean afterAskGPS = false;
    /**
     * One-shot flag set by BuildLayout's onCall. The next onResume clears it and returns right
     * after replaying history.
     */
    private boolean afterReturnFromCall = false;
    /**
     * True from beforeAfterSubmitPrompt(0) until the delayed runnable queued by
     * beforeAfterSubmitPrompt(1) runs. While true, submitPrompt refuses new prompts and
     * submitPromptAsync keeps waiting.
     */
    private boolean onSubmitPrompt = false;
    /**
     * True only while deployChatHistory rebuilds views. It lets the deploy methods' end-of-cycle
     * calls leave an in-flight prompt untouched.
     */
    private boolean replayingHistory = false;
    /**
     * Rebuilt on every single origin and destination direction output and passed to BuildLayout
     * for the direction view and the history record.
     */
    private LocationBusinessServiceOutput startItem;
    private LocationBusinessServiceOutput endItem;
    /**
     * Holds the prompt queued by onAutoSubmitPrompt until submitPromptAsync can send it.
     * submitPrompt resets it to an empty string.
     */
    private String autoPromptText;
    /**
     * Copied from onDirectionOutput and handed to buildLayout before a choice list of origins or
     * destinations is built.
     */
    public String toSpecificCategory;

    // Mic
    private ConstraintLayout listening_layout;
    /**
     * True from onReadyForSpeech until closeListeningMode. displayPartialResult shows text only
     * while it is set.
     */
    private boolean IS_LISTENING = false;
    /**
     * Reuses PermissionManager.PERMISSION_REQUEST as the request code, so the microphone answer
     * reaches onRequestPermissionsResult with the code
     * PermissionManager.onRequestPermissionsResult is given.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = PermissionManager.PERMISSION_REQUEST;
    private SpeechRecognizer speechRecognizer;
    private Intent intentRecog;
    private TextView listeningStatus;
    private Button abortButton;
    /**
     * handler and stopListeningRunnable are created anew for every recognizer session in
     * initializeSpeechRecognizer. closeListeningMode uses them to cancel a pending stop.
     */
    private Handler handler;
    private Runnable stopListeningRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opt out of edge-to-edge enforcement
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        // The style is applied to the theme before super.onCreate and setContentView, so the views
        // inflated from the layout pick it up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_chat);
        Intent intent = getIntent();
        // Falls back to the current location in SDBlackboard when the intent carries no
        // coordinates. Both callers pass them as text.
        double latitude = intent.hasExtra("latitude") ? Double.parseDouble(intent.getStringExtra("latitude")) : SDBlackboard.currentLatitude;
        // An extra that is present but not numeric makes Double.parseDouble throw
        // NumberFormatException here. A missing extra falls back to SDBlackboard.
        double longitude = intent.hasExtra("longitude") ? Double.parseDouble(intent.getStringExtra("longitude")) : SDBlackboard.currentLongitude;
        // Coordinates are kept as text from here on, for example 1.3521 becomes "1.3521"; Gemini
        // and the static entry fields receive these strings.
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
        latitudeEntry = this.latitude;
        longitudeEntry = this.longitude;
        this.countryCode = intent.getStringExtra("countryCode");
        this.countryCodeEntry = this.countryCode;
        this.mode = intent.getStringExtra("mode");
        // A null or empty mode becomes "type", so currentMode starts non-null and the trim and
        // equalsIgnoreCase calls on it are safe from the first click.
        if (this.mode == null || this.mode.isEmpty()) this.mode = "type";
        this.currentMode = this.mode;
        Log.d("SingaporeMapAI", "AIChatActivity, onCreate, intent data -> latitude: " + this.latitude + ", longitude: " + this.longitude + ", mode: "+ this.mode);
        this.MenuBar = this.findViewById(R.id.MenuBar);

        // Handle back button
        this.BackButtonWhite = this.findViewById(R.id.BackButtonWhite);

        this.scrollView = this.findViewById(R.id.scrollView);
        this.linearLayout = this.findViewById(R.id.linearLayout);
        this.prompt = this.findViewById(R.id.prompt);
        this.submit = this.findViewById(R.id.submit);

        // Listening
        this.listening_layout = this.findViewById(R.id.listening_layout);
        this.listeningStatus = this.findViewById(R.id.listeningStatus);
        this.abortButton = this.findViewById(R.id.abortButton);

        // Searching
        this.progressBarLayout = this.findViewById(R.id.progressBarLayout);
        // The progress bar stays visible until Gemini calls IamReady, which hides it.
        this.progressBarLayout.setVisibility(View.VISIBLE);

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is ignored while the listening overlay is visible. This check also applies
                // when onBackPressed calls performClick on this button.
                if (AIChatActivity.this.listening_layout.getVisibility() == View.VISIBLE) return;
                // Leaving always opens MapActivity with from_splash_screen set to true and
                // finishes this screen, rather than returning to whichever screen started it.
                Intent intent = new Intent(AIChatActivity.this, MapActivity.class);
                intent.putExtra("from_splash_screen", true);
                AIChatActivity.this.finish();
                startActivity(intent);
            }
        });

        abortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recognizer is cancelled first. closeListeningMode(true) then destroys it and
                // removes any pending stop timer, so the timer cannot close the overlay a second
                // time.
                if(speechRecognizer != null) {
                    speechRecognizer.cancel();
                }
                closeListeningMode(true);
            }
        });

        // 1. Focus on prompt, prompt is editable
        // 2. Click the button, is editable -> submit prompt

        this.prompt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // The manager is kept in imm, which cleanUpAfterSubmitPrompt needs to hide the
                    // keyboard. If neither this listener nor openTypeMode has run yet, imm is null
                    // and hiding is skipped.
                    imm = (InputMethodManager) AIChatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(prompt, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        // All three callbacks apply one rule: non-empty text sets tag 1, the send icon and type
        // mode; empty text sets tag 2, the mic icon and talk mode. beforeTextChanged sees the old
        // text, so afterTextChanged settles the final state. Deleting the last letter of "a" first
        // marks type, then talk.
        this.prompt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after){
                String value = text.toString();
                if(value.length() > 0){
                    submit.setTag(1);
                    submit.setImageResource(R.drawable.ic_arrow_upward_36);
                    currentMode = "type";
                }else {
                    submit.setTag(2);
                    submit.setImageResource(R.drawable.ic_mic_vector_36);
                    currentMode = "talk";
                }
            }
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String value = text.toString();
                if(value.length() > 0){
                    submit.setTag(1);
                    submit.setImageResource(R.drawable.ic_arrow_upward_36);
                    currentMode = "type";
                }else {
                    submit.setTag(2);
                    submit.setImageResource(R.drawable.ic_mic_vector_36);
                    currentMode = "talk";
                }
            }
            public void afterTextChanged(Editable editable){
                String value = editable.toString();
                if(value.length() > 0){
                    submit.setTag(1);
                    submit.setImageResource(R.drawable.ic_arrow_upward_36);
                    currentMode = "type";
                }else {
                    submit.setTag(2);
                    submit.setImageResource(R.drawable.ic_mic_vector_36);
                    currentMode = "talk";
                }
            }
        });
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AIChatActivity.this.listening_layout.getVisibility() == View.VISIBLE) return;
                // Either a talk currentMode or tag 2 opens talk mode. The tag is an int set in
                // onResume or the watcher; it is never left unset once the button is enabled.
                if (currentMode.trim().equalsIgnoreCase("talk") || (int) submit.getTag() == 2) {
                    openTalkMode();
                }else {
                    // Whitespace-only text counts as empty here, so it is not sent.
                    if (prompt.getText().toString().trim().length() > 0) {
                        AIChatActivity.this.inputMode = 1;
                        AIChatActivity.this.submitPrompt(prompt.getText().toString());
                        // Once submitPrompt empties the field, the watcher has switched
                        // currentMode to talk and the tag to 2. This puts currentMode back to type
                        // while the button still shows the mic.
                        AIChatActivity.this.currentMode = "type";
                    } else {
                        // In type mode with empty or blank text, the button only reopens type mode.
                        AIChatActivity.this.openTypeMode();
                    }
                }
            }
        });

        // Created before Gemini because Gemini and every deploy method write into this same
        // history object.
        this.chatHistory = new ChatHistory(this, FORCE_REMOVE_HISTORY);
        this.geminiIsReady = false;
        // Gemini gets the coordinate strings and the shared history. Its callbacks either hand
        // results back to a gemini setter or schedule a deploy method on linearLayout's queue.
        this.gemini = new Gemini(this, this.latitude, this.longitude, this.chatHistory, new Gemini.Callback() {
            @Override
            public void IamReady() {
                AIChatActivity.this.progressBarLayout.setVisibility(View.GONE);
                geminiIsReady = true;
            }
            @Override
            public void onFunctionResponse(String originalPrompt, String functionString, int functionResponseMatch) {
                // Search answers go through serpApiPreSearch, whose SerpApi result is passed back
                // to gemini.setOutput with the same functionResponseMatch.
                serpApiPreSearch(originalPrompt, functionString, functionResponseMatch);
            }
            @Override
            public void onLocFunctionResponse(String originalPrompt, boolean isImmediate, String functionString, List<JsonObject> listPOIDetail, ChatHistory chatHistory, int functionResponseMatch) {
                // The location, multi-venue, direction and traffic callbacks return their data
                // unchanged to the matching gemini setter.
                gemini.setLocationOutput(isImmediate, originalPrompt, functionString, listPOIDetail, chatHistory, functionResponseMatch);
            }
            @Override
            public void onLocFunctionMultiVenuesResponse(String originalPrompt, String functionString, List<String> venues, int functionResponseMatch) {
                gemini.setLocationMultiVenuesOutput(originalPrompt, functionString, venues, functionResponseMatch);
            }
            @Override
            public void onDirectionFunctionResponse(String originalPrompt, boolean isImmediate, List<JsonObject> listOrigins, List<String> originVenues, List<JsonObject> listDestinations, List<String> destinationVenues, String vehicle, ChatHistory chatHistory, int functionResponseMatch) {
                gemini.setDirectionsOutput(isImmediate, originalPrompt, listOrigins, originVenues, listDestinations, destinationVenues, vehicle, chatHistory, functionResponseMatch);
            }
            @Override
            public void onTrafficMultiCameraResponse(String originalPrompt, String functionString, List<String> locations, int functionResponseMatch) {
                gemini.setTrafficMultiCameraOutput(originalPrompt, functionString, locations, functionResponseMatch);
            }
            @Override
            public void onTrafficCameraResponse(String originalPrompt, String functionString, String image_id, int functionResponseMatch) {
                gemini.setTrafficCameraOutput(originalPrompt, functionString, image_id, functionResponseMatch);
            }
            @Override
            public void onBusStopResponse(String originalPrompt, boolean isImmediate, List<JsonObject> listPOIDetail, ChatHistory chatHistory, int functionResponseMatch) {
                // Bus stop and bus timing answers both go to setLocationOutput with an empty
                // function string. onLocOutput later tells them apart by functionResponseMatch 8
                // or 9.
                gemini.setLocationOutput(isImmediate, originalPrompt, "", listPOIDetail, chatHistory, functionResponseMatch);
            }
            @Override
            public void onBusTimingResponse(String originalPrompt, boolean isImmediate, List<JsonObject> listPOIDetail, ChatHistory chatHistory, int functionResponseMatch) {
                gemini.setLocationOutput(isImmediate, originalPrompt, "", listPOIDetail, chatHistory, functionResponseMatch);
            }
            @Override
            public void onOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin, ChatHistory chatHistory) {
                // The three flags are stored before posting, so the deploy method that runs later
                // builds its rows and history record with these values.
                AIChatActivity.this.userAskDirection = userAskDirection;
                AIChatActivity.this.userAskDirectionToEachlocation = userAskDirectionToEachlocation;
                AIChatActivity.this.getLocationOrigin = getLocationOrigin;
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        deployOutput(originalPrompt, functionString, listPOIDetail, chatHistory);
                    }
                });
            }
            @Override
            public void onLocOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, boolean userAskDirection, boolean userAskDirectionToEachlocation, String getLocationOrigin, ChatHistory chatHistory, int functionResponseMatch) {
                AIChatActivity.this.userAskDirection = userAskDirection;
                AIChatActivity.this.userAskDirectionToEachlocation = userAskDirectionToEachlocation;
                AIChatActivity.this.getLocationOrigin = getLocationOrigin;
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        // functionResponseMatch 9 selects bus timing rows, 8 selects bus stop
                        // rows, and any other value selects plain location rows.
                        if(functionResponseMatch == 9){
                            deployBusTimingOutput(originalPrompt, functionString, listPOIDetail, chatHistory);
                        } else if(functionResponseMatch == 8){
                            deployBusStopOutput(originalPrompt, functionString, listPOIDetail, chatHistory);
                        } else {
                            deployLocationOutput(originalPrompt, functionString, listPOIDetail, chatHistory);
                        }
                    }
                });
            }
            @Override
            public void onLocMultiVenuesOutput(String originalPrompt, String functionString, String term, List<String> venues) {
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        deployLocationMultiVenuesOutput(originalPrompt, functionString, term, venues);
                    }
                });
            }
            @Override
            public void onDirectionOutput(String originalPrompt, String functionString, List<JsonObject> listOrigins, List<String> originVenues, List<JsonObject> listDestinations, List<String> destinationVenues, String vehicle, String toSpecificCategory, ChatHistory chatHistory) {
                AIChatActivity.this.toSpecificCategory = toSpecificCategory;
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        // deployDirectionOutput calls beforeAfterSubmitPrompt(1) on both of its
                        // branches, and that call resets deploying to false.
                        if(!deploying) {
                            deploying = true;
                            deployDirectionOutput(originalPrompt, functionString, listOrigins, originVenues, listDestinations, destinationVenues, vehicle, chatHistory);
                        }
                    }
                });
            }
            @Override
            public void onTrafficMultiCameraOutput(String originalPrompt, String functionString, String term, List<String> locations) {
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        deployTrafficMultiCameraOutput(originalPrompt, functionString, term, locations);
                    }
                });
            }
            @Override
            public void onTrafficCameraOutput(String originalPrompt, String functionString, String image_id, ChatHistory chatHistory) {
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        deployTrafficCameraOutput(originalPrompt, functionString, image_id, chatHistory);
                    }
                });
            }
            @Override
            public void onImmediateOutput(String originalPrompt, String functionString) {
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        deployOutput(originalPrompt, functionString, new ArrayList<>(), AIChatActivity.this.chatHistory);
                    }
                });
            }
            @Override
            public void onFunctionCancelled(boolean isTimeOut) {
                AIChatActivity.this.linearLayout.post(new Runnable() {
                    public void run() {
                        if(!isTimeOut) {
                            // Both messages are deployed with a null prompt and null history, so
                            // they appear in the chat but are never recorded or replayed.
                            deployOutput(null, "I am unable to process your request. <br>I can help you find places, route directions, traffic cameras, bus stops, MRT stations, or any other locations in Singapore. All requests other than those mentioned will be ignored and cannot be processed. <br>I apologize for the inconvenience.", new ArrayList<>(), null);
                        }else{
                            deployOutput(null, "I am unable to process your request or my system is too busy and caused a request timeout. <br>I can help you find places, route directions, traffic cameras, bus stops, MRT stations, or any other locations in Singapore. All requests other than those mentioned will be ignored and cannot be processed. <br>I apologize for the inconveniences, please try again within few seconds or tap here to reload ", new ArrayList<>(), null);
                        }
                    }
                });
            }

            @Override
            public void onAbort(int from) {
                // Every abort waits 2000 ms before acting. from 1 gives the English-only message,
                // 11 the unclear-input message, 2 the daily-limit message, and any other value
                // only ends the cycle with beforeAfterSubmitPrompt(1).
                AIChatActivity.this.linearLayout.postDelayed(new Runnable() {
                    public void run() {
                        if (from == 1) {
                            deployOutput(null, "Currently I can only accept English language to understand your requests optimally and to avoid misunderstandings. <br>Could you please " + (inputMode == 2 ? "repeat it" : "retype") + " in English? I apologize for the inconvenience and thank you for your understanding.", new ArrayList<>(), null);
                        } else if (from == 11) {
                            deployOutput(null, (inputMode == 2 ? "It seems that I cannot clearly hear what you are saying. " : "It seems like that might be a typo or some random characters. ") + "Could you please clarify or provide more details on what you need help with? I'm here to assist you!", new ArrayList<>(), null);
                        } else if (from == 2) {
                            deployOutput(null, "Currently, my version has a daily request limit, and you have reached this limit. You may ask me again tomorrow. <br>You can continue using our map features as usual. <br>I apologize for the inconvenience and thank you for your understanding. Tap here to continue ", new ArrayList<>(), null);
                        } else {
                            beforeAfterSubmitPrompt(1);
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAfterAskGPS() {
                // The next onResume sees this flag and asks Gemini for the location instead of
                // opening a mode.
                AIChatActivity.this.afterAskGPS = true;
            }

            @Override
            public void onAutoSubmitPrompt(String autoPromptText, String first_venue, String second_venue, int term, List<JsonObject> listPOIDetail) {
                // Rebuild a directions prompt with the matched venue name and travel mode
                if(autoPromptText.startsWith("Find directions")){
                    // The lookahead makes the split happen only at the last whole word "by". "Find
                    // directions from A by the sea to B by bus" gives part1 "Find directions from
                    // A by the sea to B" and part2 "bus". Without any "by", part1 is the whole
                    // text and part2 is empty.
                    String[] temp1 = autoPromptText.split("\\bby\\b(?!.*\\bby\\b)", 2);
                    boolean hasBy = temp1.length > 1;
                    String part1 = hasBy ? temp1[0].trim() : autoPromptText;
                    String part2 = hasBy ? temp1[1].trim() : "";
                    // Starts as "driving" when the travel part mentions driving or car, otherwise
                    // empty. A matched taxi, bus or MRT name below puts its mode in front, for
                    // example "taxi or driving".
                    String vehicle = part2.toLowerCase().contains("driving") || part2.toLowerCase().contains("car") ? "driving" : "";
                    // Only the first matched place is used to rename the venue.
                    JsonObject obj = listPOIDetail.get(0);
                    String name = "";
                    try{
                        // A missing or non-primitive name throws inside this try and leaves name
                        // empty, which sends control to the else branch that keeps the typed
                        // travel mode.
                        name = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(obj.get("name")));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A taxi place is used only when the prompt named no mode or named taxi. The
                    // venue selected by term (first_venue for 1, second_venue otherwise) is
                    // replaced as a whole word by the place name. Pattern.quote and
                    // Matcher.quoteReplacement keep dots or dollar signs in names literal. "Find
                    // directions from home to Orchard by taxi", term 2, venue "Orchard", name
                    // "Orchard Taxi Stand" becomes "Find directions from home to Orchard Taxi
                    // Stand by taxi".
                    if(name != null && !name.isEmpty()){
                        if(name.trim().toLowerCase().contains("taxi") && (part2.isEmpty() || part2.toLowerCase().contains("taxi"))){
                            vehicle = !vehicle.isEmpty() ? "taxi or " + vehicle : "taxi";
                            if(term == 1){
                                part1 = part1.replaceAll("\\b" + Pattern.quote(first_venue) + "\\b", Matcher.quoteReplacement(name));
                            }else{
                                part1 = part1.replaceAll("\\b" + Pattern.quote(second_venue) + "\\b", Matcher.quoteReplacement(name));
                            }
                        }else if(name.trim().toLowerCase().contains("bus") && (part2.isEmpty() || part2.toLowerCase().contains("bus"))){
                            vehicle = !vehicle.isEmpty() ? "bus or " + vehicle : "bus";
                            if(term == 1){
                                part1 = part1.replaceAll("\\b" + Pattern.quote(first_venue) + "\\b", Matcher.quoteReplacement(name));
                            }else{
                                part1 = part1.replaceAll("\\b" + Pattern.quote(second_venue) + "\\b", Matcher.quoteReplacement(name));
                            }
                        }else if((name.trim().toLowerCase().contains("entrance") || name.trim().toLowerCase().contains("exit") || name.trim().toLowerCase().contains("mrt")) && (part2.isEmpty() || part2.toLowerCase().contains("mrt"))){
                            vehicle = !vehicle.isEmpty() ? "MRT or " + vehicle : "MRT";
                            if(term == 1){
                                part1 = part1.replaceAll("\\b" + Pattern.quote(first_venue) + "\\b", Matcher.quoteReplacement(name));
                            }else{
                                part1 = part1.replaceAll("\\b" + Pattern.quote(second_venue) + "\\b", Matcher.quoteReplacement(name));
                            }
                        }
                    }else{
                        // Without a usable place name, the travel words after the last "by" are
                        // kept as typed.
                        vehicle = part2.trim();
                    }
                    autoPromptText = part1 + " by " + vehicle;
                }
                AIChatActivity.this.autoPromptText = autoPromptText;
                // The rebuilt text waits in autoPromptText until no prompt is in flight.
                submitPromptAsync();
            }
            @Override
            public void onSearching(boolean searching, String notification) {
                // At most one progress line is meant to be shown: it is added only when none
                // exists and searching starts, and removed only when one exists and searching
                // stops. Both changes happen inside posted runnables.
                if(textViewSearchingProgress == null && searching) {
                    AIChatActivity.this.linearLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            textViewSearchingProgress = buildLayout.buildTextViewSearchingProgress(notification);
                            linearLayout.addView(textViewSearchingProgress);
                            Log.d("SingaporeMapAI", "AIChatActivity, onSearching, add textViewSearchingProgress");
                        }
                    });
                }else if(textViewSearchingProgress != null && !searching) {
                    AIChatActivity.this.linearLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.removeView(textViewSearchingProgress);
                            textViewSearchingProgress = null;
                            Log.d("SingaporeMapAI", "AIChatActivity, onSearching, remove textViewSearchingProgress");
                        }
                    });
                }
            }
        });
        // BuildLayout reports taps on generated views: a tapped choice is resubmitted through
        // onRepeat, and taps that start a call set afterReturnFromCall.
        this.buildLayout = new BuildLayout(this, new BuildLayout.Callback() {
            @Override
            public void onRepeat(String prompt) {
                // Only a directions or traffic-camera prompt that comes from a multi-location
                // choice sets its gemini flag. isFromAskingMultiLocations is cleared in either
                // case before the prompt is submitted.
                if(prompt.startsWith("Find directions") && isFromAskingMultiLocations) {
                    gemini.isFinalDirection = true;
                }else if(prompt.startsWith("Traffic camera") && isFromAskingMultiLocations) {
                    gemini.isAskingFromMultiTrafficCamera = true;
                }
                AIChatActivity.this.isFromAskingMultiLocations = false;
                AIChatActivity.this.submitPrompt(prompt);
            }
            @Override
            public void onAskingFromMultiLocations() {
                AIChatActivity.this.isFromAskingMultiLocations = true;
            }
            @Override
            public void onCall() {
                // Makes the next onResume return right after replaying history, without reopening
                // a mode.
                AIChatActivity.this.afterReturnFromCall = true;
            }
        });
    }

    /**
     * Re-checks every 1000 ms and submits autoPromptText only once no prompt is in flight. It
     * keeps rescheduling itself for as long as onSubmitPrompt stays true.
     */
    private void submitPromptAsync(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!onSubmitPrompt){
                    Log.d("SingaporeMapAI", "Gemini, onSubmitPrompt is false, can continue to submit prompt");
                    submitPrompt(autoPromptText);
                }else{
                    submitPromptAsync();
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // System back runs the same handler as the on-screen back button, including its
        // listening-overlay check and the jump to MapActivity.
        this.BackButtonWhite.performClick();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Every resume starts with input disabled and the mic icon with tag 2. openTypeMode,
        // closeListeningMode or the end of a prompt cycle enables it again.
        this.prompt.setHint("Loading, please wait");
        this.prompt.setEnabled(false);
        this.submit.setTag(2);
        this.submit.setImageResource(R.drawable.ic_mic_vector_36);
        this.submit.setEnabled(false);

        // (1) Show chat history
        deployChatHistory();

        // (2) After asking GPS permission
        if(this.afterAskGPS){
            Log.d("SingaporeMapAI", "AIChatActivity, onResume, afterAskGPS");
            this.afterAskGPS = false;
            this.gemini.getLocation();
            return;
        }

        // (3) After return from call
        if(this.afterReturnFromCall){
            Log.d("SingaporeMapAI", "AIChatActivity, onResume, afterReturnFromCall");
            this.afterReturnFromCall = false;
            return;
        }

        // (4) Scroll to bottom, then openTypeMode / openTalkMode
        if(this.scrollView != null) {
            // The scroll waits for the next layout pass, since the replayed views have no height
            // before that. The listener removes itself, so it scrolls only once.
            this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AIChatActivity.this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        // A talk currentMode reopens the microphone on resume. Any other value, including "type",
        // opens the keyboard.
        if(this.currentMode == null && this.mode != null) this.currentMode = this.mode;
        if(this.currentMode != null && this.currentMode.trim().equalsIgnoreCase("talk")){
            openTalkMode();
            return;
        }
        openTypeMode();
    }

    /**
     * Re-checks geminiIsReady every 1000 ms until it is true, then enables input, focuses the
     * prompt and shows the keyboard. The first check always waits one second.
     */
    private void openTypeMode(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(geminiIsReady) {
                    AIChatActivity.this.prompt.setHint("Type here");
                    AIChatActivity.this.prompt.setEnabled(true);
                    AIChatActivity.this.submit.setEnabled(true);
                    prompt.requestFocus();
                    imm = (InputMethodManager) AIChatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(prompt, InputMethodManager.SHOW_IMPLICIT);
                    }
                    Log.d("SingaporeMapAI", "AIChatActivity, onResume, openTypeMode");
                }else{
                    openTypeMode();
                }
            }
        }, 1000);
    }

    /**
     * Returns at once when a prompt is already in flight, leaving the typed text in place.
     */
    private void submitPrompt(String prompt){
        if(!beforeAfterSubmitPrompt(0)) return;

        // Cleared here so a pending submitPromptAsync does not send the same automatic prompt
        // again.
        this.autoPromptText = "";
        // Trimmed, lower-cased, and each LF or CRLF turned into a space: "  Find Cafe\r\nNear Me "
        // becomes "find cafe near me". Gemini receives both this and the text as entered.
        String prompt_formatted = prompt.trim().toLowerCase().replaceAll("\\r?\\n", " ");

        // Special dial
        boolean forceClearHistory = false;
        // This exact formatted text is not sent. It clears all stored history, rebuilds the
        // now-empty list and ends the cycle straight away.
        if(prompt_formatted.equals("*97345#")) forceClearHistory = true;
        if(forceClearHistory) {
            chatHistory.clearAllHistory();
            deployChatHistory();
            cleanUpAfterSubmitPrompt();
            beforeAfterSubmitPrompt(1);
            return;
        }

        // (1) Build prompt UI
        TextView textViewPrompt = buildLayout.buildTextViewPrompt(prompt);
        // The bubble shows the prompt as entered, not the formatted copy, and is added before the
        // field is cleared.
        this.linearLayout.addView(textViewPrompt);

        // (2) Clean up after submit prompt
        cleanUpAfterSubmitPrompt();

        // (3) Send the original and the formatted prompt to Gemini
        gemini.setPrompt(prompt, prompt_formatted);
    }

    /**
     * Brackets one prompt cycle. With from 0 it starts the cycle: it returns false if a prompt is
     * already in flight, otherwise marks one as in flight and shows the progress bar. With any
     * other value it ends the cycle, unless a history replay runs while a prompt is in flight: it
     * scrolls, then re-enables input one second later. Both paths reset deploying.
     */
    private boolean beforeAfterSubmitPrompt(int from){
        // deployChatHistory calls deploy methods that end a cycle. While a prompt is in flight,
        // this return keeps onSubmitPrompt, the progress bar and deploying as they are.
        if(from != 0 && this.replayingHistory && this.onSubmitPrompt) return true;
        if(from == 0) {
            // A second start while one prompt is in flight is refused; the caller must then stop.
            if (this.onSubmitPrompt) return false;
            this.onSubmitPrompt = true;
            this.progressBarLayout.setVisibility(View.VISIBLE);
        }else{
            // Scroll down by a quarter of the scrollView height
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The scroll waits for the next layout pass and moves a quarter of the visible
                    // height: with a height of 1600 px the list moves down by 400 px.
                    int quarterHeight = scrollView.getHeight()/4;
                    scrollView.scrollBy(0, quarterHeight);
                    Log.d("SingaporeMapAI", "AIChatActivity, beforeAfterSubmitPrompt, scrollView scrollBy " + quarterHeight);
                }
            });
            // onSubmitPrompt is cleared only in this runnable, so for one second after a result
            // new submissions are still refused and submitPromptAsync keeps waiting.
            this.prompt.postDelayed(new Runnable() {
                public void run() {
                    onSubmitPrompt = false;
                    AIChatActivity.this.prompt.setHint("Type here");
                    AIChatActivity.this.prompt.setEnabled(true);
                    AIChatActivity.this.submit.setEnabled(true);
                    AIChatActivity.this.progressBarLayout.setVisibility(View.GONE);
                    Log.d("SingaporeMapAI", "AIChatActivity, beforeAfterSubmitPrompt, progressBarLayout GONE");
                }
            }, 1000);
        }
        this.deploying = false;
        return true;
    }

    private void cleanUpAfterSubmitPrompt(){
        // Emptying the field fires the text watcher, which switches the button to the mic icon and
        // tag 2.
        this.prompt.setText("");
        this.prompt.clearFocus();
        this.prompt.setEnabled(false);
        this.submit.setEnabled(false);
        // Hide the soft keyboard
        View view = this.getCurrentFocus();
        // If no view holds focus after clearFocus, or imm was never obtained, the keyboard is not
        // hidden here.
        if(imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Posted so the scroll happens after the prompt bubble just added has been laid out.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void deployChatHistory(){
        Log.d("SingaporeMapAI", "AIChatActivity, onResume, deployChatHistory");
        // Clean up before
        linearLayout.removeAllViews();
        // Records with an empty prompt are skipped. Each remaining record picks one kind of output
        // in this order: immediate text, traffic camera, businesses, locations, then directions.
        // Deploy methods get a null history here, so replaying never appends new records.
        this.replayingHistory = true;
        if(chatHistory.historyList.size() > 0){
            for (ChatHistory.history item : chatHistory.historyList){
                if(item.userPrompt == null || item.userPrompt.isEmpty()) continue;
                // (1) Date label, if any
                TextView date = buildLayout.buildTextViewDate(item.timestamp);
                // The builder may return no date label for a record; then none is added.
                if(date != null) {
                    linearLayout.addView(date);
                }
                if(item.isImmediatePrompt) {
                    // (2) Re-build the prompt
                    TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                    linearLayout.addView(textViewPrompt);
                    // (3) Re-build to show output, gemini function response
                    deployImmediateResult(item.functionString);
                }else{
                    // Copies are taken so the clear() calls below empty only these copies, not the
                    // lists stored in the record.
                    List<ChatHistory.location> locations = item.locationList == null ? null : new ArrayList<ChatHistory.location>(item.locationList);
                    List<ChatHistory.business> businesses = item.businessesList == null ? null : new ArrayList<ChatHistory.business>(item.businessesList);
                    ChatHistory.direction direction = item.direction;
                    // Restored per record before any deploy call, so rows rebuilt for this record
                    // use its own direction flags.
                    this.userAskDirection = item.userAskDirection;
                    this.userAskDirectionToEachlocation = item.userAskDirectionToEachlocation;
                    this.getLocationOrigin = item.getLocationOrigin;
                    // A non-null camera id takes precedence over the business, location and
                    // direction data of the record. An empty id still goes this way and shows
                    // plain text.
                    if(item.trafficCameraID != null){
                        // (2) Re-build the prompt
                        TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                        linearLayout.addView(textViewPrompt);
                        // (3) Re-build to show output, gemini function response
                        deployTrafficCameraOutput(item.userPrompt, item.functionString, item.trafficCameraID, null);
                        continue;
                    }
                    if(businesses == null) businesses = new ArrayList<>();
                    if(businesses.size() > 0){
                        SerpApiResult chatHistorySerpApiResult = new SerpApiResult();
                        for(ChatHistory.business business : businesses){
                            if(business == null || business.title == null) continue;
                            // Each stored business with a title is added to
                            // chatHistorySerpApiResult.listPOIDetail, which deployOutput then
                            // reads.
                            chatHistorySerpApiResult.reCollectPOIDetails(
                                    business.rating,
                                    business.reviews_original,
                                    business.price,
                                    business.website,
                                    business.title,
                                    business.type,
                                    business.phone,
                                    business.address,
                                    business.thumbnail,
                                    business.latitude,
                                    business.longitude
                            );
                        }
                        // When no business survives, neither the prompt nor an answer is shown for
                        // this record.
                        if(chatHistorySerpApiResult.listPOIDetail.size() > 0) {
                            // (2) Re-build the prompt
                            TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                            linearLayout.addView(textViewPrompt);
                            // (3) Re-build to show output, gemini function response
                            deployOutput(item.userPrompt, item.functionString, chatHistorySerpApiResult.listPOIDetail, null);
                        }
                        businesses.clear();
                    }else{
                        if(locations == null) locations = new ArrayList<>();
                        if(locations.size() > 0){
                            if(item.busStopBusTiming > 0){ //1: bus stop, otherwise bus timing
                                BusStopCollection busStopCollection = new BusStopCollection();
                                for(ChatHistory.location location : locations){
                                    if(location == null || location.name == null) continue;
                                    busStopCollection.reCollectList(
                                            location.name,
                                            location.address,
                                            location.distance
                                    );
                                }
                                if(busStopCollection.list.size() > 0) {
                                    // (2) Re-build the prompt
                                    TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                                    linearLayout.addView(textViewPrompt);
                                    // (3) Re-build to show output, gemini function response
                                    if(item.busStopBusTiming == 1){
                                        deployBusStopOutput(item.userPrompt, item.functionString, busStopCollection.list, null);
                                    }else{
                                        deployBusTimingOutput(item.userPrompt, item.functionString, busStopCollection.list, null);
                                    }
                                }
                            }else{
                                MainCollection mainCollection = new MainCollection();
                                for(ChatHistory.location location : locations){
                                    if(location == null || location.name == null) continue;
                                    mainCollection.reCollectList(
                                            location.name,
                                            location.address,
                                            location.distance
                                    );
                                }
                                if(mainCollection.list.size() > 0) {
                                    // (2) Re-build the prompt
                                    TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                                    linearLayout.addView(textViewPrompt);
                                    // (3) Re-build to show output, gemini function response
                                    deployLocationOutput(item.userPrompt, item.functionString, mainCollection.list, null);
                                }
                            }
                            locations.clear();
                        }else{
                            // A record with no businesses, no locations and no direction is
                            // skipped without showing its prompt.
                            if(direction == null) continue;
                            // Directions
                            List<JsonObject> origins = Directions.reCollectListOrigin(direction.origin);
                            List<String> originVenues = new ArrayList<>();
                            if(direction != null && direction.origin != null && direction.origin.venue != null){
                                originVenues.add(direction.origin.venue);
                            }
                            List<JsonObject> destinations = Directions.reCollectListDestination(direction.destination);
                            List<String> destinationVenues = new ArrayList<>();
                            if(direction != null && direction.destination != null && direction.destination.venue != null){
                                destinationVenues.add(direction.destination.venue);
                            }
                            // Both an origin and a destination are needed; otherwise the record is
                            // left out entirely.
                            if(origins.size() > 0 && destinations.size() > 0) {
                                // (2) Re-build the prompt
                                TextView textViewPrompt = buildLayout.buildTextViewPrompt(item.userPrompt);
                                linearLayout.addView(textViewPrompt);
                                // (3) Re-build to show output, gemini function response
                                deployDirectionOutput(item.userPrompt, item.functionString, origins, originVenues, destinations, destinationVenues, direction.vehicle, null);
                            }
                            origins.clear();
                            originVenues.clear();
                            destinations.clear();
                            destinationVenues.clear();
                        }
                    }
                }
            }
            // Runs only when there was history to replay.
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        // Cleared after the loop, so deploy calls made later end their cycles normally again.
        this.replayingHistory = false;
    }

    private void serpApiPreSearch(String originalPrompt, String functionString, int functionResponseMatch){
        // A new SerpApi is made on each search; its callback passes the result lists back to
        // gemini.setOutput together with this search's functionResponseMatch.
        this.serpApi = new SerpApi(this, this.chatHistory, new SerpApi.Callback() {
            @Override
            public void onResult(boolean success, String resp, SerpApiResult result, ChatHistory chatHistory) {
                gemini.setOutput(success, resp, result.listPOIforAI, result.listPOIDetail, chatHistory, functionResponseMatch);
            }
        });
        String city_latitude = gemini.latitude;
        String city_longitude = gemini.longitude;
        String near_by = "";
        // The location hint is added only when both of Gemini's coordinates are present and parse
        // above zero. "1.35" and "103.8" give "@1.35,103.8,14z"; a zero or negative value gives an
        // empty hint, and non-numeric text makes Double.parseDouble throw.
        if(city_latitude != null && !city_latitude.isEmpty() && city_longitude != null && !city_longitude.isEmpty() && Double.parseDouble(city_latitude) > 0 && Double.parseDouble(city_longitude) > 0) {
            near_by = "@" + city_latitude + "," + city_longitude + ",14z";
        }
        serpApi.google_map_sg_search(originalPrompt, functionString, near_by, 0, SERPAPI_DEBUG_MODE);
    }

    /**
     * Returns a new array one longer than the input; the caller must assign the result back. An
     * empty array gives a one-element array.
     */
    public static String[] addElement(String[] array, String newElement) {
        String[] newArray = new String[array.length + 1]; // Create a new array with one additional space
        System.arraycopy(array, 0, newArray, 0, array.length); // Copy elements from the original array to the new array
        newArray[array.length] = newElement; // Add the new element to the last position of the new array
        return newArray;
    }

    private void deployDirectionOutput(String originalPrompt, String functionString, List<JsonObject> origins, List<String> originVenues, List<JsonObject> destinations, List<String> destinationVenues, String vehicle, ChatHistory chatHistory){
        // vehicle = driving, car, taxi, bus, MRT
        if(vehicle.isEmpty()){
            // With no mode given, the modes named in the prompt are joined by commas: a prompt
            // naming bus and MRT gives "bus,MRT". With none named, "car" is used.
            List<String> vehicles = new ArrayList<>();
            if(originalPrompt.trim().toLowerCase().contains("bus")) vehicles.add("bus");
            if(originalPrompt.trim().toLowerCase().contains("mrt")) vehicles.add("MRT");
            if(originalPrompt.trim().toLowerCase().contains("taxi")) vehicles.add("taxi");
            if(vehicles.size() > 1){
                vehicle = String.join(",", vehicles);
            }else if(vehicles.size() == 1){
                vehicle = vehicles.get(0);
            }else{
                vehicle = "car";
            }
        }
        // One origin and one destination give the final route view. Anything else shows a choice
        // list instead.
        if(origins.size() == 1 && destinations.size() == 1) {
            // Generate result view
            String directonResult = "Tap the button below to view directions from " + originVenues.get(0) + " to " + destinationVenues.get(0);
            // Driving adds no "by ..." phrase to the sentence.
            if(!vehicle.equalsIgnoreCase("driving")){
                String vehicleWithOr = vehicle;
                if(vehicle.contains(",")){
                    // Comma forms become " or ", so "bus,MRT" becomes "bus or MRT". vehicle is
                    // then rewritten by StringHelper.replaceOrWithCommaExceptLast for the sentence
                    // only, and takes the " or " form back right after.
                    vehicleWithOr = vehicle.replaceAll(",\\s?|\\s?,", " or "); // replace , or ,
                    vehicle = StringHelper.replaceOrWithCommaExceptLast(vehicleWithOr); //Replace or to comma but last
                }
                directonResult += " by " + StringHelper.uppercaseKeywords(vehicle);
                vehicle = vehicleWithOr;
            }
            startItem = new LocationBusinessServiceOutput();
            endItem = new LocationBusinessServiceOutput();
            JsonObject start = origins.get(0);
            // Each entry needs a location object with name or address and a data object with
            // numeric placeID, addressID, latitude and longitude. getInt and getDouble throw when
            // a value is missing or not numeric. The address is read only when the name is empty.
            JsonObject start_location = JsonElementKt.getJsonObject(start.get("location"));
            startItem.venue = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(start_location.get("name")));
            if(startItem.venue == null || startItem.venue.isEmpty()){
                startItem.address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(start_location.get("address")));
            }
            JsonObject start_location_data = JsonElementKt.getJsonObject(start.get("data"));
            startItem.placeID = JsonElementKt.getInt(JsonElementKt.getJsonPrimitive(start_location_data.get("placeID")));
            startItem.addressID = JsonElementKt.getInt(JsonElementKt.getJsonPrimitive(start_location_data.get("addressID")));
            startItem.latitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(start_location_data.get("latitude")));
            startItem.longitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(start_location_data.get("longitude")));
            // Keys used are pid, aid, v, a, y for latitude and x for longitude; all values are
            // stored as text.
            startItem.hashData = new HashMap<>();
            startItem.hashData.put("pid", String.valueOf(startItem.placeID));
            startItem.hashData.put("aid", String.valueOf(startItem.addressID));
            startItem.hashData.put("v", startItem.venue);
            startItem.hashData.put("a", startItem.address);
            startItem.hashData.put("y", String.valueOf(startItem.latitude));
            startItem.hashData.put("x", String.valueOf(startItem.longitude));

            JsonObject end = destinations.get(0);
            JsonObject end_location = JsonElementKt.getJsonObject(end.get("location"));
            endItem.venue = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(end_location.get("name")));
            if(endItem.venue == null || endItem.venue.isEmpty()) {
                endItem.address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(end_location.get("address")));
            }
            JsonObject end_location_data = JsonElementKt.getJsonObject(end.get("data"));
            endItem.placeID = JsonElementKt.getInt(JsonElementKt.getJsonPrimitive(end_location_data.get("placeID")));
            endItem.addressID = JsonElementKt.getInt(JsonElementKt.getJsonPrimitive(end_location_data.get("addressID")));
            endItem.latitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(end_location_data.get("latitude")));
            endItem.longitude = JsonElementKt.getDouble(JsonElementKt.getJsonPrimitive(end_location_data.get("longitude")));
            endItem.hashData = new HashMap<>();
            endItem.hashData.put("pid", String.valueOf(endItem.placeID));
            endItem.hashData.put("aid", String.valueOf(endItem.addressID));
            endItem.hashData.put("v", endItem.venue);
            endItem.hashData.put("a", endItem.address);
            endItem.hashData.put("y", String.valueOf(endItem.latitude));
            endItem.hashData.put("x", String.valueOf(endItem.longitude));

            // Split the vehicle text into separate travel modes, keeping only one of driving / car
            String[] myVehicle = {};
            // Each token is matched by substring. Only the first of driving and car is kept, MRT
            // is upper-cased, and tokens matching no mode are dropped. "car, driving, bus" gives
            // {"car", "bus"}.
            if(vehicle.contains(",")){
                String[] temp = vehicle.split(",");
                boolean isDriving = false, isCar = false;
                for(String t : temp){
                    if(t.trim().toLowerCase().contains("driving")) {
                        if(!isCar) myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                        isDriving = true;
                    }else if(t.trim().toLowerCase().contains("car")){
                        if(!isDriving) myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                        isCar = true;
                    }else if(t.trim().toLowerCase().contains("taxi")){
                        myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                    }else if(t.trim().toLowerCase().contains("bus")){
                        myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                    }else if(t.trim().toLowerCase().contains("mrt")){
                        myVehicle = addElement(myVehicle, t.trim().toUpperCase());
                    }
                }
            }else if(vehicle.contains(" or ")){
                String[] temp = vehicle.split(" or ");
                boolean isDriving = false, isCar = false;
                for(String t : temp){
                    if(t.trim().toLowerCase().contains("driving")) {
                        if(!isCar) myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                        isDriving = true;
                    }else if(t.trim().toLowerCase().contains("car")){
                        if(!isDriving) myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                        isCar = true;
                    }else if(t.trim().toLowerCase().contains("taxi")){
                        myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                    }else if(t.trim().toLowerCase().contains("bus")){
                        myVehicle = addElement(myVehicle, t.trim().toLowerCase());
                    }else if(t.trim().toLowerCase().contains("mrt")){
                        myVehicle = addElement(myVehicle, t.trim().toUpperCase());
                    }
                }
            }else{
                // A single mode gives a one-element array: "Bus" becomes "bus", "mrt" becomes
                // "MRT".
                myVehicle = new String[1];
                if(vehicle.trim().toLowerCase().contains("mrt")){
                    myVehicle[0] = vehicle.trim().toUpperCase();
                }else{
                    myVehicle[0] = vehicle.trim().toLowerCase();
                }
            }
            // The cycle is ended before the views are added; input comes back one second later.
            beforeAfterSubmitPrompt(1);
            RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(directonResult, 20);
            LinearLayout linearLayoutDirectionResult = buildLayout.buildLinearLayoutDirectionResult(startItem, endItem, myVehicle, result);
            linearLayout.addView(linearLayoutDirectionResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployLocationOutput, gemini function response: " + directonResult);
            if(chatHistory != null){
                // The record stores both ends and the vehicle in its " or " form, so
                // deployChatHistory can rebuild this route.
                chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, directonResult, false, chatHistory.businessesList, chatHistory.locationList, new ChatHistory.direction(new Directions.Location(startItem.placeID, startItem.addressID, startItem.venue, startItem.address, startItem.latitude, startItem.longitude), new Directions.Location(endItem.placeID, endItem.addressID, endItem.venue, endItem.address, endItem.latitude, endItem.longitude), vehicle), null, 0));
                chatHistory.saveChatHistoryToMem();
            }
        }else{
            beforeAfterSubmitPrompt(1);
            buildLayout.toSpecificCategory = this.toSpecificCategory;
            // Choice lists get the " or " form of the modes. No history record is written for
            // them, and when either list is empty no view is added.
            if(vehicle.contains(",")) vehicle = vehicle.replaceAll(",\\s?|\\s?,", " or "); // replace , or ,
            if(origins.size() > 1 && destinations.size() > 1) {
                String notification = "Please specify the starting point and the end point by choosing below";
                Log.d("SingaporeMapAI", "AIChatActivity, deployDirectionOutput with multiple points alert, gemini function response: " + notification);
                RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(notification, 20);
                LinearLayout linearLayoutChoose = buildLayout.buildLinearLayoutChooseSpecificLocation(originVenues, destinationVenues, vehicle, result);
                linearLayout.addView(linearLayoutChoose);
            }else if(origins.size() == 1 && destinations.size() > 1) {
                String notification = "Please specify the destination by choosing below";
                Log.d("SingaporeMapAI", "AIChatActivity, deployDirectionOutput with multiple points alert, gemini function response: " + notification);
                RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(notification, 20);
                LinearLayout linearLayoutChoose = buildLayout.buildLinearLayoutChooseSpecificLocation(originVenues, destinationVenues, vehicle, result);
                linearLayout.addView(linearLayoutChoose);
            }else if(origins.size() > 1 && destinations.size() == 1) {
                String notification = "Please specify the starting point by choosing below";
                Log.d("SingaporeMapAI", "AIChatActivity, deployDirectionOutput with multiple points alert, gemini function response: " + notification);
                RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(notification, 20);
                LinearLayout linearLayoutChoose = buildLayout.buildLinearLayoutChooseSpecificLocation(originVenues, destinationVenues, vehicle, result);
                linearLayout.addView(linearLayoutChoose);
            }
        }
    }

    private void deployTrafficMultiCameraOutput(String originalPrompt, String functionString, String term, List<String> locations){
        beforeAfterSubmitPrompt(1);
        if(locations.size() > 1){
            String searchTerm = "";
            if(!term.isEmpty()) {
                searchTerm = "with the keyword \"" + term + "\"";
            }
            String notification = "I found " + locations.size() + " locations of traffic camera " + searchTerm + ". Please select one from the list below.";
            Log.d("SingaporeMapAI", "AIChatActivity, deployTrafficMultiCameraOutput with multiple locations, gemini function response: " + notification);
            RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(notification, 20);
            LinearLayout linearLayoutChoose = buildLayout.buildLinearLayoutChooseSpecificTrafficCameraLocation(locations, originalPrompt, term, result);
            linearLayout.addView(linearLayoutChoose);
        }
    }

    private void deployTrafficCameraOutput(String originalPrompt, String functionString, String image_id, ChatHistory chatHistory){
        beforeAfterSubmitPrompt(1);
        boolean isImmediate = false;
        // Without an image id, only the text is shown and the record is marked immediate.
        if(image_id == null || image_id.isEmpty()) {
            RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
            LinearLayout immediateResult = buildLayout.buildLinearLayoutImmediateResult(result);
            linearLayout.addView(immediateResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployTraficCameraOutput without imageID, gemini function response: " + functionString);
            isImmediate = true;
        }else {
            RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(functionString, 20);
            LinearLayout linearLayoutTrafficCameraResult = buildLayout.buildLinearLayoutTrafficCameraResult(result);
            linearLayout.addView(linearLayoutTrafficCameraResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployTraficCameraOutput with imageID, gemini function response: " + functionString);
            // BuildLayout keeps the image view it just built in this field. The image is requested
            // after layout so the measured width is known; its height is three quarters of that,
            // for example 800 px wide gives 600 px high.
            final ImageView ImageViewTrafficCamera = buildLayout.ImageViewTrafficCamera;
            if(ImageViewTrafficCamera != null){
                ImageViewTrafficCamera.post(new Runnable() {
                    public void run() {
                        buildLayout.setImageViewTrafficCamera(ImageViewTrafficCamera, image_id, ImageViewTrafficCamera.getMeasuredWidth(), (int) Math.round(ImageViewTrafficCamera.getMeasuredWidth() * 0.75));
                    }
                });
            }
        }
        // The record keeps image_id, which lets deployChatHistory route it back here on replay; 0
        // marks it as neither bus stop nor bus timing.
        if(chatHistory != null){
            chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, functionString, isImmediate, chatHistory.businessesList, chatHistory.locationList, null, image_id, 0));
            chatHistory.saveChatHistoryToMem();
        }
    }

    private void deployLocationMultiVenuesOutput(String originalPrompt, String functionString, String term, List<String> venues){
        beforeAfterSubmitPrompt(1);
        // One or no venue shows nothing beyond ending the cycle; two or more produce a list the
        // user picks from.
        if(venues.size() > 1){
            String notification = "I found " + venues.size() + " places or locations with the keyword \"" + term + "\". Please select one from the list below first to ensure a more accurate search.";
            Log.d("SingaporeMapAI", "AIChatActivity, deployLocationMultiVenuesOutput with multiple venues, gemini function response: " + notification);
            RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(notification, 20);
            LinearLayout linearLayoutChoose = buildLayout.buildLinearLayoutChooseSpecificVenue(venues, originalPrompt, term, result);
            linearLayout.addView(linearLayoutChoose);
        }
    }

    private void deployBusTimingOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, ChatHistory chatHistory){
        beforeAfterSubmitPrompt(1);
        boolean isImmediate = false;
        // Rows are built only for entries with a non-empty name, and a missing distance becomes an
        // empty string. An empty list shows the text as an immediate answer.
        if(listPOIDetail.size() > 0){
            List<RelativeLayout> resultList = new ArrayList<>();
            for(JsonObject v : listPOIDetail){
                String name = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("name")));
                String address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("address")));
                if(name == null || name.length() == 0) continue;
                String distance = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("distance")));
                if(distance == null) distance = "";
                RelativeLayout POIResult = buildLayout.buildRelativeLayoutBusTimingResult(this, this.countryCode, name, address, distance);
                resultList.add(POIResult);
            }
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 20);
            LinearLayout linearLayoutPOIResult = buildLayout.buildLinearLayoutPOIResult(resultList, functionResult);
            linearLayout.addView(linearLayoutPOIResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployBusTimingOutput with list, gemini function response: " + functionString);
        }else{
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
            LinearLayout linearLayoutImmediateResult = buildLayout.buildLinearLayoutImmediateResult(functionResult);
            linearLayout.addView(linearLayoutImmediateResult);
            isImmediate = true;
            Log.d("SingaporeMapAI", "AIChatActivity, deployBusTimingOutput without list, gemini function response: " + functionString);
        }
        if(chatHistory != null){
            // Stored with 2 so deployChatHistory rebuilds this record as bus timing rows.
            chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, functionString, isImmediate, chatHistory.businessesList, chatHistory.locationList, null, null, 2));
            chatHistory.saveChatHistoryToMem();
        }
    }

    private void deployBusStopOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, ChatHistory chatHistory){
        beforeAfterSubmitPrompt(1);
        boolean isImmediate = false;
        if(listPOIDetail.size() > 0){
            List<RelativeLayout> resultList = new ArrayList<>();
            for(JsonObject v : listPOIDetail){
                String name = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("name")));
                String address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("address")));
                if(name == null || name.length() == 0) continue;
                String distance = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("distance")));
                if(distance == null) distance = "";
                RelativeLayout POIResult = buildLayout.buildRelativeLayoutBusStopResult(this, this.countryCode, name, address, distance);
                resultList.add(POIResult);
            }
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 20);
            LinearLayout linearLayoutPOIResult = buildLayout.buildLinearLayoutPOIResult(resultList, functionResult);
            linearLayout.addView(linearLayoutPOIResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployBusStopOutput with list, gemini function response: " + functionString);
        }else{
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
            LinearLayout linearLayoutImmediateResult = buildLayout.buildLinearLayoutImmediateResult(functionResult);
            linearLayout.addView(linearLayoutImmediateResult);
            isImmediate = true;
            Log.d("SingaporeMapAI", "AIChatActivity, deployBusStopOutput without list, gemini function response: " + functionString);
        }
        if(chatHistory != null){
            // Stored with 1 so deployChatHistory rebuilds this record as bus stop rows.
            chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, functionString, isImmediate, chatHistory.businessesList, chatHistory.locationList, null, null, 1));
            chatHistory.saveChatHistoryToMem();
        }
    }

    private void deployLocationOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, ChatHistory chatHistory){
        beforeAfterSubmitPrompt(1);
        boolean isImmediate = false;
        if(listPOIDetail.size() > 0){
            List<RelativeLayout> resultList = new ArrayList<>();
            for(JsonObject v : listPOIDetail){
                String name = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("name")));
                String address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("address")));
                if(name == null || name.length() == 0) continue;
                String distance = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("distance")));
                if(distance == null) distance = "";
                String venue = name;
                // With no address, a name such as "Cafe @ Orchard Road" gives venue "Cafe" and
                // address "Orchard Road", and "Block 12 - Main St" gives venue "Block 12" and
                // address "Main St".
                if(address == null || address.isEmpty()){
                    // Split "venue @ address" or "venue - address" names
                    if(name.contains(" @ ")) {
                        String[] temp = name.split("@");
                        venue = temp[0].trim();
                        address = temp[1].trim();
                    }else if(name.contains(" - ")){
                        String[] temp = name.split("-");
                        venue = temp[0].trim();
                        address = temp[1].trim();
                    }
                }
                // Even with an address, a name holding " @ " but no comma is shown with only the
                // part before "@" as its venue. "Cafe @ Mall, Level 2" keeps its full name.
                if(name.contains(" @ ")) {
                    if(!name.contains(","))
                        venue = name.split("@")[0].trim();
                }
                RelativeLayout POIResult = buildLayout.buildRelativeLayoutLocationResult(this, this.countryCode, name, venue, address, distance, this.userAskDirection, this.userAskDirectionToEachlocation, this.getLocationOrigin);
                resultList.add(POIResult);
            }
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 20);
            LinearLayout linearLayoutPOIResult = buildLayout.buildLinearLayoutPOIResult(resultList, functionResult);
            linearLayout.addView(linearLayoutPOIResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployLocationOutput with list, gemini function response: " + functionString);
        }else{
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
            LinearLayout linearLayoutImmediateResult = buildLayout.buildLinearLayoutImmediateResult(functionResult);
            linearLayout.addView(linearLayoutImmediateResult);
            isImmediate = true;
            Log.d("SingaporeMapAI", "AIChatActivity, deployLocationOutput without list, gemini function response: " + functionString);
        }
        if(chatHistory != null){
            // This record also stores the three direction flags, which deployChatHistory restores
            // before it rebuilds the rows.
            chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, functionString, isImmediate, chatHistory.businessesList, chatHistory.locationList, null, null, 0, this.userAskDirection, this.userAskDirectionToEachlocation, this.getLocationOrigin));
            chatHistory.saveChatHistoryToMem();
        }
    }

    /**
     * Used only while replaying history: it neither ends a prompt cycle nor writes a record.
     */
    private void deployImmediateResult(String functionString){
        RelativeLayout result = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
        LinearLayout immediateResult = buildLayout.buildLinearLayoutImmediateResult(result);
        linearLayout.addView(immediateResult);
        Log.d("SingaporeMapAI", "AIChatActivity, deployImmediateResult, gemini function response: " + functionString);
    }

    private void deployOutput(String originalPrompt, String functionString, List<JsonObject> listPOIDetail, ChatHistory chatHistory){
        beforeAfterSubmitPrompt(1);
        boolean isImmediate = false;
        if(listPOIDetail.size() > 0){
            List<RelativeLayout> POIResultList = new ArrayList<>();
            for(JsonObject v : listPOIDetail){
                String name = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("title")));
                String address = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("address")));
                // Entries lacking a title or an address are dropped from the list.
                if(name == null || address == null || name.length() == 0 || address.length() == 0) continue;
                String rating = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("rating")));
                if(rating == null) rating = "";
                String reviews_original = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("reviews_original")));
                if(reviews_original == null) reviews_original = "";
                String price = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("price")));
                if(price == null) price = "";
                String type = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("type")));
                if(type == null) type = "";
                String description = "";
                // Rating and reviews are joined without a space, and the type appears only with a
                // price. Rating "4.5", reviews "(120)", price "$$" and type "Cafe" give "Rating
                // 4.5(120), $$, Cafe"; without the price the same entry gives "Rating 4.5(120)".
                if(!rating.isEmpty()) {
                    description += "Rating " + rating + reviews_original;
                }else if(!reviews_original.isEmpty()) {
                    description += reviews_original;
                }
                if(!price.isEmpty()) {
                    description += (rating.isEmpty() && reviews_original.isEmpty() ? "" : ", ") + price;
                    description += !type.isEmpty() ? ", " + type : "";
                }
                String phone = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("phone")));
                if(phone == null) phone = "";
                String website = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("website")));
                if(website == null) website = "";
                String thumbnail = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("thumbnail")));
                if(thumbnail == null) thumbnail = "";
                String coordinate = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(v.get("coordinate")));
                if(coordinate == null) coordinate = "";
                double latitude = 0, longitude = 0;
                // Coordinates are read from "latitude,longitude" text. A missing value leaves 0
                // and 0, and malformed text makes Double.parseDouble throw.
                if(!coordinate.isEmpty()){
                    String[] coordinateTemp = coordinate.split(",");
                    latitude = Double.parseDouble(coordinateTemp[0]);
                    longitude = Double.parseDouble(coordinateTemp[1]);
                }
                RelativeLayout POIResult = buildLayout.buildRelativeLayoutPOIResult(this, this.countryCode, name, description, address, phone, website, thumbnail, latitude, longitude, this.userAskDirection, this.userAskDirectionToEachlocation, this.getLocationOrigin);
                POIResultList.add(POIResult);
            }
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 20);
            LinearLayout linearLayoutPOIResult = buildLayout.buildLinearLayoutPOIResult(POIResultList, functionResult);
            linearLayout.addView(linearLayoutPOIResult);
            Log.d("SingaporeMapAI", "AIChatActivity, deployOutput with listPOIDetail, gemini function response: " + functionString);
        }else{
            // An empty list, as from onImmediateOutput, onFunctionCancelled or onAbort, shows only
            // the text. It is recorded only when a history object is passed in.
            RelativeLayout functionResult = buildLayout.buildRelativeLayoutFunctionResult(functionString, 0);
            LinearLayout linearLayoutImmediateResult = buildLayout.buildLinearLayoutImmediateResult(functionResult);
            linearLayout.addView(linearLayoutImmediateResult);
            isImmediate = true;
            Log.d("SingaporeMapAI", "AIChatActivity, deployOutput without listPOIDetail, gemini function response: " + functionString);
        }
        if(chatHistory != null){
            chatHistory.historyList.add(new ChatHistory.history(new Date(), originalPrompt, functionString, isImmediate, chatHistory.businessesList, chatHistory.locationList, null, null, 0, this.userAskDirection, this.userAskDirectionToEachlocation, this.getLocationOrigin));
            chatHistory.saveChatHistoryToMem();
        }
    }

    private void openTalkMode(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polls every 1000 ms until Gemini is ready, then disables typing while the
                // microphone is set up.
                if(geminiIsReady) {
                    Log.d("SingaporeMapAI", "AIChatActivity, onResume, openTalkMode");
                    AIChatActivity.this.prompt.setHint(" ");
                    AIChatActivity.this.prompt.setEnabled(false);
                    AIChatActivity.this.submit.setEnabled(false);
                    if (ContextCompat.checkSelfPermission(AIChatActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // When access was denied before, type mode opens again instead of asking.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AIChatActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            // Denied before: input is enabled again so the prompt can be typed.
                            openTypeMode();
                        } else {
                            // The answer arrives in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(AIChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                        }
                    }else{
                        // Permission has already been granted
                        openListeningMode();
                    }
                }else{
                    openTalkMode();
                }
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // openListeningMode is passed as the Action for PermissionManager to run; the false flag
        // and the null last argument are passed as they stand.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults, false,
                new Action() {
                    @Override
                    public void execute() {
                        openListeningMode();
                    }
                },
                null);
    }

    private void openListeningMode(){
        this.listeningStatus.setText("Preparing...");
        // The overlay and the disabled back button block the other buttons until
        // closeListeningMode runs.
        this.listening_layout.setVisibility(View.VISIBLE);
        this.BackButtonWhite.setEnabled(false);
        this.prompt.setEnabled(false);
        this.submit.setEnabled(false);
        this.intentRecog = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form speech, at most one result, and partial results, which displayPartialResult
        // shows while the user speaks.
        this.intentRecog.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        this.intentRecog.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        this.intentRecog.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        initializeSpeechRecognizer();
    }

    private void closeListeningMode(boolean removeStopTimer){
        this.listening_layout.setVisibility(View.GONE);
        this.listeningStatus.setText("");
        this.BackButtonWhite.setEnabled(true);
        this.prompt.setHint("Type here");
        this.prompt.setEnabled(true);
        this.submit.setEnabled(true);
        // The recognizer is destroyed on every close. The field keeps its reference until
        // initializeSpeechRecognizer replaces it.
        if (this.speechRecognizer != null) {
            this.speechRecognizer.destroy();
        }
        this.IS_LISTENING = false;
        // Callers that pass false are onError and processResult, and in both cases the stop timer
        // has already been removed.
        if(removeStopTimer && this.handler != null) this.handler.removeCallbacks(this.stopListeningRunnable);
    }

    private void initializeSpeechRecognizer() {
        boolean SR_AVAILABLE = SpeechRecognizer.isRecognitionAvailable(this);
        if (SR_AVAILABLE) {
            // Any previous recognizer and its pending stop timer are cleared before a new session
            // starts.
            if (this.speechRecognizer != null) this.speechRecognizer.destroy();
            if (this.handler != null) this.handler.removeCallbacks(this.stopListeningRunnable);
            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            this.speechRecognizer.startListening(this.intentRecog);
            handler = new Handler(Looper.getMainLooper());
            stopListeningRunnable = new Runnable() {
                @Override
                public void run() {
                    if(speechRecognizer != null) {
                        speechRecognizer.stopListening();
                        closeListeningMode(true);
                    }
                }
            };
            this.speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    IS_LISTENING = true;
                    AIChatActivity.this.listeningStatus.setText("Listening...");
                    // The 10-second timer starts only once the recognizer is ready; speech
                    // beginning cancels it.
                    handler.postDelayed(stopListeningRunnable, DELAY_MILLIS);
                }

                @Override
                public void onBeginningOfSpeech() {
                    handler.removeCallbacks(stopListeningRunnable);
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                    // Do nothing
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                    // Do nothing
                }

                @Override
                public void onEndOfSpeech() {
                    handler.removeCallbacks(stopListeningRunnable);
                    // The timer is restarted after speech ends, so results have 10 seconds to
                    // arrive before the session is stopped.
                    handler.postDelayed(stopListeningRunnable, DELAY_MILLIS);
                }

                @Override
                public void onError(int error) {
                    handler.removeCallbacks(stopListeningRunnable);
                    // Any recognition error closes the overlay and returns to typing without
                    // submitting anything.
                    speechRecognizer.cancel();
                    closeListeningMode(false);
                }

                @Override
                public void onResults(Bundle results) {
                    handler.removeCallbacks(stopListeningRunnable);
                    List<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // Only the first candidate is used, since one result was requested.
                    processResult(data.get(0));
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                    List<String> data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    displayPartialResult(data.get(0));
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                    // Do nothing
                }
            });
            Log.d("SingaporeMapAI", "AIChatActivity, onResume, initializeSpeechRecognizer succeed");
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unfortunately, speech recognition is not supported on your device. We apologize for the inconvenience and appreciate your understanding.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            Log.d("SingaporeMapAI", "AIChatActivity, onResume, initializeSpeechRecognizer not supported");
        }
    }

    private void processResult(String result){
        // The overlay is closed first, so input is enabled before submitPrompt disables it again
        // for the new cycle.
        closeListeningMode(false);
        if(result != null) {
            // The text is lower-cased, then passed through StringHelper.uppercaseKeywords and
            // StringHelper.capitalizeFirstLetter before it is submitted as a speech prompt.
            result = result.toLowerCase();
            result = StringHelper.uppercaseKeywords(result);
            result = StringHelper.capitalizeFirstLetter(result);
            this.inputMode = 2;
            submitPrompt(result);
        }
    }

    private void displayPartialResult(String text){
        // Partial text arriving after the overlay has closed is ignored, so the cleared status
        // stays empty.
        if(IS_LISTENING && text != null) {
            this.listeningStatus.setText(text);
        }
    }

}
