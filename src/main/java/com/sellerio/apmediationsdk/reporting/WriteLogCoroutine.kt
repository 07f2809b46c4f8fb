/*
 * Sends one tag/source message through ApLogger.sendLogMessage, then releases a slot in the shared
 * rateCounter.
 */
package com.sellerio.apmediationsdk.reporting

import android.content.Context
import com.sellerio.apmediationsdk.reporting.ApLogger.rateCounter
import com.sellerio.apmediationsdk.reporting.ApLogger.sendLogMessage

class WriteLogCoroutine(
    private val context: Context,
    private val tag: String,
    private val source: String,
    private val message: String
) {
    suspend fun write() {
        try {
            sendLogMessage(context, message = "$tag/$source: $message")
        } finally {
            // This is in finally, so the in-progress count drops even when sending throws.
            rateCounter.decrementAndGet()
        }
    }
}
