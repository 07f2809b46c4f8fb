/*
 * Posts a body as a single GZIP-compressed JSON request, and turns any error or non-2xx status
 * into an exception for the caller. ApLogger.postJson runs it on the IO dispatcher, and
 * ApSyncWorker relies on the rethrow to choose between retry and failure.
 */
package com.sellerio.apmediationsdk.reporting

import android.util.Log
import com.sellerio.apmediationsdk.reporting.ApLogger.compressGzip
import com.sellerio.apmediationsdk.reporting.ApLogger.logTag
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SendDataCoroutine(private val url: String, private val body: String) {

    suspend fun send() {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        try {
            with(connection) {
                doOutput = true
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Content-Encoding", "gzip")
                connectTimeout = 15000
                readTimeout = 15000
                connect()
                val compressedData = compressGzip(body)
                DataOutputStream(outputStream).use { output -> output.write(compressedData) }
                // Reading responseCode waits for the server's reply. For example, 404 or 500
                // becomes an IOException, while 204 counts as success.
                if (responseCode !in 200..299)
                    throw IOException("HTTP Error: $responseCode")
            }
        } catch (e: Exception) {
            Log.e(logTag, "Failed to send data. Response: ${e.message}")
            throw e
        } finally {
            connection.disconnect()
        }
    }
}
