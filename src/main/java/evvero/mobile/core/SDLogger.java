package evvero.mobile.core;

import android.util.Log;

/**
 * Static log helpers used across the app; all messages go to logcat under one tag.
 */
public class SDLogger {

    private static final String TAG = "Evvero";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
