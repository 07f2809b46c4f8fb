package com.sellerio.apmediationsdk.reporting

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.sellerio.apmediationsdk.BuildConfig
import com.sellerio.apmediationsdk.SdkPreferences
import com.sellerio.apmediationsdk.SdkUtils
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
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

    @JvmStatic
    var localLogging: Boolean = false

    @JvmStatic
    var debugMode: Boolean = false

    private val logQueue: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()
    private val logCount = AtomicInteger(0)
    private const val RATE_LIMIT = 10      // Maximum number of error logs sent immediately
    /**
     * Tri-state shared by enqueueLog and sendLog. The preference is read only while this is 0, and
     * the result is kept for the rest of the process.
     */
    private val loggingState = AtomicInteger(0) // 0 is initial -1 is disable and 1 is enable
    private val eventLogState = AtomicInteger(0) // 0 is initial -1 is disable and 1 is enable
    val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private const val MAX_QUEUE_SIZE = 250
    private const val FLUSH_QUEUE_SIZE = 50
    private const val FLUSH_QUEUE_INTERVAL = 600000 // 10 minutes
    /**
     * A new id is generated each time this object is initialized, so it is shared by all events
     * from one process.
     */
    val sessionId = UUID.randomUUID().toString()

    // Stop the CoroutineScope when the process shuts down
    init {
        // Cancels pending uploads when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(Thread {
            cancelScope()
        })
    }
    // Function to cancel the I/O Coroutine Scope, ignoring any failure
    fun cancelScope() {
        runCatching {
            ioScope.cancel()
        }
    }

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

    fun enableLogging() {
        localLogging = true
    }

    // Function to enable Debug Logging
    fun enableDebugLogging() {
        debugMode = true
    }

    // Get the current log count
    fun getLogCount(): AtomicInteger {
        return logCount
    }

    // Function to compress the data using GZIP
    fun compressData(data: String): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // Closing the GZIP stream writes its trailer. The buffer must be read only after use()
        // returns, or the output is incomplete.
        GZIPOutputStream(outputStream).use { gzipOutputStream ->
            gzipOutputStream.write(data.toByteArray(Charsets.UTF_8))
        }
        return outputStream.toByteArray()
    }

    // Queue a log entry for batched upload to the server
    @JvmStatic
    fun logInfo(context: Context, data: String) {
        // The tag is always "RemoteConfigWorker", whatever the caller is.
        enqueueLog(context,"VERBOSE", "RemoteConfigWorker", data)
    }

    @JvmStatic
    fun logDebug(context: Context, tag: String, message: String) {
        enqueueLog(context,"DEBUG", tag, message)
    }

    @JvmStatic
    fun logInterstitialAdErrorInfo(context: Context, data: String) {
        logErrorWithException(context, "ApInterstitialAd", data, null)
    }

    @JvmStatic
    fun logErrorWithException(context: Context, tag: String, data: String, throwable: Throwable? = null) {
        // With a throwable the message becomes "data: throwable message". Otherwise data is sent
        // unchanged.
        val fullMessage = throwable?.let { "$data: ${it.message}" } ?: data
        sendLog(context, tag, fullMessage)
    }

    // Send SDK event to the server
    fun logPI(context: Context, eventName: AdAnalyticsEvent, tag: String) {
        // Check once whether server event logging is enabled and remember the result
        if (eventLogState.get() == -1) {
            return
        }
        // Preferences are read only on the first call. Later calls rely on the cached -1 or 1.
        if (eventLogState.get() == 0) {
            val serverEventLogFlag = context.getSharedPreferences("ApMediationSdkSettings", Context.MODE_PRIVATE)
                .getInt("isServerEventLogEnabled", 0)
            if (!SdkUtils.isEnabled(serverEventLogFlag)) {
                eventLogState.set(-1)
                return
            }
            eventLogState.set(1)
        }
        ioScope.launch {
            val logInfo = buildEventLog(context, eventName.toString(), tag)
            try {
                sendLogData(SdkPreferences(context).getLoggerUrl(), logInfo)
            } catch (e: Exception) {
                enqueueSync(context, logInfo)
            }
        }
    }

    // Build the JSON payload of an SDK event
    fun buildEventLog(context: Context, eventName: String, tag: String): String {
        return JSONObject().apply {
            put("event", "ApMEventLogs")
            put("package", context.packageName)
            put("timeStamp", System.currentTimeMillis())
            put("device", buildDeviceInfo(context))
            put("eName", eventName)
            put("tag", tag)
        }.toString()
    }

    fun enqueueLog(context: Context,level: String, tag: String, message: String) {
        // This always writes to logcat. localLogging only adds a second copy under the caller's
        // tag.
        Log.d("ApLogger", "enqueueLog: tag: $tag, message: $message")
        if (localLogging) {
            Log.d(tag, "enqueueLog: tag: $tag, message: $message")
        }
        // Check once whether logging is enabled and remember the result
        if (loggingState.get() == -1) {
            // Logging is disabled, skip enqueueing
            return
        }
        if (loggingState.get() == 0) {
            if (!SdkUtils.isEnabled(SdkPreferences(context).getLogEnabledFlag())) {
                loggingState.set(-1)
                return
            }
            loggingState.set(1)
        }

        // Evict the oldest log if the queue reached the maximum size for avoiding OOM
        if (logQueue.size >= MAX_QUEUE_SIZE) {
            logQueue.poll()
            Log.w("ApLogger", "Dropped old log due to queue size limit.")
        }

        // Create a formatted log entry using chainable StringBuilder
        val logEntry = StringBuilder()
            .append(level)
            .append('/')
            .append(tag)
            .append(": ")
            .append(message)
            .toString()

        // Add the log entry to the queue
        logQueue.add(logEntry)

        // Synch the log history to the server
        synchronized(lastFlushTime) {
            val currentTime = System.currentTimeMillis()
            // Check if it's time to flush the queue
            if (logQueue.size >= FLUSH_QUEUE_SIZE || (currentTime - lastFlushTime.get() > FLUSH_QUEUE_INTERVAL)) {
                // Flush the queue to server
                val fullLogs = mutableListOf<String>()

                // Take at most 50 entries per flush. Anything beyond that stays queued for a later
                // call.
                while (fullLogs.size < FLUSH_QUEUE_SIZE) {
                    if (logQueue.isEmpty()) {
                        break
                    }
                    val log = logQueue.poll()
                    if (log != null) {
                        fullLogs.add(log)
                    }
                }

                // Only launch coroutine if there's something to log
                if (fullLogs.isNotEmpty()) {
                    ioScope.launch {
                        sendLogMessage(context, "Log history", fullLogs)
                    }
                }

                // Update the last flush time
                lastFlushTime.set(System.currentTimeMillis())
            }
        }
    }

    // Function to send an error log to the server right away with rate limiting
    fun sendLog(context: Context, tag: String, message: String) {
        if (localLogging) {
            Log.d(tag, "sendLogImmediately: tag: $tag, message: $message")
        }
        if (loggingState.get() == -1) {
            return
        }
        if (loggingState.get() == 0) {
            if (!SdkUtils.isEnabled(SdkPreferences(context).getLogEnabledFlag())) {
                loggingState.set(-1)
                return
            }
            loggingState.set(1)
        }
        // The counter grows on every call that passes the enabled check, including dropped ones.
        // Calls 1 to 10 are sent and call 11 onward is dropped. This object never resets it, and
        // getLogCount hands out the counter itself.
        if (logCount.incrementAndGet() > RATE_LIMIT) {
            Log.w("ApLogger", "Rate limit exceeded for tag [$tag], level [ERROR]. Dropped log: $message")
            return
        }
        ioScope.launch {
            sendLogMessage(context, logMsg = "ERROR/$tag: $message")
        }
    }

    // Function to build device information in JSON format
    fun buildDeviceInfo(context: Context): JSONObject {
        return JSONObject().apply {
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("osVersion", Build.VERSION.SDK_INT)
            put("sessionId",sessionId)
            // An empty string is sent when no deviceId has been stored.
            put("deviceId",context.getSharedPreferences("ApMediationSdkSettings", Context.MODE_PRIVATE).getString("deviceId", "") ?: "")
            put("appVersion",context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
        }
    }

    fun logPD(tag: String, data: String) {
        if (debugMode) {
            Log.d(tag, "logPD: $data")
        }
    }

    fun logPE(tag: String, data: String) {
        // Unlike logPD, this logs whether or not debugMode is set.
        Log.e(tag, "logPE: $data")
    }

    // The names the SDK's classes log through
    @JvmField
    val instance: ApLogger = this

    @JvmStatic
    fun sendServerEvent(context: Context, eventName: AdAnalyticsEvent, tag: String) = logPI(context, eventName, tag)

    fun logDebugMessage(tag: String, message: String) = logPD(tag, message)

    fun d(tag: String, message: String) = logPD(tag, message)

    fun logError(tag: String, message: String) = logPE(tag, message)

    fun error(context: Context, tag: String, message: String, throwable: Throwable) =
        logErrorWithException(context, tag, message, throwable)

    fun logWithException(context: Context, tag: String, message: String, throwable: Throwable?) =
        logErrorWithException(context, tag, message, throwable)

    fun logInterstitialAdError(context: Context, message: String) = logInterstitialAdErrorInfo(context, message)

    fun logRemoteConfigVerbose(context: Context, message: String) = logInfo(context, message)

    fun enableVerboseLogging() = enableLogging()

    /**
     * When logs is null the payload has no "logs" key, so only the single message is sent.
     */
    suspend fun sendLogMessage(context: Context, logMsg: String, logs: List<String>? = null) {
        val postDataUrl = SdkPreferences(context).getLoggerUrl()

        // Create a JSON object to send log and other relevant information to the server
        val logInfo = JSONObject().apply {
            put("event", "ApMLogs")
            put("package", context.packageName)
            put("timeStamp", System.currentTimeMillis())
            put("device", buildDeviceInfo(context))
            put("message", logMsg)
            if (logs != null) {
                put("logs", JSONArray(logs))
            }
        }.toString()
        try {
            // Send the log information to the server using a POST request
            sendLogData(postDataUrl, logInfo)
            Log.d("ApLogger", "Logs successfully synced.")
        } catch (e: Exception) {
            Log.e("ApLogger", "Failed to sync logs. Response: ${e.message}")
            // A batch over WorkManager's 10 KB input limit can't be queued; it is dropped here
            // rather than thrown out of the upload coroutine.
            runCatching { enqueueLogWorker(context, logInfo) }
        }
    }

    /**
     * Schedules a background upload of the given payload through [ApSyncWorker].
     */
    fun enqueueSync(context: Context, data: String) {
        // WorkManager caps the size of input Data, so a very large payload fails when the request
        // is built.
        enqueueLogWorker(context, data)
    }

    /**
     * The work retries with exponential backoff starting at 10 seconds, so delays grow as 10 s, 20
     * s, 40 s and so on.
     */
    fun enqueueLogWorker(context: Context, data: String) {
        // Create input data for the worker
        val inputData = Data.Builder()
            .putString("data", data)
            .build()

        // Create the work request
        val workRequest =
            OneTimeWorkRequest.Builder(ApSyncWorker::class.java)
                .setInputData(inputData)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000, // 10 seconds
                    TimeUnit.MILLISECONDS
                )
                .build()

        // Enqueue the work
        WorkManager.getInstance(context).enqueue(workRequest)
    }

    // Function to send SDK Log data to the Server Url
    suspend fun sendLogData(url: String, data: String) {
        // Every exception is logged here and then passed on to the caller, so callers see network
        // failures.
        withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                // The body is sent as UTF-8 JSON without compression.
                connection.outputStream.use { it.write(data.toByteArray()) }

                val responseCode = connection.responseCode
                // Only HTTP 200 has its body checked. Other response bodies are discarded and produce no log.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    inputStream.bufferedReader().use { reader ->
                        // Read the response from the server and handle it accordingly
                        val response = reader.readText()
                        if (response == "ok") {
                            if (debugMode) Log.d("ApLogger", "Error logs successfully Uploaded. Response: $response")
                        } else {
                            // Handle the case when the SDK error logs wasn't successful
                            Log.e("ApMediation", "Logs not stored Successfully: $response")
                        }
                    }
                } else {
                    connection.errorStream?.use { it.readBytes() }
                }
            } catch (e: Exception) {
                // Handle the exception while sending SDK logs to the server
                Log.e("ApMediation", "Error while Storing the error Logs on the server: ${e.message}")
                throw e
            } finally {
                connection?.disconnect()
            }
        }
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
                val url = SdkPreferences(applicationContext).getLoggerUrl()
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
