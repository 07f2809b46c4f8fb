/*
 * Manages one shared native ad slot shown full screen. loadAd moves NOT_LOADED to LOADING and
 * builds an AdLoader. A loaded ad destroys and replaces any earlier one and sets LOADED; a failed
 * load goes through InterstitialAdListener back to NOT_LOADED. Other loadAd calls get the current
 * loaded flag at once and are counted. showAd stores the caller's events in listener and starts
 * ApNIAdActivity.
 */
package com.sellerio.apmediationsdk.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sellerio.apmediationsdk.activities.ApNIAdActivity
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

object NativeAdManager {
    /**
     * InterstitialAdListener forwards clicks, closes, impressions and opens here; it keeps the
     * last showAd caller's events until another showAd replaces them.
     */
    var listener: AdEvents? = null
    internal var nativeAd: NativeAd? = null
    internal val state = AtomicReference(AdState.NOT_LOADED)
    internal val blockedRequests: AtomicInteger = AtomicInteger(0)
    fun loadAd(context: Context, config: AdUnitObject, resultListener: ResultListener?) =
        synchronized(state) {
            if (state.get().isNotLoaded()) {
                state.set(AdState.LOADING)
                ApLogger.logDebug(context, "ApNIAdManager", "loadAd: $config")
                requestNativeAd(
                    context,
                    config.chooseWeightedTag(),
                    resultListener
                )
            } else {
                // Example: while LOADED this reports true and raises blockedRequests by one; while
                // LOADING or SHOWING it reports false.
                resultListener?.onResult(state.get().isLoaded())
                blockedRequests.incrementAndGet()
            }
        }

    private fun requestNativeAd(context: Context, adUnitId: String, resultListener: ResultListener?) {
        // The load callbacks arrive later from the ads SDK, outside the synchronized block, so the
        // state changes they make are not done under the lock.
        AdLoader.Builder(context, adUnitId)
            .forNativeAd {
                onNativeAdLoaded(resultListener, it)
            }
            .withAdListener(InterstitialAdListener(resultListener))
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
            .loadAd(AdManagerAdRequest.Builder().build())
    }

    private fun onNativeAdLoaded(resultListener: ResultListener?, ad: NativeAd) {
        // The previous ad is destroyed before it is replaced, so that only one native ad is held
        // at a time.
        nativeAd?.run { destroy() }
        nativeAd = ad
        state.set(AdState.LOADED)
        resultListener?.onResult(true)
    }

    /**
     * Shows the loaded native ad full screen in ApNIAdActivity, which reports to adEvents.
     */
    fun showAd(activity: Activity, adEvents: AdEvents) = synchronized(state) {
        if (state.get().isLoaded()) {
            // Set before the activity starts, so events from the ad find the current caller's
            // listener.
            listener = adEvents
            state.set(AdState.SHOWING)
            activity.startActivity(Intent(activity, ApNIAdActivity::class.java))
        } else {
            adEvents.onAdFailedToShow()
            ApLogger.logDebugMessage("ApNIAdManager", "Ad not loaded. Cannot show ad.")
        }
    }
}
