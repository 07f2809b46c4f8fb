/*
 * Uploads one batch of log lines through ApLogger.sendLogs under the "Log History" tag.
 */
package com.sellerio.apmediationsdk.reporting

import android.content.Context
import com.sellerio.apmediationsdk.reporting.ApLogger.lastFlushTime

class LogHistoryUploadCoroutine(private val context: Context, private val logs: List<String>) {
    suspend fun upload() {
        try {
            ApLogger.sendLogs(context, "Log History", logs)
        } finally {
            // Runs even when sending fails, restarting the interval that enqueueLog measures.
            lastFlushTime.set(System.currentTimeMillis())
        }
    }
}
