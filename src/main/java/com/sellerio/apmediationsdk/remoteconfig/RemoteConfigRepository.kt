/*
 * Downloads a remote JSON config and copies the keys it recognises into the SDK preferences.
 * fetchConfig reports true through the callback only after applyConfig has stored the values. It
 * reports false for a blank body or for any thrown exception other than cancellation, which is
 * rethrown so that coroutine cancellation still propagates. applyConfig writes each key only when
 * it is present, so absent keys keep their stored values.
 */
package com.sellerio.apmediationsdk.remoteconfig

import android.content.Context
import com.sellerio.apmediationsdk.SdkPreferences
import com.sellerio.apmediationsdk.reporting.ApLogger
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

class RemoteConfigRepository(
    private val networkClient: NetworkClient,
    private val sharedMemory: SdkPreferences
) {

    suspend fun fetchConfig(context: Context, url: String, callback: ((Boolean) -> Unit)?) {
        try {
            val json = networkClient.fetchJson(context, url)
            if (json.isNotBlank()) {
                ApLogger.logDebug(
                    context,
                    "ApRemoteConfigRepository",
                    "Fetched JSON: $json"
                )
                // JSONObject throws on malformed text, which lands in the generic catch and
                // reports false.
                applyConfig(context, JSONObject(json))
                callback?.invoke(true)
            } else
                callback?.invoke(false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApLogger.logWithException(
                context,
                "ApRemoteConfigRepository",
                "Failed to fetch config",
                e
            )
            e.printStackTrace()
            callback?.invoke(false)
        }
    }

    private fun applyConfig(context: Context, jsonObject: JSONObject) {
        try {
            // getString returns the text form of the value even when the JSON holds an array or a
            // number, so ad unit lists are stored as raw strings.
            if (jsonObject.has("rAdUnits")) {
                val rewardedAdUnits = jsonObject.getString("rAdUnits")
                sharedMemory.setRewardedAdUnits(rewardedAdUnits)
            }
            if (jsonObject.has("iAdUnits")) {
                val interstitialAdUnits = jsonObject.getString("iAdUnits")
                sharedMemory.setInterstitialAdUnits(interstitialAdUnits)
            }
            if (jsonObject.has("bAdUnits")) {
                val bannerAdUnits = jsonObject.getString("bAdUnits")
                sharedMemory.setBannerAdUnits(bannerAdUnits)
            }

            if(jsonObject.has("apLoggerUrl")) {
                val loggerUrl = jsonObject.getString("apLoggerUrl")
                sharedMemory.setLoggerUrl(loggerUrl)
            }

            // getLong throws on a non-numeric value. Any throw before setLastSync skips the
            // remaining keys and leaves lastSync unchanged, but keys already written stay stored,
            // and fetchConfig then reports false.
            if (jsonObject.has("syncTime")) {
                val syncTime = jsonObject.getLong("syncTime")
                sharedMemory.setSyncTime(syncTime)
            }

            if (jsonObject.has("lazySyncTime")) {
                val lazySyncTime = jsonObject.getLong("lazySyncTime")
                sharedMemory.setLazySyncTime(lazySyncTime)
            }

            // The two flags and debugEnabled are wrapped in runCatching, so a value of the wrong
            // type for them is dropped silently and does not stop the sync.
            runCatching {
                if (jsonObject.has("isLoggingEnabled")) {
                    val isLoggingEnabled = jsonObject.getInt("isLoggingEnabled")
                    sharedMemory.setServerLogEnabled(isLoggingEnabled)
                }
            }

            runCatching {
                if (jsonObject.has("isEventsEnabled")) {
                    val isEventsEnabled = jsonObject.getInt("isEventsEnabled")
                    sharedMemory.setServerEventLogEnabled(isEventsEnabled)
                }
            }

            // Stamped once the keys above are stored, so a bad debugEnabled value after this point
            // cannot undo a successful sync.
            sharedMemory.setLastSync(
                System.currentTimeMillis()
            )

            runCatching {
                if (jsonObject.has("debugEnabled")) {
                    val debugEnabled = jsonObject.getBoolean("debugEnabled")
                    sharedMemory.setDebugEnabled(debugEnabled)
                }
            }
        } catch (e: Throwable) {
            ApLogger.logDebug(
                context,
                "ApRemoteConfigRepository",
                "Failed to update SharedMemory, error: ${e.message}"
            )
            // Rethrown after logging, so the catch in fetchConfig invokes the callback with false.
            throw e
        }
    }
}
