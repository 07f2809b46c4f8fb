/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences". Getters
 * return the caller's default for a missing key. Each setter opens its own editor and applies it.
 */
package evvero.mobile.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value access to the app's default SharedPreferences file.
 */
public class ApplicationPreferences {

    protected final SharedPreferences preferences;

    public ApplicationPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Lets a caller batch several puts into one apply or commit, which the caller must call.
     */
    public SharedPreferences.Editor createEditor() {
        return preferences.edit();
    }

    public String getStringForKey(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getIntForKey(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBooleanForKey(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValueForKey(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setValueForKey(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
