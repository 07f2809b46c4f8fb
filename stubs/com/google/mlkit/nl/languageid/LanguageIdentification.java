/*
 * Stand-in for LanguageIdentification of ML Kit language identification
 * (com.google.mlkit:language-id), which Maven Central does not serve, and for its on-device model.
 * Written for this project from its callers. It tells languages apart by a plain rule: the script
 * most of the letters are written in, and for Latin letters which small list of common words the
 * text's words fall in most (English, Malay, Spanish, French, German); Latin text with none of them
 * is English when its words look like words (vowels among the letters, no long consonant runs),
 * else undetermined ("und"), as are texts without letters.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageIdentification {
    private static final Map<String, Set<String>> COMMON_WORDS = Map.of(
            "en", Set.of("the", "a", "an", "to", "of", "in", "at", "on", "is", "are", "me", "my", "find", "where", "what", "how", "when", "which",
                    "who", "show", "near", "nearest", "nearby", "from", "for", "and", "or", "please", "i", "you", "can", "get", "go", "take", "by",
                    "with", "some", "good", "best", "bus", "stop", "station", "restaurant", "restaurants", "food", "traffic", "camera", "direction",
                    "directions", "there", "this", "that", "do", "does", "will", "time", "arrival", "help", "need", "want", "your", "it", "around",
                    "closest", "route", "way", "hello", "hi", "thanks"),
            "ms", Set.of("di", "ke", "dan", "yang", "saya", "mana", "cari", "ada", "tidak", "ini", "itu", "untuk", "dengan", "boleh", "apa",
                    "berapa", "makan", "terdekat", "jalan", "dari", "bas", "stesen"),
            "es", Set.of("el", "la", "los", "las", "de", "donde", "dónde", "está", "que", "por", "para", "una", "un", "y", "con", "es", "cómo",
                    "cerca", "restaurante"),
            "fr", Set.of("le", "les", "des", "est", "où", "une", "et", "pour", "avec", "je", "du", "au", "quel", "près", "gare"),
            "de", Set.of("der", "die", "das", "und", "ist", "wo", "ich", "nicht", "mit", "zu", "ein", "eine", "nach", "bitte"));
    private static final Map<Character.UnicodeScript, String> SCRIPTS = Map.of(
            Character.UnicodeScript.HAN, "zh", Character.UnicodeScript.HIRAGANA, "ja", Character.UnicodeScript.KATAKANA, "ja",
            Character.UnicodeScript.HANGUL, "ko", Character.UnicodeScript.ARABIC, "ar", Character.UnicodeScript.CYRILLIC, "ru",
            Character.UnicodeScript.THAI, "th", Character.UnicodeScript.DEVANAGARI, "hi", Character.UnicodeScript.TAMIL, "ta",
            Character.UnicodeScript.GREEK, "el");

    public static LanguageIdentifier getClient() {
        return text -> Tasks.forResult(identify(text == null ? "" : text));
    }

    static String identify(String text) {
        Map<Character.UnicodeScript, Integer> letters = new HashMap<>();
        text.codePoints().filter(Character::isLetter).forEach(c -> letters.merge(Character.UnicodeScript.of(c), 1, Integer::sum));
        if (letters.isEmpty()) return "und";
        Character.UnicodeScript script = letters.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        if (script != Character.UnicodeScript.LATIN) return SCRIPTS.getOrDefault(script, "und");

        String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+");
        String best = null;
        int bestCount = 0;
        for (String language : new String[]{"en", "ms", "es", "fr", "de"}) {
            int count = 0;
            for (String w : words) if (COMMON_WORDS.get(language).contains(w)) count++;
            if (count > bestCount) {
                best = language;
                bestCount = count;
            }
        }
        if (best != null) return best;
        String latin = text.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        double vowels = latin.replaceAll("[^aeiouy]", "").length() / (double) Math.max(1, latin.length());
        boolean wordLike = vowels >= 0.2 && vowels <= 0.7 && !text.toLowerCase(Locale.ROOT).matches("(?s).*[bcdfghjklmnpqrstvwxz]{5,}.*");
        return wordLike ? "en" : "und";
    }
}
