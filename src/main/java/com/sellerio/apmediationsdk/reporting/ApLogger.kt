package com.sellerio.apmediationsdk.reporting

import android.content.Context
import android.util.Log
import androidx.annotation.NonNull
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sellerio.apmediationsdk.BuildConfig
import com.sellerio.apmediationsdk.SdkPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPOutputStream

/**
 * Process-wide logging entry point; every send is handed to a background queue instead of posting
 * on the caller's coroutine.
 */
object ApLogger {
    /**
     * The last time the in-memory log history was flushed.
     */
    val lastFlushTime = AtomicLong(System.currentTimeMillis())
    /**
     * The number of log writes that are still in progress.
     * Decremented once a write has completed.
     */
    val rateCounter = AtomicInteger(0)
    /**
     * The tag used for log messages.
     */
    const val logTag = "ApLogger"

    /**
     * Sends collected logs as attachments to the logger service.
     *
     * @param context The Android context, used for local storage.
     * @param tag The tag to associate with sent logs.
     * @param logs A list of log entries to be formatted and sent.
     */
    suspend fun sendLogs(@NonNull context: Context, tag: String, @NonNull logs: List<String>) {
        // The string template always yields a String, so the session id is never JSON null here
        // and "logId" is always written.
        LoggingWorker.enqueue(
            context,
            buildEventJson(
                context,
                "${
                    PerformanceTracker.currentPerformanceSessionId(context)
                }",
                tag = tag,
                attachments = logs
            )
        )
    }

    /**
     * Sends a structured JSON log event to the remote logging service.
     *
     * @param context The Android context.
     * @param tag Optional tag for the event (e.g., section name).
     * @param source Optional source identifier (e.g., class or method).
     * @param message The log message to send.
     */
    suspend fun sendLogMessage(
        @NonNull context: Context,
        tag: String = "General",
        source: String = "Default",
        message: String = ""
    ) {
        // A null attachment makes JSONObject.put drop "logId". The tag and source only appear in
        // the attachment text; the event's "tag" field stays empty.
        LoggingWorker.enqueue(
            context,
            buildEventJson(context, null, message = message, attachments = listOf("$tag/$source: $message"))
        )
    }

    /**
     * Sends a structured JSON crash event to the remote logging service.
     *
     * @param context The Android context.
     * @param attachment The identifier of the event.
     * @param severity The severity level of the event.
     * @param message The error message to send.
     */
    suspend fun sendCrash(@NonNull context: Context, attachment: String, severity: String = "Medium", message: String) {
        // No attachments are given, so the default empty list makes "viewHierarchy" the string
        // "[]".
        LoggingWorker.enqueue(
            context,
            buildEventJson(context, attachment = attachment, severity = severity, message = message)
        )
    }

    /**
     * Builds a JSON string for a structured log or crash event.
     *
     * @param context The Android context.
     * @param attachment The name of the event (e.g., Log ID or crash ID).
     * @param tag Optional tag to categorize the event.
     * @param severity The severity level (default is "Medium").
     * @param message The error or status message.
     * @param attachments Optional list of text-based log attachments.
     * @return A JSON string representing the structured log event.
     */
    internal fun buildEventJson(
        @NonNull context: Context,
        attachment: String?,
        tag: String = "",
        severity: String = "Medium",
        message: String? = "",
        attachments: List<String>? = emptyList()
    ): String = try {
        // Any exception while reading config or building the object falls through to the error
        // JSON below, so callers always get a JSON object string.
        with(getConfig(context)) {
            JSONObject().apply {
                put("logId", attachment)
                put("tag", tag)
                put("severity", severity)
                put("sdkName", AppConstants.IPLocation.SDK_NAME)
                put("sdkVersion", getString(SdkPreferences.SelleRio.AP_SDK_VERSION.name, ""))
                put("appId", getInt(SdkPreferences.SelleRio.AP_APP_ID.name, -1))
                // A missing value falls back to "[]". An unparseable value or a non-array makes
                // parseJsonArray return null, and JSONObject.put then drops "rc".
                put("rc", parseJsonArray(getString(SdkPreferences.SelleRio.AP_RC.name, "[]") ?: "[]"))
                // A null message omits "exception"; an empty string is still written.
                message?.let { put("exception", it) }
                attachments?.let {
                    // This is one string, not a JSON array, and entries are neither quoted nor
                    // escaped: listOf("a", "b") becomes "[a,b]". A null list omits the key, and an
                    // empty list gives "[]".
                    put("viewHierarchy", it.joinToString(separator = ",", prefix = "[", postfix = "]"))
                }
                // Stored as the string form of ClientDetails, not as a nested object.
                put(
                    "clientDetails",
                    ClientDetails(
                        getAid(context),
                        appName = LayoutUtils.getAppName(context),
                        deviceId = getDeviceId(context),
                        deviceDetails = AppConstants.IPLocation.DEVICE_DETAILS,
                        footprintId = getInt(SdkPreferences.SelleRio.FOOT_PRINT_ID.name, -1),
                        sessionId = getString(SdkPreferences.SelleRio.LOG_Session_ID.name, "")
                    ).toString()
                )
            }.toString(0)
        }
    } catch (e: Exception) {
        // The fallback keeps the payload valid JSON, so a build failure still produces an
        // uploadable event.
        if (BuildConfig.DEBUG) e.printStackTrace()
        "{\"error\": \"${e.toString().escapeJsonString()}\"}"
    }

    /**
     * Safely converts a JSON string to a [JSONArray].
     * Returns null if parsing fails.
     */
    private fun parseJsonArray(jsonString: String): JSONArray? = try {
        // Any non-array input, such as an object or malformed text, throws here and maps to null.
        JSONArray(JSONTokener(jsonString))
    } catch (e: Exception) {
        null
    }

    /**
     * Compresses the given JSON string using GZIP compression.
     * 
     * @param text The uncompressed JSON string to compress.
     * @return A byte array containing GZIP-compressed data.
     * @throws Exception if compression fails.
     */
    internal fun compressGzip(text: String): ByteArray {
        val byteOut = ByteArrayOutputStream()
        // use() must close the stream before the bytes are read, because closing writes the GZIP
        // trailer. toByteArray() encodes as UTF-8, which matches the charset in the request
        // header.
        GZIPOutputStream(byteOut).use { it.write(text.toByteArray()) }
        return byteOut.toByteArray()
    }

    /**
     * Sends a POST request with a GZIP-compressed payload to the given URL.
     *
     * @param urlString The target URL for the POST request.
     * @param payload The payload to compress and send.
     * @throws Exception If the network request fails.
     */
    suspend fun postJson(urlString: String, payload: String) {
        // HttpURLConnection blocks, so the request runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            SendDataCoroutine(urlString, payload).send()
        }
    }

    /**
     * Schedules a background upload of the given payload through [ApSyncWorker].
     */
    fun enqueueSync(context: Context, payload: String) {
        // WorkManager caps the size of input Data, so a very large payload fails when the request
        // is built.
        val request = OneTimeWorkRequestBuilder<ApSyncWorker>()
            .setInputData(workDataOf("data" to payload))
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }

    /**
     * A coroutine worker that uploads logs to the remote logging service.
     * If the upload fails, the work is retried a limited number of times.
     */
    class ApSyncWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

        /**
         * Executes the upload in a background coroutine context.
         *
         * Retrieves the logged data passed via `inputData` under the key "data",
         * sends it to the logger URL, and handles retry logic.
         *
         * @return Result.success() if the logs were uploaded successfully,
         *         Result.failure() if there is no data or out of retry attempts,
         *         or Result.retry() if the operation should be retried later.
         */
        override suspend fun doWork(): Result {
            // Missing input can never succeed, so the work fails at once without a retry.
            val payload = inputData.getString("data") ?: return Result.failure()

            return try {
                val url = SdkPreferences(applicationContext).loggerUrl
                postJson(url, payload)
                Log.d(logTag, "ApSyncWorker: Work completed successfully.")
                Result.success()
            } catch (e: Exception) {
                Log.e(logTag, "ApSyncWorker: Work failed - ${e.message}")
                // runAttemptCount starts at 0, so attempts 0 through 5 retry and attempt 6 fails:
                // at most 7 runs.
                if (runAttemptCount > 5) Result.failure() else Result.retry()
            }
        }
    }
}
