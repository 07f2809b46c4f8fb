package com.sellerio.apmediationsdk.remoteconfig

import android.content.Context
import com.sellerio.apmediationsdk.ApMediationUtils
import com.sellerio.apmediationsdk.ConfigSyncListener
import com.sellerio.apmediationsdk.SdkPreferences
import com.sellerio.apmediationsdk.reporting.ApLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object RemoteConfigWorker {
    private val syncStarted = AtomicBoolean(false)
    private val syncDone = AtomicBoolean(false)

    fun getSyncDone(): AtomicBoolean {
        return syncDone
    }

    private fun markDone(callbackDone: AtomicBoolean): Boolean {
        syncDone.set(true)
        return !callbackDone.getAndSet(true)
    }

    fun syncConfig(context: Context, callback: ConfigSyncListener) {
        // This reset allows a callback on this call. The per-call flag below then lets the
        // success paths and onSynced fire it only once.
        syncDone.set(false)
        val callbackDone = AtomicBoolean(false)

        // A repeated call with a stored config reports success but does not return here, so the
        // time checks below still run.
        if (syncStarted.getAndSet(true) && SdkPreferences(context).getLastSync() > 0) {
            ApLogger.enqueueLog(context, "VERBOSE", "RemoteConfigWorker", "Config is already synced.")
            if (markDone(callbackDone)) {
                callback.invoke(true) // Treat as success if already successfully synced
            }
        }

        val sharedMemory = SdkPreferences(context)

        // check last sync time, if it is current sync (App Open within 1 hour) just return
        if (sharedMemory.getLastSync() > 0 && System.currentTimeMillis() - sharedMemory.getLastSync() < sharedMemory.getSyncTime()) {
            // For example, with syncTime 3,600,000 ms and the last sync 20 minutes ago, the call
            // returns without fetching.
            ApLogger.enqueueLog(context, "VERBOSE", "RemoteConfigWorker", "Config is recently synced.")
            if (markDone(callbackDone)) {
                callback.invoke(true) // Treat as success if already successfully synced
            }
            return
        } else if (sharedMemory.getLastSync() > 0 && System.currentTimeMillis() - sharedMemory.getLastSync() < sharedMemory.getLazySyncTime()) {
            // Past syncTime but within lazySyncTime, the caller gets success at once. The fetch
            // below still runs, and its onSynced will not call back again.
            ApLogger.enqueueLog(context, "VERBOSE", "RemoteConfigWorker", "Config is synced in last 7 days.")
            if (markDone(callbackDone)) {
                callback.invoke(true)
            }
        }

        // Sync config, it is either not syned or sync time has passed

        val configId = sharedMemory.getConfigId()

        // No URL can be built without a config id, so failure is reported and nothing is fetched.
        if (configId.isNullOrBlank()) {
            if (markDone(callbackDone)) {
                callback.invoke(false)
            }
            return
        }

        // The callback runs on this IO thread, not on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val url = ApMediationUtils.buildConfigUrl(configId)

            val repository = RemoteConfigRepository(
                NetworkClient(),
                sharedMemory
            )
            val onSynced: (synced: Boolean) -> Unit = { synced ->
                if (markDone(callbackDone)) {
                    if (synced) {
                        callback.invoke(true)
                    } else if (sharedMemory.getLastSync() > 0) {
                        // Fetch failed, try to Re-Use config from SharedMemory
                        callback.invoke(true)
                        ApLogger.logError(
                            "RemoteConfigWorker",
                            "Failed to sync config. Re-Using Old Config"
                        )
                        ApLogger.logRemoteConfigVerbose(context, "Config Synced with Old Config")
                    } else
                        callback.invoke(false)
                }

                ApLogger.logRemoteConfigVerbose(context, "Config Synced: $synced")
            }
            repository.fetchConfig(context, url, onSynced)
        }
    }
}
