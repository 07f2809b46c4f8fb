package com.sellerio.apmediationsdk

import android.annotation.SuppressLint
import android.content.Context
import java.util.UUID

// ===============================
// SdkPreferences (wrapper for ApMediationSdkSettings)
// ===============================
@SuppressLint("UseKtx")
class SdkPreferences(ctx: Context) {
    /**
     * All values live in one private file. Renaming a key below drops any value already stored
     * under the old name.
     */
    @JvmField
    val prefs = ctx.getSharedPreferences("ApMediationSdkSettings", Context.MODE_PRIVATE)

    fun getConfigId(): String? {
        return prefs.getString("configId", null)
    }
    fun setConfigId(value: String) {
        // apply() writes asynchronously, but later reads through prefs see the new value at once.
        prefs.edit().putString("configId", value).apply()
    }
    fun setBannerAdUnits(value: String) {
        prefs.edit().putString("bAdUnits", value).apply()
    }
    fun setInterstitialAdUnits(value: String) {
        prefs.edit().putString("iAdUnits", value).apply()
    }
    fun setRewardedAdUnits(value: String) {
        prefs.edit().putString("rAdUnits", value).apply()
    }
    fun ensureDeviceId() {
        // A new UUID is stored only when the id is absent or blank, so an existing id is kept
        // across initializations.
        val currentId = prefs.getString("deviceId", "")
        if (currentId.isNullOrBlank()) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).apply()
        }
    }
    fun getLoggerUrl(): String {
        // The elvis fallback repeats the default because getString is nullable.
        return prefs.getString("apLoggerUrl", ApMediationUtils.serverBase() + "/api/v2/logs?dd-api-key=DATADOG_CLIENT_TOKEN&ddsource=android&service=ApMobileSdk") 
            ?: ApMediationUtils.serverBase() + "/api/v2/logs?dd-api-key=DATADOG_CLIENT_TOKEN&ddsource=android&service=ApMobileSdk"
    }
    fun setLoggerUrl(value: String) {
        prefs.edit().putString("apLoggerUrl", value).apply()
    }
    fun setDebugEnabled(value: Boolean) {
        prefs.edit().putBoolean("debugEnabled", value).apply()
    }
    fun isDebugEnabled(): Boolean {
        return prefs.getBoolean("debugEnabled", false)
    }
    
    fun setLazySyncTime(value: Long) {
        prefs.edit().putLong("lazySyncTime", value).apply()
    }
    /**
     * A config younger than this is used without a new fetch; 1 hour unless the config sets it.
     */
    fun getSyncTime(): Long {
        return prefs.getLong("syncTime", 3_600_000)
    }
    /**
     * A config younger than this counts as synced at once while a new one is fetched; 7 days
     * unless the config sets it.
     */
    fun getLazySyncTime(): Long {
        return prefs.getLong("lazySyncTime", 604_800_000)
    }
    fun setSyncTime(value: Long) {
        prefs.edit().putLong("syncTime", value).apply()
    }
    /**
     * 0 means no sync has been recorded.
     */
    fun getLastSync(): Long {
        return prefs.getLong("LastSync", 0)
    }
    fun setLastSync(value: Long) {
        prefs.edit().putLong("LastSync", value).apply()
    }
    fun setPubDebugEnabled(value: Boolean) {
        prefs.edit().putBoolean("pubDebugEnabled", value).apply()
    }
    fun isPubDebugEnabled(): Boolean {
        return prefs.getBoolean("pubDebugEnabled", false)
    }
    
    /**
     * Stored as an Int flag, with 0 as the default when unset. The event-log flag below uses its
     * own separate key.
     */
    fun getServerLogEnabled(): Int {
        return prefs.getInt("isServerLogEnabled", 0)
    }

    /**
     * The flag that enables the server log queue: the config's "isLoggingEnabled".
     */
    fun getLogEnabledFlag(): Int {
        return getServerLogEnabled()
    }

    fun setServerEventLogEnabled(value: Int) {
        prefs.edit().putInt("isServerEventLogEnabled", value).apply()
    }

    fun setServerLogEnabled(value: Int) {
        prefs.edit().putInt("isServerLogEnabled", value).apply()
    }

    /**
     * Keys of the values a structured log event reports about the SDK and the session.
     */
    enum class SelleRio {
        AP_SDK_VERSION, AP_APP_ID, AP_RC, FOOT_PRINT_ID, LOG_Session_ID
    }
}
