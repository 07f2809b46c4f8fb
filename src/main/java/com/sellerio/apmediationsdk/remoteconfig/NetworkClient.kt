package com.sellerio.apmediationsdk.remoteconfig

import android.content.Context
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * Fetches the remote config on a thread of its own, which is released after the fetch (or by
 * RemoteJsonFetcher when the fetch fails).
 */
class NetworkClient {
    private val executor = Executors.newSingleThreadExecutor()

    suspend fun fetchJson(context: Context, url: String): String =
        try {
            withContext(executor.asCoroutineDispatcher()) {
                RemoteJsonFetcher(url, context, this@NetworkClient).fetch()
            }
        } finally {
            shutdown()
        }

    fun shutdown() {
        executor.shutdown()
    }
}
