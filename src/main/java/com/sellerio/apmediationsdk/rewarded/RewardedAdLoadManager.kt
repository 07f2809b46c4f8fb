/*
 * Keeps at most one rewarded ad loading or loaded at a time, using loadState both as the state
 * holder and as the lock. The first loadAd call in NOT_LOADED state marks LOADING, creates a
 * RewardedAdWrapper and starts a load for a weighted tag from the config. Later calls report at
 * once whether an ad is loaded and are counted in queuedRequests. ActivityAdEventsWrapper resets
 * this state when the ad closes or fails to show.
 */
package com.sellerio.apmediationsdk.rewarded

import android.content.Context
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles loading of rewarded ads through Google Ad Manager.
 */
object RewardedAdLoadManager {

    internal val loadState = AtomicReference(AdState.NOT_LOADED)
    internal val queuedRequests = AtomicInteger(0)
    /**
     * Shared with ActivityAdEventsWrapper, which clears and nulls it once the ad is finished.
     */
    var currentAd: RewardedAdWrapper? = null

    /**
     * Starts loading an ad unless one is already loading or loaded.
     */
    internal fun loadAd(context: Context, config: AdUnitObject, loadCallback: ResultListener?) {
        // Locking on loadState makes the check and the move to LOADING one step, so two concurrent
        // calls cannot both start a load.
        synchronized(loadState) {
            if (loadState.get().isNotLoaded()) {
                loadState.set(AdState.LOADING)
                currentAd = RewardedAdWrapper()
                ApLogger.logDebug(context, "RApGRAdManager", "loadAd: $config")

                currentAd?.loadAd(
                    context,
                    config.chooseWeightedTag(),
                    LoadResultListener(loadCallback)
                ) ?: run {
                    loadState.set(AdState.NOT_LOADED)
                    currentAd?.clearAd()
                    currentAd = null
                    loadCallback?.onResult(false)
                }
            } else {
                // A LOADING state answers false and a loaded one answers true. Either way the
                // request is counted: two calls during one load leave queuedRequests at 2.
                loadCallback?.onResult(loadState.get().isLoaded())
                queuedRequests.incrementAndGet()
            }
        }
    }

}
