/*
 * Receives the outcome of a RewardedAd.load request. It stores the loaded ad, or null on failure,
 * in the owning RewardedAdWrapper, then reports true or false to the ResultListener. The ad is
 * stored before the listener runs, so the listener can already show it.
 */
package com.sellerio.apmediationsdk.rewarded

import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdLoadListener(
    private val adWrapper: RewardedAdWrapper,
    private val loadCallback: ResultListener
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        ApLogger.d("ApRewarded", "Ad was loaded.")

        adWrapper.ad = ad

        // Notify the caller that the ad was loaded.
        loadCallback.onResult(true)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        ApLogger.d("ApRewarded", adError.toString())
        // Clearing the field means a later RewardedAdWrapper.showAd reports onAdFailedToShow
        // instead of showing an earlier ad.
        adWrapper.ad = null

        // Report the failure to the caller.
        loadCallback.onResult(false)
    }

}
