package evvero.mobile.modules.ai;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.vertexai.GenerativeModel;
import com.google.firebase.vertexai.java.ChatFutures;
import com.google.firebase.vertexai.java.GenerativeModelFutures;
import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.CountTokensResponse;
import com.google.firebase.vertexai.type.FunctionCallPart;
import com.google.firebase.vertexai.type.GenerateContentResponse;
import com.google.firebase.vertexai.type.TextPart;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import evvero.mobile.core.SDStory;
import evvero.mobile.service.URLFactory;

/**
 * Sends one user prompt to a Firebase Vertex AI generative model chosen by keyword checks. A text
 * reply goes to onImmediateOutput, and each recognised function call goes to its fetch method. The
 * exchange is cancelled if nothing usable arrives within 30 seconds.
 */
public class Gemini {
    /**
     * The transform of the current request. It is replaced on every request and cancelled by the
     * timeout task.
     */
    public ListenableFuture<JsonObject> handleFunctionCallFuture;
    /**
     * When true, follow-up merging is skipped and a from-to prompt goes to gmDirection.
     */
    public boolean isFinalDirection = false;
    private Callback callback;
    private String promptString;
    /**
     * Handed back unchanged to onImmediateOutput, while promptString may be rewritten.
     */
    private String originalPrompt;
    private String previousPrompt;
    /**
     * The last non-empty text reply, after name replacement. The next inputCont reads it to
     * recognise follow-up answers.
     */
    private String previousFunctionImmediateOutput;
    private GenerativeModel gm1;
    private GenerativeModel gm2;
    private GenerativeModel gm3;
    private GenerativeModel gm4;
    private GenerativeModel gmDirection;
    private GenerativeModelFutures model;
    private ChatFutures chatFutures;
    private ChatHistory chatHistory;
    private RequestRecorder requestRecorder;
    private Handler inputHandler;
    private Runnable inputTask;
    /**
     * Set once a usable reply arrives. The timeout acts only while this is false.
     */
    private boolean inputProceed;
    /**
     * Set by the timeout. Once it is true, every fetch is skipped.
     */
    private boolean isTimeout = false;

    /**
     * A null or empty promptString returns without any callback. Otherwise language identification
     * runs first, and only English continues to inputCont.
     */
    private void input(){
        if (promptString == null || promptString.isEmpty()) return;
        Log.d("SingaporeMapAI", "Gemini, input, promptString:"+promptString);
        LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
        // Listeners added without an executor run on the main thread, so inputCont and the timeout
        // Handler share that thread.
        languageIdentifier.identifyLanguage(promptString)
                .addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(@Nullable String languageCode) {
                                // "und" is ML Kit's code for an undetermined language. It and a
                                // failed identification both report onAbort(11); any other
                                // non-English code reports onAbort(1).
                                if (!languageCode.equals("und")) {
                                    Log.d("SingaporeMapAI", "Gemini, input, languageCode:"+languageCode);
                                    // The code is trimmed and compared ignoring case, so "en" in
                                    // any case continues.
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

    private void inputCont(){
        // A limit of zero or less turns the daily check off. Once the recorded billable characters
        // reach the limit, the prompt is not sent: a limit event tagged with the day is posted and
        // onAbort(2) is reported.
        if(requestRecorder.BillableCharsCounter>=AIActivity.max_daily_ai_request_chars && AIActivity.max_daily_ai_request_chars>0){
            Log.d("SingaporeMapAI", "Gemini, BillableCharsCounter ("+requestRecorder.BillableCharsCounter+") > max_daily_ai_request_chars ("+AIActivity.max_daily_ai_request_chars+")");

            // The tag is the local date written as a four-digit year, month and day separated by
            // dots. SimpleDateFormat uses the device's default time zone, so the day boundary
            // follows the device clock.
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
        // Every request that passes the limit is tagged the same way before anything is sent to
        // the model.
        SDStory.post(URLFactory.createGantEvveroAI(ganttagstring), SDStory.createDefaultParams());


            // Shorthand is expanded only when the prompt has no direction-to keyword. Whenever a
            // shorthand is found, the whole prompt is lower-cased. For example, "Nearest Busstop"
            // becomes "nearest bus stop" and "bus near me" becomes "bus stop near me". The word
            // boundaries leave longer words alone, so a prompt containing "busy" is only
            // lower-cased.
            if(!StringHelper.containsDirectionToKeyword(promptString)){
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
                // When the last reply asked for a location, the most recent history entry whose
                // functionString equals that reply supplies previousPrompt. If no entry matches,
                // previousPrompt keeps its value from an earlier request.
                if (StringHelper.containsFunctionAskingLocation(previousFunctionImmediateOutput)) {
                    List<ChatHistory.history> chatOrders = chatHistory.historyList;
                    for (int i = chatOrders.size() - 1; i >= 0; i--) {
                        if (chatOrders.get(i).functionString.equals(previousFunctionImmediateOutput)) {
                            previousPrompt = chatOrders.get(i).userPrompt;
                            break;
                        }
                    }
                    // If only the earlier prompt had a direction-to keyword, the two are joined as
                    // "P to X", or as "P X" when X already starts with "to". If neither prompt has
                    // the keyword, they are joined with " at " in the same way, for example "P at
                    // X". If only the current prompt has it, the prompt is sent unchanged.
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

            // The branch order sets the priority. A final direction with a from-to keyword is
            // checked first, then go-from-to, then direction-to (where a then-keyword selects
            // gm2), then a then-keyword alone, and otherwise gm1. Reordering the branches changes
            // which model handles a prompt that matches several checks.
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

            // startChat() without history opens a fresh chat for every prompt. Earlier turns
            // therefore reach the model only through the merged promptString built above, never
            // through chat state.
            chatFutures = model.startChat();


            Content content = new Content("user", List.of(new TextPart(promptString)));
            ListenableFuture<GenerateContentResponse> GenerateContentResponse = chatFutures.sendMessage(content);


            // Billable characters come from a separate countTokens call on the same content,
            // running on its own executor. The daily limit is checked before sending, while this
            // request's characters are added later and asynchronously. One request can therefore
            // take the total past the limit, and only the next request is refused.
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
                                // Only positive counts are recorded. A failed count, or an
                                // exception while reading it, is only logged and adds nothing, so
                                // counting never blocks or alters the reply.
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
                        public JsonObject apply(GenerateContentResponse input) {

                            // This runs before either branch, for text replies and function calls
                            // alike.
                            resetVariables();

                            // A non-empty text part takes precedence over function calls. The
                            // method returns right after reporting the text, so any function calls
                            // in the same response are ignored. Null or empty text falls through
                            // to the function-call loop.
                            if(input.getText()!=null) {
                                if (input.getText().length() > 0) {
                                    inputProceed = true;
                                    String AIResponse = input.getText();
                                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, onImmediateOutput, input.getText():"+input.getText());
                                    // Name replacement runs only when the check reports a model or
                                    // vendor name in the text. Each pattern matches whole words
                                    // only. The inline (?i) makes everything after it
                                    // case-insensitive, so "GEMINI" and "gemini" are both
                                    // replaced.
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
                                    // This reply is stored for the next prompt. On the next call,
                                    // inputCont runs the asking-location and asking-destination
                                    // checks on it and looks for it in the chat history to recover
                                    // the earlier prompt. It then decides whether the new prompt
                                    // is an answer to a question and should be merged with that
                                    // earlier prompt.
                                    previousFunctionImmediateOutput = AIResponse;
                                    // Callers receive originalPrompt, not promptString, so the
                                    // keyword expansion and merging done in inputCont never appear
                                    // as the user's own words.
                                    callback.onImmediateOutput(originalPrompt, AIResponse);
                                    return new JsonObject(Collections.emptyMap());
                                }else{
                                    Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, input.getText() length is 0:"+input.getText());
                                }
                            }

                            // Each argument is read in its own try block. A missing key makes
                            // getJsonPrimitive throw; that is logged and the variable keeps its ""
                            // default. A JSON null value yields null from getContentOrNull. Code
                            // below therefore sees both "" and null.
                            java.util.List<FunctionCallPart> functionCalls = input.getFunctionCalls();
                            // Every function call in the response is handled in order, so one
                            // prompt can start several fetches.
                            for (FunctionCallPart functionCall : functionCalls) {
                                Log.d("SingaporeMapAI", "Gemini, GenerateContentResponse, functionCall.getName():" + functionCall.getName());
                                if (functionCall.getName().equals("getIdentity")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String keyword = "";
                                    try {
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

                                    // The trailing number identifies which function call started
                                    // the fetch. Within this method each function name has its own
                                    // value: 1 to 15, plus 61.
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

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    if(categoryThree!=null) if(categoryThree.length()>0) uniqueList.add(categoryThree);
                                    if(categoryFour!=null) if(categoryFour.length()>0) uniqueList.add(categoryFour);
                                    if(categoryFive!=null) if(categoryFive.length()>0) uniqueList.add(categoryFive);
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    // When removeDuplicates leaves more than one business
                                    // category, the deduplicated list is joined with ", "; for
                                    // example, cafe and bakery give "cafe, bakery". Otherwise the
                                    // first collected entry is used as it is.
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.get(0);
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

                                    List<String> uniqueList = new java.util.ArrayList<>();
                                    if(categoryOne!=null) if(categoryOne.length()>0) uniqueList.add(categoryOne);
                                    if(categoryTwo!=null) if(categoryTwo.length()>0) uniqueList.add(categoryTwo);
                                    List<String> noDupList = LocationCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        // Location categories are joined with "; " rather than ",
                                        // ". The separator differs between the LocationCategory
                                        // and BusinessCategory families.
                                        category = String.join("; ", noDupList);
                                    }else{
                                        category = uniqueList.get(0);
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

                                    if(!isTimeout) fetchDirection(origin, destination, vehicle, 6);
                                } else if (functionCall.getName().equals("getDirectionsNoOriginDestination")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    String vehicle = "";
                                    try {
                                        vehicle = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("vehicle")));
                                    }catch (Exception e){e.printStackTrace();}

                                    inputProceed = true;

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

                                    if(!isTimeout) fetchBusStop(location, 8);
                                } else if (functionCall.getName().equals("getBusTiming")) {
                                    java.util.Map<String, JsonElement> args = functionCall.getArgs();
                                    // Unlike the other arguments, keyword here is read outside a
                                    // try block.
                                    String keyword = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(args.get("keyword")));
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
                                        // A literal "None", in any case and with surrounding
                                        // spaces, is turned into "" so that it falls into the same
                                        // defaults as a value the model left out.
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
                                        category = uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionToLocations keyword:"+keyword);

                                    // An empty origin defaults to "current" and an empty
                                    // destination to "nearest". A null value is passed on
                                    // unchanged.
                                    if (origin!=null) {
                                        // "current" and "nearest" are the values the direction
                                        // fetches receive when the model supplies no origin or
                                        // destination.
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }


                                    inputProceed = true;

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
                                    List<String> noDupList = BusinessCategory.removeDuplicates(uniqueList);
                                    String category = "";
                                    if(noDupList.size()>1){
                                        category = String.join(", ", noDupList);
                                    }else{
                                        category = uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionToRestaurants keyword:"+keyword);

                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }

                                    inputProceed = true;

                                    // categoryOne is passed on its own as well as inside the
                                    // joined list. The getDirectionsToBusiness branch passes null
                                    // in that slot.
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
                                        category = uniqueList.get(0);
                                    }
                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getDirectionsToBusiness keyword:"+keyword);

                                    if (origin!=null) {
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    if (destination!=null) {
                                        if(destination.isEmpty()) destination = "nearest";
                                    }

                                    inputProceed = true;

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
                                        category = uniqueList.get(0);
                                    }

                                    Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input getLocationThenDirections keyword:"+keyword);

                                    inputProceed = true;
                                    //if origin destination empty then default is current location
                                    if (origin!=null) {
                                        // Empty location and origin both fall back to "current"
                                        // before the keyword checks below, so those checks never
                                        // see "".
                                        if(origin.isEmpty()) origin = "current";
                                    }
                                    // Any origin without a current-location keyword is replaced
                                    // with "current", so these routes start from a
                                    // current-location value even when the model named another
                                    // place.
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
                                        category = uniqueList.get(0);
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

                                    // Like the restaurant direction call, this passes categoryOne
                                    // separately; the business variant passes null in that slot.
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
                                        category = uniqueList.get(0);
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

                                    if(!isTimeout) fetchFunctionsThenDirection(null, category, location, origin, destination, vehicle, 12);
                                }
                            }

                            return new JsonObject(Collections.emptyMap());
                        }
                    },
                    Executors.newSingleThreadExecutor());

            // Both flags start false for each request. The transform sets inputProceed before it
            // starts any fetch and skips every fetch once isTimeout is true, so a reply that
            // arrives after the timer has fired starts no lookup.
            inputProceed = false;
            isTimeout = false;
            // Any pending timer from the previous request is removed before a new one is posted.
            // The timer reads handleFunctionCallFuture when it fires, and that field already
            // points at this request's future, so an older timer left in place would cancel this
            // request and report it as cancelled.
            if(inputHandler!=null) inputHandler.removeCallbacks(inputTask);
            inputHandler = new Handler(Looper.getMainLooper());
            // cancel the request when no answer has arrived before the timeout
            inputTask = new Runnable(){
                @Override
                public void run() {
                    // inputProceed becomes true only for a non-empty text reply or a recognised
                    // function name. A reply with empty text and no known function call leaves it
                    // false, so the timer still fires and reports a cancellation.
                    if(!inputProceed){
                        Log.d("SingaporeMapAI", "Gemini, handleFunctionCallFuture input timeout!");
                        isTimeout = true;

                        // isTimeout is set just before this call, so even if the transform has
                        // already started running, it skips every fetch it would otherwise
                        // trigger.
                        handleFunctionCallFuture.cancel(true);

                        callback.onFunctionCancelled(true);
                    }
                }
            };
            // 30000 ms is 30 seconds, counted on the main looper from the moment the request is
            // sent. If nothing usable has arrived by then, the timer marks isTimeout, cancels the
            // future and reports onFunctionCancelled(true).
            inputHandler.postDelayed(inputTask, 30000L);
    }

}
