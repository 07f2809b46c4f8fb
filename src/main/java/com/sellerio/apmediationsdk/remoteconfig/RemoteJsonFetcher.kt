/*
 * Reads the whole response body at url as text over a plain HttpURLConnection. On any exception it
 * shuts down the given network client, logs the failure and returns an empty string. The
 * connection is disconnected on every path.
 */
package com.sellerio.apmediationsdk.remoteconfig

import android.content.Context
import com.sellerio.apmediationsdk.reporting.ApLogger
import java.net.HttpURLConnection
import java.net.URL

class RemoteJsonFetcher(
    private val url: String,
    private val context: Context,
    private val networkClient: NetworkClient
) {

    fun fetch(): String {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        return try {
            connection.connect()
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            networkClient.shutdown()
            ApLogger.logDebug(
                context,
                "NetworkClient",
                "Failed to fetch JSON from $url, ${e.message}"
            )
            ""
        } finally {
            connection.disconnect()
        }
    }
}
