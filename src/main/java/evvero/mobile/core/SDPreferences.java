/*
 * Settings are read through the inherited preferences object, each with its own default, and
 * written through apply(). getInstance keeps one instance per application context. admobInit and
 * hmsDeviceChecking are plain fields, so they start over in each process. The reward methods share
 * one threshold, max(1, minRewardReq): showInterstitialAd compares the stored points with it, and
 * subtractRewardCollection spends it.
 */
package evvero.mobile.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import evvero.mobile.SDApplication;
import evvero.mobile.core.storage.ApplicationPreferences;

/**
 * App-wide settings in the default SharedPreferences, reached through getInstance() with the
 * application context.
 *
 * Values that nothing in the app writes (API and category versions, reward limits, interstitial
 * timeout, ...) fall back to the defaults below.
 */
public class SDPreferences extends ApplicationPreferences {

    public static final int DEFAULT_API_VERSION = 1;
    public static final int DEFAULT_CATEGORY_VERSION = 1;
    public static final int DEFAULT_INTERSTITIAL_TIMEOUT = 10000;
    public static final long DEFAULT_SHOW_REWARD_AD = 1L;
    public static final long DEFAULT_MAX_WATCH_VIDEO_ADS = 100L;
    public static final long DEFAULT_MIN_REWARD_REQ = 2L;

    /**
     * Replaced by getInstance whenever SDApplication's context differs from the one this instance
     * was built with.
     */
    private static SDPreferences sInstance;

    // Per process, not stored: MobileAds.initialize runs once on each launch until cleared.
    private boolean admobInit = true;
    private boolean hmsDeviceChecking = false;

    private final Context context;

    private SDPreferences(Context context) {
        super(context);
        this.context = context;
    }

    /** The settings of the running application (a new one, as in each test, gets its own). */
    public static synchronized SDPreferences getInstance() {
        Context context = SDApplication.getContext();
        // Compares the contexts by identity. A new Application object gets a fresh instance even
        // if an old one is cached, so stale preferences of an earlier context are not reused.
        if (sInstance == null || sInstance.context != context)
            sInstance = new SDPreferences(context);
        return sInstance;
    }

    private void putBoolean(String key, boolean value) {
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value. Only the disk write happens later, in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /* ads initialisation and HMS */

    public void AdmobInit(boolean value) {
        // Starts true in every new process. It stays true until a caller passes false.
        admobInit = value;
    }

    public boolean isAdmobInit() {
        return admobInit;
    }

    public void HMSDeviceChecking(boolean value) {
        hmsDeviceChecking = value;
    }

    public boolean isHMSDeviceChecking() {
        return hmsDeviceChecking;
    }

    public void setHMSDevice(boolean value) {
        putBoolean("HMSDevice", value);
    }

    public void setHMSDebug(String value) {
        putString("HMSDebug", value);
    }

    /* server versions */

    public int getAPIVersion() {
        // 1 when nothing is stored under "apiVersion". The same holds for "categoryVersion" below.
        return preferences.getInt("apiVersion", DEFAULT_API_VERSION);
    }

    public int getCategoryVersion() {
        return preferences.getInt("categoryVersion", DEFAULT_CATEGORY_VERSION);
    }

    /* push notifications */

    public String getFirebaseToken() {
        return preferences.getString("firebaseToken", null);
    }

    public void setFirebaseToken(String token) {
        putString("firebaseToken", token);
    }

    public String getPushNotificationServerId() {
        // Returns "" rather than null before any id is stored, unlike getFirebaseToken.
        return preferences.getString("pushNotificationServerId", "");
    }

    public void setPushNotificationServerId(String serverId) {
        putString("pushNotificationServerId", serverId);
    }

    public void setPushNotificationRegisteredTime(long time) {
        putLong("pushNotificationRegisteredTime", time);
    }

    /**
     * Stores the alert under key as a JSON object {"title", "message", "url"} for the map screen
     * to show.
     */
    public void setAlertPushNotification(String key, String title, String message, String url) {
        // JSONObject.put with a null value removes the key, so an alert with a null url is stored
        // without a "url" field rather than with "url": null.
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("message", message);
            json.put("url", url);
        } catch (JSONException e) {
            SDLogger.printStackTrace(e, "setAlertPushNotification");
        }
        putString(key, json.toString());
    }

    /* misc */

    public boolean getForceClearCache() {
        return preferences.getBoolean("forceClearCache", false);
    }

    public void setAdvertisingId(String advertisingId) {
        putString("advertisingId", advertisingId);
    }

    public boolean getDirectionIcon() {
        return preferences.getBoolean("directionIcon", true);
    }

    public void setDirectionIcon(boolean value) {
        putBoolean("directionIcon", value);
    }

    public boolean getBusNotifTooltip() {
        return preferences.getBoolean("busNotifTooltip", true);
    }

    public void setBusNotifTooltip(boolean value) {
        putBoolean("busNotifTooltip", value);
    }

    /** The user's last stored position; 0 when none is stored. */
    public double getUserPosLong() {
        // SharedPreferences has no double type, so the position is stored as the raw bits of the
        // double in a long. The default is the bits of 0.0, which decodes back to 0.0.
        return Double.longBitsToDouble(preferences.getLong("userPosLong", Double.doubleToLongBits(0)));
    }

    public double getUserPosLat() {
        return Double.longBitsToDouble(preferences.getLong("userPosLat", Double.doubleToLongBits(0)));
    }

    /* interstitial ads */

    public boolean getShowInterstitialAfterPause() {
        return preferences.getBoolean("showInterstitialAfterPause", false);
    }

    public void setShowInterstitialAfterPause(boolean value) {
        putBoolean("showInterstitialAfterPause", value);
    }

    public int getInterstitialTimeout() {
        // The value is in milliseconds if it is used as a timeout, e.g. 10000 for 10 seconds.
        return preferences.getInt("interstitialTimeout", DEFAULT_INTERSTITIAL_TIMEOUT);
    }

    public void setInterstitialTimeout(int timeout) {
        preferences.edit().putInt("interstitialTimeout", timeout).apply();
    }

    public void setInterstitialAdStatus(String status) {
        putString("interstitialAdStatus", status);
    }

    public void setBBAdStatus(String status) {
        putString("BBAdStatus", status);
    }

    /* reward points: min reward requirement points buy one start without the interstitial */

    public long getShowRewardAd() {
        // Values below 1 turn the reward scheme off (see showInterstitialAd).
        return preferences.getLong("showRewardAd", DEFAULT_SHOW_REWARD_AD);
    }

    public Long getMaxWatchVideoAds() {
        // The long from SharedPreferences is autoboxed into the Long return type.
        return preferences.getLong("maxWatchVideoAds", DEFAULT_MAX_WATCH_VIDEO_ADS);
    }

    public Long getMinRewardReq() {
        return preferences.getLong("minRewardReq", DEFAULT_MIN_REWARD_REQ);
    }

    public int getRewardCollection(Context context) {
        return preferences.getInt("rewardCollection", 0);
    }

    public void setRewardCollection(Context context, int points) {
        preferences.edit().putInt("rewardCollection", points).apply();
    }

    /**
     * False when reward ads are on and the user holds enough points for one ad-free start.
     */
    public boolean showInterstitialAd(Context context) {
        // Reward ads are off here, so the interstitial is always shown whatever points are held.
        if (getShowRewardAd() < 1L)
            return true;
        // Example: with minRewardReq 2 and 3 points, 3 < 2 is false, so the start is ad-free. A
        // stored minRewardReq of 0 is raised to 1, so at least one point is always needed.
        return getRewardCollection(context) < Math.max(1L, getMinRewardReq());
    }

    /**
     * Spends the points of one ad-free start; the total never goes below 0.
     */
    public void subtractRewardCollection(Context context) {
        // Example: with 3 points and minRewardReq 2, 3 - 2 leaves 1. With 1 point, the result of
        // -1 is clamped to 0 before the cast back to int.
        long left = getRewardCollection(context) - Math.max(1L, getMinRewardReq());
        setRewardCollection(context, (int) Math.max(0L, left));
    }

    /** Today's watch record as JSON {"dt": dd-MM-yyyy, "w": count}; "0" before the first one. */
    public String getDailyWatchVideoAds() {
        return preferences.getString("dailyWatchVideoAds", "0");
    }

    public void setDailyWatchVideoAds(String value) {
        putString("dailyWatchVideoAds", value);
    }

    public boolean getWatchVideoShortcut() {
        return preferences.getBoolean("watchVideoShortcut", false);
    }

    public void setWatchVideoShortcut(boolean value) {
        putBoolean("watchVideoShortcut", value);
    }

    public boolean getBalloonRewardAdReminder() {
        return preferences.getBoolean("balloonRewardAdReminder", false);
    }

    public void setBalloonRewardAdReminder(boolean value) {
        putBoolean("balloonRewardAdReminder", value);
    }

    public boolean getBalloonWatchVideoShortcutReminder() {
        return preferences.getBoolean("balloonWatchVideoShortcutReminder", true);
    }

    public void setBalloonWatchVideoShortcutReminder(boolean value) {
        putBoolean("balloonWatchVideoShortcutReminder", value);
    }

    public void setNoRewardLeft(boolean value) {
        putBoolean("noRewardLeft", value);
    }

    public boolean getNoRewardLeftOnBusTiming() {
        return preferences.getBoolean("noRewardLeftOnBusTiming", false);
    }

    public void setNoRewardLeftOnBusTiming(boolean value) {
        putBoolean("noRewardLeftOnBusTiming", value);
    }
}
