package com.sellerio.apmediationsdk.reporting

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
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
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPOutputStream

object ApLogger {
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
    private val lastFlushTime = AtomicLong(System.currentTimeMillis())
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
    fun logDebug(context: Context, tag: String, data: String) {
        enqueueLog(context,"DEBUG", tag, data)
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
                SendDataCoroutine(SdkPreferences(context).getLoggerUrl(), logInfo)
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
            sendLogMessage(context, "ERROR/$tag: $message")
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
            SendDataCoroutine(postDataUrl, logInfo)
            Log.d("ApLogger", "Logs successfully synced.")
        } catch (e: Exception) {
            Log.e("ApLogger", "Failed to sync logs. Response: ${e.message}")
            enqueueLogWorker(context, logInfo)
        }
    }

    fun enqueueSync(context: Context, data: String) {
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
    suspend fun SendDataCoroutine(url: String, data: String) {
        // Every exception is caught and logged here, so this function returns normally when the
        // network fails.
        withContext(Dispatchers.IO) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                // The body is sent as UTF-8 JSON without compression.
                connection.outputStream.write(data.toByteArray())

                val responseCode = connection.responseCode
                // Only HTTP 200 has its body read. Other response codes produce no log.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    inputStream.bufferedReader().use { reader ->
                        // Read the response from the server and handle it accordingly
                        val response = reader.readText()
                        if (response == "ok" && debugMode) {
                            Log.d("ApLogger", "Error logs successfully Uploaded. Response: $response")
                        } else {
                            // Handle the case when the SDK error logs wasn't successful
                            Log.e("ApMediation", "Logs not stored Successfully: $response")
                        }
                    }
                }
            } catch (e: Exception) {
                // Handle the exception while sending SDK logs to the server
                Log.e("ApMediation", "Error while Storing the error Logs on the server: ${e.message}")
            }
        }
    }

}
