/*
 * Parses text into numbers without throwing. Each tryParse method trims surrounding whitespace
 * first, and returns the caller's default when the value is null or cannot be parsed.
 */
package evvero.mobile.core;

/**
 * Null-safe string checks and number parsing with a fallback value.
 */
public class StringTools {

    public static boolean isStringEmpty(String value) {
        // A whitespace-only string such as " " counts as non-empty.
        return value == null || value.length() == 0;
    }

    public static int tryParseInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Because of the trim, " 42 " parses to 42. Input such as "4 2" or "" still throws and
            // gets the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long tryParseLong(String value, long defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Values outside the long range, such as "9223372036854775808", throw and fall back to
            // the default instead of wrapping.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double tryParseDouble(String value, double defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Double.parseDouble also accepts "NaN", "Infinity" and "1e3", so these parse instead
            // of falling back.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
