/*
 * Listens to the native ad request built in NativeAdManager. Clicks, closes, impressions and opens
 * go to whatever AdEvents is in NativeAdManager.listener at that moment, and are dropped if none
 * is set.
 */
package com.sellerio.apmediationsdk.interstitial

import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class InterstitialAdListener(private val callback: ResultListener?) : AdListener() {
    override fun onAdClicked() {
        NativeAdManager.listener?.onAdClicked()
    }

    override fun onAdClosed() {
        NativeAdManager.listener?.onAdClosed()
    }

    override fun onAdImpression() {
        NativeAdManager.listener?.onAdImpression()
    }

    override fun onAdOpened() {
        NativeAdManager.listener?.onAdOpened()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        loadAdError.message.let {
            ApLogger.logDebugMessage("ApNIAdManager", it)
            // Returning to NOT_LOADED lets the next loadAd start a fresh request; the caller's
            // listener, if any, gets false.
            NativeAdManager.state.set(AdState.NOT_LOADED)
            callback?.onResult(false)
        }
    }
}
