/*
 * Keeps one shared interstitial ad state and gates loading and showing on it. load moves the state
 * to LOADING, attaches a new ad view to the holder's container and requests ads using a tag picked
 * from the config. show moves a loaded ad to SHOWING and starts the full-screen activity. Both
 * methods lock on the state reference, so checking and changing the state happen as one step.
 */
package com.sellerio.apmediationsdk.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sellerio.apmediationsdk.activities.ApInterstitialAdActivity
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

object InterstitialAdManager {
    val state = AtomicReference(AdState.NOT_LOADED)
    /**
     * Set by show just before the activity starts and never cleared here, so it holds the listener
     * of the most recent successful show.
     */
    var currentAdEvents: AdEvents? = null
    val loadRequestCount = AtomicInteger(0)
    var currentConfig: AdUnitObject? = null
    fun load(context: Context, config: AdUnitObject, resultListener: ResultListener?) {
        synchronized(state) {
            if (state.get().isNotLoaded) {
                state.set(AdState.LOADING)
                val container = InterstitialHolder.getContainer(context)
                val interstitialHandler = InterstitialHolder.getImaHandler()
                container.addView(
                    interstitialHandler.createAdView(
                        context,
                        AdLoadListener(resultListener)
                    )
                )
                currentConfig = config
                InterstitialHolder.getImaHandler()
                    .requestAds(config.chooseWeightedTag())
            } else {
                // A call that finds any state other than not-loaded starts no new request; it
                // reports the current isLoaded value at once and is counted in loadRequestCount.
                resultListener?.onResult(state.get().isLoaded)
                loadRequestCount.incrementAndGet()
            }
        }
    }

    fun show(activity: Activity, adEvents: AdEvents) {
        synchronized(state) {
            if (state.get().isLoaded) {
                currentAdEvents = adEvents
                state.set(AdState.SHOWING)
                val intent = Intent(activity, ApInterstitialAdActivity::class.java)
                activity.startActivity(intent)
            } else {
                // A failed show changes neither the state nor currentAdEvents.
                adEvents.onAdFailedToShow()
                ApLogger.logDebugMessage("InterstitialAdManager", "Ad not loaded. Cannot show ad.")
            }
        }
    }
}
