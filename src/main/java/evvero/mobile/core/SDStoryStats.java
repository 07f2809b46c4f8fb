package evvero.mobile.core;

import java.util.UUID;

import evvero.mobile.SDApplication;

/**
 * Identity sent with analytics hits and business requests.
 */
public class SDStoryStats {

    private static final String KEY_SD_UID = "sdUid";

    /** Per-install id, created on first use and kept in the preferences. */
    public static String SDuId = loadSDuId();

    private static String loadSDuId() {
        if (SDApplication.getContext() == null)
            return UUID.randomUUID().toString();

        SDPreferences preferences = SDPreferences.getInstance();
        String uid = preferences.getStringForKey(KEY_SD_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.setValueForKey(KEY_SD_UID, uid);
        }
        return uid;
    }
}
