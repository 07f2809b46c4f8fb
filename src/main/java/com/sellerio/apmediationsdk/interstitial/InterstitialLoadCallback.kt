/*
 * Completes a load started by InterstitialAdLoader. On success the ad is stored in the loader and
 * the listener gets true; on failure the error is logged, the loader's ad is set to null and the
 * listener gets false.
 */
package com.sellerio.apmediationsdk.interstitial

import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class InterstitialLoadCallback(
    private val adHolder: InterstitialAdLoader,
    private val callback: ResultListener
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Handle the error.
        ApLogger.logDebugMessage("ApInterstitial", adError.toString())
        // A failed reload leaves no ad behind from an earlier load.
        adHolder.ad = null
        callback.onResult(false)
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        ApLogger.logDebugMessage("ApInterstitial", "Ad was loaded.")
        adHolder.ad = interstitialAd
        callback.onResult(true)
    }
}
