/*
 * Owns one Google Mobile Ads RewardedAd. loadAd builds a default Ad Manager request and passes the
 * result to RewardedAdLoadListener, which fills the ad field. showAd then attaches a
 * RewardedContentCallback and shows the ad, routing the reward to onUserEarnedReward. If no ad is
 * stored, showAd reports onAdFailedToShow instead.
 */
package com.sellerio.apmediationsdk.rewarded

import android.app.Activity
import android.content.Context
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

class RewardedAdWrapper {

    var ad: RewardedAd? = null

    fun clearAd() {
        ad = null
    }

    fun loadAd(context: Context, adUnitId: String, callback: ResultListener) {
        val adRequest = AdManagerAdRequest.Builder().build()
        RewardedAd.load(
            context,
            adUnitId,
            adRequest,
            RewardedAdLoadListener(this, callback)
        )
    }

    fun showAd(activity: Activity, adEvents: RewardedAdCallbacks) {
        if (ad != null) {
            // Set before show so that dismissal, failure, click and impression events all reach
            // adEvents.
            ad?.fullScreenContentCallback = RewardedContentCallback(adEvents)
            ad?.show(activity,
                OnUserEarnedRewardListener {
                    // Handle the reward.
                    adEvents.onUserEarnedReward()
                }
            )
        } else {
            ApLogger.d("ApRewarded", "Ad not loaded. Cannot show ad.")
            adEvents.onAdFailedToShow()
        }
    }
}
