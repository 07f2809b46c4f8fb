/*
 * Reports ad progress to every registered callback of a video adapter every 250 ms, after a first
 * 250 ms wait, until the given scope stops being active. A tick with no current ad notifies
 * nobody.
 */
package com.sellerio.apmediationsdk.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class AdProgressPoller(private val adapter: VideoAdPlayerAdapter) {

    suspend fun poll(scope: CoroutineScope) {
        delay(250)

        while (scope.isActive) {
            val progress = adapter.getAdProgress()
            val currentAd = adapter.currentAd

            currentAd?.let {
                adapter.callbacks.forEach { cb ->
                    cb.onAdProgress(it, progress)
                }
            }

            delay(250)
        }
    }
}
