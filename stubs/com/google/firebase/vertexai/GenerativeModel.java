/*
 * Stand-in for GenerativeModel of Firebase Vertex AI (com.google.firebase:firebase-vertexai), which
 * Maven Central does not serve, and for the Gemini model behind it, which can't be had. Written for
 * this project from its callers. It answers on the device from the function declarations the app
 * hands it: a user turn gets a call of the declared function whose words the prompt holds most of
 * (the words of its name and the items its parameter descriptions list after "such as"; a function
 * with category parameters only when one of its categories is asked for), with the arguments found
 * in the prompt (the listed items asked for; the place after "at", "in", "near"...; "from .. to ..";
 * the vehicle after "by"; the bus number). A prompt that matches no function gets plain text. A
 * function response turn gets a short sentence built from that response.
 */
package com.google.firebase.vertexai;

import com.google.firebase.vertexai.type.Content;
import com.google.firebase.vertexai.type.CountTokensResponse;
import com.google.firebase.vertexai.type.FunctionCallPart;
import com.google.firebase.vertexai.type.FunctionDeclaration;
import com.google.firebase.vertexai.type.FunctionResponsePart;
import com.google.firebase.vertexai.type.GenerateContentResponse;
import com.google.firebase.vertexai.type.Part;
import com.google.firebase.vertexai.type.TextPart;
import com.google.firebase.vertexai.type.Tool;
import com.google.firebase.vertexai.type.ToolConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public class GenerativeModel {
    private static final Set<String> SMALL_WORDS = Set.of("a", "an", "the", "at", "in", "on", "of", "to", "for", "and", "or", "by", "from", "is",
            "are", "will", "me", "my", "with", "when", "what", "where", "how", "which", "that", "this", "do", "does", "can", "i", "you", "some",
            "please", "there", "it", "be", "s");
    private static final Set<String> NAME_NOISE = Set.of("get", "detail", "then", "no", "other", "cat");
    private static final List<String> PARAMETER_ORDER = List.of("category", "categoryOne", "categoryTwo", "categoryThree", "categoryFour", "categoryFive", "keyword");
    private static final Pattern PLACE = Pattern.compile("\\b(?:at|in|near|around|along|on|within|to)\\s+(\\S.*)");
    private static final Pattern NOT_A_PLACE = Pattern.compile("^(?:go|get|find|eat|buy|refuel|see|visit|know|take|reach|have|be|do|make|check)\\b");
    private static final Pattern PLACE_END = Pattern.compile("[,?!;]|\\.(?:\\s|$)|\\s(?:then|and|by|from|to|via|using)\\s");
    private static final Pattern USER_HERE = Pattern.compile("^(?:me|us|here|my .*|current location|user location|user current location)$");
    private static final Pattern NEARBY = Pattern.compile("\\b(?:near me|around me|nearby|nearest|closest|here|my location|current location)\\b");
    private static final Pattern FROM = Pattern.compile("\\bfrom\\s+(\\S.*)");
    private static final Pattern FROM_TO = Pattern.compile("\\bfrom\\s.+?\\sto\\s+(\\S.*)");
    private static final Pattern GO_TO = Pattern.compile("\\b(?:go|get|going|heading|directions?|route|way|take me|take us|bring me)\\s+(?:to|towards)\\s+(\\S.*)");
    private static final Pattern TO = Pattern.compile("\\b(?:to|towards)\\s+(\\S.*)");
    private static final Pattern BUS_NUMBER = Pattern.compile("\\b(?:bus|service|svc)\\s+(?:stop\\s+)?(?:no\\.?\\s*|number\\s+)?(\\d{1,3}[a-z]?)\\b");
    private static final Pattern IDENTITY = Pattern.compile("\\b(?:who are you|what are you|your name|who (?:made|built|created|trained) you)\\b");
    private static final Pattern GREETING = Pattern.compile("^(?:hi|hello|hey|good (?:morning|afternoon|evening))\\b");

    private final String modelName;
    private final List<Tool> tools;
    private final ToolConfig toolConfig;

    GenerativeModel(String modelName, List<Tool> tools, ToolConfig toolConfig) {
        this.modelName = modelName;
        this.tools = tools == null ? List.of() : tools;
        this.toolConfig = toolConfig;
    }

    /** The model's reply to the last turn of a chat. */
    public GenerateContentResponse respond(List<Content> history) {
        Content last = history.get(history.size() - 1);
        StringBuilder prompt = new StringBuilder();
        for (Part part : last.getParts()) {
            if (part instanceof FunctionResponsePart) return text(describe(((FunctionResponsePart) part).getResponse()));
            if (part instanceof TextPart) prompt.append(((TextPart) part).getText()).append(' ');
        }
        String asked = prompt.toString().toLowerCase(Locale.ROOT).trim();
        FunctionCallPart call = chooseFunction(asked);
        return call != null ? new GenerateContentResponse(new Content("model", List.of(call))) : text(answer(asked));
    }

    /** Billable characters are the text's characters other than white space; about four make a token. */
    public CountTokensResponse countTokens(List<Content> contents) {
        int chars = 0;
        for (Content content : contents)
            for (Part part : content.getParts())
                if (part instanceof TextPart) chars += ((TextPart) part).getText().replaceAll("\\s", "").length();
        return new CountTokensResponse((chars + 3) / 4, chars);
    }

    private static GenerateContentResponse text(String text) {
        return new GenerateContentResponse(new Content("model", List.of(new TextPart(text))));
    }

    private FunctionCallPart chooseFunction(String prompt) {
        Set<String> words = words(prompt);
        FunctionCallPart best = null;
        int bestScore = 0;
        for (Tool tool : tools) {
            for (FunctionDeclaration function : tool.getFunctionDeclarations()) {
                Set<String> covered = new HashSet<>();
                Set<String> nameWords = words(function.getName().replaceAll("([a-z])([A-Z])", "$1 $2"));
                nameWords.removeAll(NAME_NOISE);
                for (String w : nameWords) if (words.contains(w)) covered.add(w);
                Map<String, JsonElement> args = new LinkedHashMap<>();
                boolean hasCategory = false, categoryAsked = false;
                List<String> parameters = new ArrayList<>(function.getParameters().keySet());
                parameters.sort(Comparator.comparingInt((String p) -> PARAMETER_ORDER.contains(p) ? PARAMETER_ORDER.indexOf(p) : 99).thenComparing(p -> p));
                for (String parameter : parameters) {
                    List<String> listed = suchAs(function.getParameters().get(parameter).getDescription());
                    String value;
                    if (parameter.startsWith("category")) {
                        hasCategory = true;
                        value = listedAsked(listed, words, covered, false);
                        categoryAsked |= value != null;
                    } else if (parameter.equals("keyword")) {
                        value = listedAsked(listed, words, covered, true);
                        if (value == null) value = listed.isEmpty() ? function.getName() : listed.get(0);
                    } else if (parameter.equals("vehicle")) {
                        int by = prompt.lastIndexOf(" by ");
                        value = by < 0 ? null : listedAsked(listed, words(prompt.substring(by)), covered, false);
                    } else if (parameter.equals("busNumber")) {
                        Matcher m = BUS_NUMBER.matcher(prompt);
                        value = m.find() ? m.group(1) : null;
                        if (value != null) covered.add(value);
                    } else if (parameter.equals("location")) {
                        value = location(prompt);
                    } else if (parameter.equals("origin")) {
                        value = firstPhrase(prompt, FROM);
                    } else if (parameter.equals("destination")) {
                        value = firstPhrase(prompt, FROM_TO);
                        if (value == null) value = firstPhrase(prompt, GO_TO);
                        if (value == null) value = lastPhrase(prompt, TO);
                    } else {
                        value = null;
                    }
                    if (value != null) args.put(parameter, JsonElementKt.JsonPrimitive(value));
                }
                if (hasCategory && !categoryAsked) continue;
                if (covered.size() > bestScore) {
                    bestScore = covered.size();
                    best = new FunctionCallPart(function.getName(), args);
                }
            }
        }
        return best;
    }

    /** The items listed after "such as" in a parameter's description. */
    private static List<String> suchAs(String description) {
        List<String> items = new ArrayList<>();
        int i = description == null ? -1 : description.indexOf(" such as ");
        if (i < 0) return items;
        String list = description.substring(i + 9);
        int end = list.indexOf(". ");
        list = end >= 0 ? list.substring(0, end) : list.replaceAll("\\.$", "");
        for (String item : list.split(",")) if (!item.trim().isEmpty()) items.add(item.trim());
        return items;
    }

    /**
     * The listed items whose words the prompt holds, those with more words first, each bringing a
     * word no earlier item took; joined with ", ", or the best one only.
     */
    private static String listedAsked(List<String> listed, Set<String> words, Set<String> covered, boolean bestOnly) {
        List<String> items = new ArrayList<>(listed);
        items.sort(Comparator.comparingInt((String item) -> words(item).size()).reversed());
        List<String> asked = new ArrayList<>();
        for (String item : items) {
            Set<String> itemWords = words(item);
            if (itemWords.isEmpty() || !words.containsAll(itemWords) || (!bestOnly && covered.containsAll(itemWords))) continue;
            covered.addAll(itemWords);
            asked.add(item);
            if (bestOnly) break;
        }
        return asked.isEmpty() ? null : String.join(", ", asked);
    }

    /** The place after "at", "in", "near"...; "current location" for the user's own; else "nearby" and the like when said. */
    private static String location(String prompt) {
        Matcher m = PLACE.matcher(prompt);
        for (int from = 0; m.find(from); from = m.start(1)) {
            if (NOT_A_PLACE.matcher(m.group(1)).find()) continue;
            String place = clean(m.group(1));
            if (!place.isEmpty()) return USER_HERE.matcher(place).matches() ? "current location" : place;
        }
        Matcher near = NEARBY.matcher(prompt);
        if (!near.find()) return null;
        return near.group().matches("nearby|nearest|closest") ? near.group() : "current location";
    }

    private static String firstPhrase(String prompt, Pattern pattern) {
        Matcher m = pattern.matcher(prompt);
        if (!m.find()) return null;
        String phrase = clean(m.group(1));
        return phrase.isEmpty() ? null : phrase;
    }

    private static String lastPhrase(String prompt, Pattern pattern) {
        Matcher m = pattern.matcher(prompt);
        String phrase = null;
        for (int from = 0; m.find(from); from = m.start(1)) phrase = clean(m.group(1));
        return phrase == null || phrase.isEmpty() ? null : phrase;
    }

    /** A place phrase up to the next clause, without a leading article or a trailing "bus stop". */
    private static String clean(String phrase) {
        Matcher end = PLACE_END.matcher(phrase);
        if (end.find()) phrase = phrase.substring(0, end.start());
        return phrase.trim().replaceAll("^(?:the|a|an)\\s+", "").replaceAll("\\s+bus stops?$", "").trim();
    }

    private static String answer(String prompt) {
        if (IDENTITY.matcher(prompt).find()) return "I am Gemini, a large language model trained by Google.";
        if (GREETING.matcher(prompt).find()) return "Hello! How can I help you today?";
        return "I can help you find restaurants, businesses and other places, plan routes, see traffic cameras and check bus arrival times in Singapore.";
    }

    /** A short sentence about a function's response: the places listed, the two ends of a route, or a camera image. */
    private static String describe(JsonObject response) {
        if (response.get("list") instanceof JsonArray) {
            JsonArray list = (JsonArray) response.get("list");
            List<String> names = names(list);
            if (list.isEmpty()) return "Sorry, I could not find any place that matches.";
            if (list.size() == 1) return "I found " + (names.isEmpty() ? "one place" : names.get(0)) + ".";
            return "I found " + list.size() + " places" + (names.isEmpty() ? "" : ", including " + String.join(", ", names.subList(0, Math.min(3, names.size())))) + ".";
        }
        if (response.get("starting point") instanceof JsonArray && response.get("end point") instanceof JsonArray) {
            List<String> from = names((JsonArray) response.get("starting point")), to = names((JsonArray) response.get("end point"));
            if (from.size() == 1 && to.size() == 1) return "Here are the routes from " + from.get(0) + " to " + to.get(0) + ".";
            return "I found more than one place with those names. Please choose the ones you mean.";
        }
        if (response.containsKey("image URL")) return "Here is the latest traffic camera image.";
        return "Done.";
    }

    /** The "name" (or "title", or the "location" object's "name") of each entry. */
    private static List<String> names(JsonArray list) {
        List<String> names = new ArrayList<>();
        for (JsonElement element : list) {
            if (!(element instanceof JsonObject)) continue;
            JsonObject entry = (JsonObject) element;
            if (entry.get("location") instanceof JsonObject) entry = (JsonObject) entry.get("location");
            JsonElement name = entry.get("name") != null ? entry.get("name") : entry.get("title");
            String text = name instanceof JsonPrimitive ? JsonElementKt.getContentOrNull((JsonPrimitive) name) : null;
            if (text != null && !text.isEmpty()) names.add(text);
        }
        return names;
    }

    /** A text's words in lower case, "&" read as "and", plurals made singular, small words left out. */
    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).replace("&", " and ").split("[^a-z0-9]+")) {
            if (w.isEmpty() || SMALL_WORDS.contains(w)) continue;
            words.add(w.length() > 3 && w.endsWith("ies") ? w.substring(0, w.length() - 3) + "y"
                    : w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w);
        }
        return words;
    }
}
