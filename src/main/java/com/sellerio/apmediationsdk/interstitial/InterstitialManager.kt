/*
 * Manages one shared interstitial slot, with the AtomicReference state serving as both the status
 * and the lock. loadAd starts a request only from a not-loaded state and moves to LOADING; any
 * other call gets an immediate answer about whether an ad is loaded and is counted in
 * blockedRequests. showAd needs a loaded state, moves to SHOWING and attaches the chain
 * FullScreenCallbackAdapter, then ActivityAdEvents, then the caller's AdEvents. A close or failed
 * show in that chain resets the slot.
 */
package com.sellerio.apmediationsdk.interstitial

import android.app.Activity
import android.content.Context
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal object InterstitialManager {
    internal var loadedAd: InterstitialAdLoader? = null
    internal val state = AtomicReference(AdState.NOT_LOADED)

    // Load requests made while an ad was already loading or loaded
    internal val blockedRequests: AtomicInteger = AtomicInteger(0)
    fun loadAd(context: Context, config: AdUnitObject, resultListener: ResultListener?) =
        synchronized(state) {
            if (state.get().isNotLoaded()) {
                state.set(AdState.LOADING)
                loadedAd = InterstitialAdLoader().apply {
                    ApLogger.logDebug(context, "ApGIAdManager", "loadAd: $config")
                    // The caller's listener is wrapped in LoadResultListener rather than passed to
                    // the loader directly.
                    load(
                        context,
                        config.chooseWeightedTag(),
                        LoadResultListener(resultListener)
                    )
                } ?: let {
                    state.set(AdState.NOT_LOADED)
                    loadedAd?.clear()
                    loadedAd = null
                    resultListener?.onResult(false)
                    return@synchronized
                }
            } else {
                // Example: a call while LOADING reports false and raises blockedRequests from 0 to
                // 1; a call while LOADED reports true.
                resultListener?.onResult(state.get().isLoaded())
                blockedRequests.incrementAndGet()
            }
        }

    fun showAd(activity: Activity, adEvents: AdEvents) = synchronized(state) {
        if (state.get().isLoaded()) {
            state.set(AdState.SHOWING)
            loadedAd?.let {
                val events = ActivityAdEvents(activity, adEvents)
                val callbackAdapter = FullScreenCallbackAdapter(events)
                // If the loader holds no ad, the wrapped events report a failed show, which also
                // returns the slot to NOT_LOADED.
                it.ad?.apply {
                    fullScreenContentCallback = callbackAdapter
                }?.also {
                    it.show(activity)
                } ?: run {
                    ApLogger.logDebugMessage("ApInterstitial", "Ad not loaded. Cannot show ad.")
                    events.onAdFailedToShow()
                }
            }
        } else {
            // The caller's events are used unwrapped here, so the shared state stays as it is.
            adEvents.onAdFailedToShow()
        }
    }
}
