package evvero.mobile.modules.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text clean-up and keyword checks for prompts and place names. Methods without a null check throw
 * on null input.
 */
public class StringHelper {

    public static String capitalizeFirstLetter(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // Only the first character changes; the rest keeps its case.
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    public static String toTitleCase(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // Splitting on single spaces yields empty words for runs of spaces; they are skipped, so
        // "hELLO  world" becomes "Hello World".
        String[] words = input.split(" ");
        StringBuilder titleCase = new StringBuilder();
        for (String word : words) {
            if (word.length() > 0) {
                titleCase.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1).toLowerCase())
                        .append(" ");
            }
        }
        return titleCase.toString().trim();
    }


    public static String uppercaseKeywords(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        // Each keyword is uppercased wherever it occurs, in any case and without word boundaries.
        String[] keywords = {"mrt", "lrt", "hdb","atm","cctv","pie","bke","aye","ecp","mce","kje","sle","kpe","tpe"};

        for (String keyword : keywords) {
            // Create a regular expression pattern to match the keyword with case-insensitivity
            String regex = "(?i)" + keyword;
            // Replace all occurrences of the keyword with its uppercase version
            input = input.replaceAll(regex, keyword.toUpperCase());
        }

        return input;
    }

    public static String removeTheInFrontOf(String input){
        if (input == null || input.isEmpty()) {
            return input;
        }
        // The test trims, but the removal works on the original text and keeps what follows, so
        // "The Shop" becomes " Shop".
        if(input.trim().toLowerCase().startsWith("the")){
            return input.replaceFirst("(?i)The","");
        }
        return input;
    }

    public static String modifiedBusStopName(String input){
        if (input == null || input.isEmpty()) {
            return input;
        }
        // Only whole-word abbreviations are expanded, in any case, so "opp blk 5" becomes
        // "Opposite Block 5".
        String result = input
                .replaceAll("\\b(?i)opp\\b", "Opposite")
                .replaceAll("\\b(?i)bef\\b", "Before")
                .replaceAll("\\b(?i)aft\\b", "After")
                .replaceAll("\\b(?i)blk\\b", "Block")
                .replaceAll("\\b(?i)rd\\b", "Road");
        return result;
    }

    // Methods for replacing specific terms in addresses
    public static String modifiedAddressName(String input){
        if (input == null || input.isEmpty()) {
            return input;
        }
        String result = input
                .replaceAll("\\b(?i)blk\\b", "Block")
                .replaceAll("\\b(?i)rd\\b", "Road");
        return result;
    }

    public static String removeLastDot(String text) {
        // Removes one trailing dot only, so "a.." becomes "a.".
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Drops six trailing digits, then trims, so "Main Road 123456" becomes "Main Road". With seven
     * trailing digits only the last six go.
     */
    public static String removeLastSixIfInteger(String input){
        if (input == null || input.length() < 6) {
            return input;
        }

        String lastSix = input.substring(input.length() - 6);
        if (lastSix.matches("\\d{6}")) { // Check if the last 6 characters are digits
            // Remove the last 6 characters
            String remain = input.substring(0, input.length() - 6);

            return remain.trim();
        }
        return input;
    }

    public static String removeParenthesesContent(String input) {
        // Removes each "(...)" group together with the whitespace around it, so "Main Stn (Exit
        // A)" becomes "Main Stn".
        return input.replaceAll("\\s*\\([^)]*\\)\\s*", "").trim();
    }

    /**
     * Returns the first non-empty bracketed text, so "Stop (B12345)" gives "B12345".
     */
    public static String getValueInsideParentheses(String input) {
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            // Fallback when no closed group matches: returns the text after the first "(" minus
            // its last character, or "" when nothing follows it.
            String[] results = input.split("\\(");
            if(results.length>1){
                String result = results[1];
                return result.substring(0,result.length()-1);
            }
            return "";
        }
    }

    public static boolean checkBusStopId(String input) {
        // Needs "B" or "b" and at least five digits at the very start; anything may follow, so
        // "b12345 x" matches.
        String regex = "(?i)^b\\d{5,}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static int countCommas(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ',') {
                count++;
            }
        }
        return count;
    }

    public static String replaceOrWithCommaExceptLast(String input) {
        // Splits only on the exact lowercase " or " with spaces, so "a OR b" comes back unchanged.
        // "a or b or c" becomes "a, b, or c".
        String[] parts = input.split(" or ");

        if (parts.length < 2) {
            return input;
        }

        // Keep at most the first five options
        if (parts.length > 5) {
            // Six options "a" to "f" give "a, b, c, d, or e".
            parts = Arrays.copyOfRange(parts, 0, 5);
        }

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < parts.length - 1; i++) {
            result.append(parts[i]).append(", ");
        }

        result.append("or ").append(parts[parts.length - 1]);

        return result.toString();
    }

    /**
     * Removes every element equal to string from the given list itself and returns that same list;
     * an unmodifiable list throws.
     */
    public static List<String> removeSpecificString(List<String> list, String string){
        List<String> removeString = new ArrayList<>();
        removeString.add(string);

        list.removeAll(removeString);

        return list;
    }


    public static boolean containsOtherBuildingLocationKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // Whole words only, in any case, so "mrt" matches too.
        String regexPattern = "\\b(car park|MRT|taxi|bus stop)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsAllMRTKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(entrance|MRT|exit|LRT)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsUserCurrentLocationKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // "me" and "here" are standalone alternatives, so "take me to" matches as well.
        String regexPattern = "\\b(my location|user location|my current location|user current location|current|nearest|nearby|here|closest|me)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsSpecialDestinationKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // Also matches pronouns, so any sentence containing "it" or "them" matches.
        String regexPattern = "\\b(user location|user current location|location|current|nearest|nearby|closest|there|them|it|place)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsPublicTransportationKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(bus|taxi|mrt|lrt)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsPublicTransportationExceptTaxiKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(bus|mrt|lrt)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsDrivingCarKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(car|driving)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsUCVenue(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // Needs "U/C" and "TOP" both as separate words, in either order, e.g. "U/C, TOP soon".
        String regexPattern = "\\b(U/C\\b.*\\bTOP\\b|\\bTOP\\b.*\\bU/C)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    // Matches a follow-up request for directions, e.g. "then go there" or "and take me to"
    public static boolean containsThenDirectionsKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(then find (the )?direction(s)? (to)?|then search (the )?direction(s)? (to)?|then direction(s)? (to)?|and find (the )?direction(s)? (to)?|and search (the )?direction(s)? (to)?|and direction(s)? (to)?|then go (to)?|then go there|and go (to)?|and go there|then take (me|us)?( to)?|then take (me|us)? there|and take (me|us)?( to)?|and take (me|us)? there)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    // Matches a request for directions, e.g. "directions to", "go to" or "take me to"
    public static boolean containsDirectionToKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // Any standalone "go" or "direction(s)" matches, with or without a following "to".
        String regexPattern = "\\b(direction(s)?( to)?|go( to)?|take (me|us)?( to)?)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsFunctionAskingDestination(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b((what )?destination|(what )?direction(s)?)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsFunctionAskingLocation(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // "what" is optional, so any standalone "location" matches.
        String regexPattern = "\\b(what )?location\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsDirectionFromToKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // After trimming, the sentence must begin with "find direction from" or "find directions
        // from" and contain " to " with spaces on both sides; a trailing "to" does not count.
        boolean startWithFindDirection = sentence.trim().toLowerCase().startsWith("find directions from")||sentence.trim().toLowerCase().startsWith("find direction from");
        boolean containsTo = sentence.trim().toLowerCase().contains(" to ");


        return startWithFindDirection && containsTo;
    }

    public static boolean containsGoFromToKeyword(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b((to )?go from|(to )?find direction(s)? from)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Here the phrase may appear anywhere, but " to " with spaces on both sides is still
        // required.
        boolean containsTo = sentence.trim().toLowerCase().contains(" to ");

        // Check if the pattern is found in the sentence
        return matcher.find() && containsTo;
    }

    public static boolean containsGeminiorGoogle(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\b(gemini|google|(a )?large language model|model bahasa (yang )?besar|大型语言模型(,)?)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsWhatsYourName(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        // "what's your name" is covered by the optional "'s" and "what is your name" by the
        // optional "is ".
        String regexPattern = "\\b(what (is )?your name|what('s)? your name)\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsWhatAreYou(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\bwhat are you\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }

    public static boolean containsWhoAreYou(String sentence) {
        if (sentence == null || sentence.isEmpty()) {
            return false;
        }

        String regexPattern = "\\bwho are you\\b";

        // Compile the regex pattern with case-insensitivity
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);

        // Match the pattern against the sentence
        Matcher matcher = pattern.matcher(sentence);

        // Check if the pattern is found in the sentence
        return matcher.find();
    }
}
