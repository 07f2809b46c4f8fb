/*
 * Sends one analytics event straight to the logger URL, and falls back to a WorkManager job when
 * the direct post fails.
 */
package com.sellerio.apmediationsdk.reporting

import android.content.Context
import android.util.Log
import com.sellerio.apmediationsdk.SdkPreferences
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.reporting.ApLogger.buildEventJson
import com.sellerio.apmediationsdk.reporting.ApLogger.enqueueSync
import com.sellerio.apmediationsdk.reporting.ApLogger.logTag
import com.sellerio.apmediationsdk.reporting.ApLogger.postJson

class SyncLogsCoroutine(
    private val context: Context,
    private val event: AdAnalyticsEvent,
    private val tag: String
) {
    suspend fun sync() {
        // The payload is built before the try, so the same payload can go to enqueueSync on
        // failure. The event's name becomes "logId".
        val payload = buildEventJson(context, event.name, tag)
        try {
            val url = SdkPreferences(context).getLoggerUrl()
            postJson(url, payload)
            Log.d(logTag, "Logs successfully synced.")
        } catch (e: Exception) {
            Log.d(logTag, "Failed to sync logs. Response: ${e.message}.")
            // enqueueSync schedules ApSyncWorker with a 10-second exponential backoff.
            enqueueSync(context, payload)
        }
    }
}
