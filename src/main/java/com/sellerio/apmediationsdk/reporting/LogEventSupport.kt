package com.sellerio.apmediationsdk.reporting

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.sellerio.apmediationsdk.SdkPreferences
import org.json.JSONObject

/**
 * What ApLogger.buildEventJson and sendLogs build a structured event from: the SDK's settings,
 * the client's details and the upload queue.
 */
internal object LoggingWorker {
    /**
     * Queues the event for upload by ApLogger.ApSyncWorker.
     */
    fun enqueue(context: Context, eventJson: String) = ApLogger.enqueueSync(context, eventJson)
}

internal object PerformanceTracker {
    fun currentPerformanceSessionId(context: Context): String = ApLogger.sessionId
}

internal object AppConstants {
    object IPLocation {
        const val SDK_NAME = "ApMediationSdk"
        val DEVICE_DETAILS = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
    }
}

internal data class ClientDetails(
    val aid: String,
    val appName: String,
    val deviceId: String,
    val deviceDetails: String,
    val footprintId: Int,
    val sessionId: String?
)

internal object LayoutUtils {
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}

/** The SDK's settings file (see SdkPreferences). */
internal fun getConfig(context: Context): SharedPreferences = SdkPreferences(context).prefs

/** The id of the app the SDK runs in. */
internal fun getAid(context: Context): String = context.packageName

internal fun getDeviceId(context: Context): String = getConfig(context).getString("deviceId", "") ?: ""

/** The string as the inside of a JSON string literal. */
internal fun String.escapeJsonString(): String = JSONObject.quote(this).let { it.substring(1, it.length - 1) }
