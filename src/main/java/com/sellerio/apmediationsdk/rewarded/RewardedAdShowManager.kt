/*
 * Runs the IMA-based rewarded flow in two steps, both guarded by showState. When nothing is in
 * flight, displayAd marks LOADING, attaches an ad view from the shared IMA controller to the
 * shared container, remembers the config and requests ads for a weighted tag. Repeat calls report
 * whether an ad is ready and are counted in queuedShows. Once the state is loaded, showAd stores
 * the event listener, marks SHOWING and starts ApRewardedAdActivity. Neither method moves the
 * state from LOADING to loaded.
 */
package com.sellerio.apmediationsdk.rewarded

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.sellerio.apmediationsdk.activities.ApRewardedAdActivity
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Loads rewarded ads through the IMA controller and launches the ad activity to show them.
 */
object RewardedAdShowManager {

    internal val showState = AtomicReference(AdState.NOT_LOADED)

    internal val queuedShows = AtomicInteger(0)

    var pendingConfig: AdUnitObject? = null

    var adEventsListener: RewardedAdCallbacks? = null

    internal fun displayAd(context: Context, config: AdUnitObject, callback: ResultListener?) {
        // Synchronizing on showState makes the check and the move to LOADING atomic, so concurrent
        // calls cannot attach two views or send two requests.
        synchronized(showState) {
            if (showState.get().isNotLoaded()) {
                showState.set(AdState.LOADING)

                with(AdContainerManager) {
                    getContainer(context).addView(
                        getImaController()
                            .createAdView(context, AdViewListener(callback))
                    )

                    pendingConfig = config

                    getImaController().requestAds(
                        config.chooseWeightedTag()
                    )
                }
            } else {
                // LOADING or SHOWING answers false and a loaded state answers true. The call is
                // counted in queuedShows without starting another request.
                callback?.onResult(showState.get().isLoaded())
                queuedShows.incrementAndGet()
            }
        }
    }

    internal fun showAd(activity: Activity, adEvents: RewardedAdCallbacks) {
        synchronized(showState) {
            if (showState.get().isLoaded()) {
                // The listener is stored before the activity is started, so it is already in place
                // when the activity comes up.
                adEventsListener = adEvents
                showState.set(AdState.SHOWING)
                activity.startActivity(
                    Intent(activity, ApRewardedAdActivity::class.java)
                )
            } else {
                // Any state other than loaded, including LOADING and SHOWING, fails at once
                // through the caller's callbacks, and the state is left unchanged.
                adEvents.onAdFailedToShow()
                Log.w("RewardedAdManager", "Ad not loaded. Cannot show ad.")
            }
        }
    }

}
