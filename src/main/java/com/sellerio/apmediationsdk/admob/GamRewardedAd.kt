/*
 * Acts as the Google Mobile Ads mediation rewarded ad for one ApMediation ad unit. Both load and
 * show go to one of several backends, chosen by the value IntArrayUtils.decrementNonZero gives for
 * config.coreAdTypeValue. loadAd starts the chosen backend with this object as listener. The
 * backend answers through onResult, which either reports a load failure or hands this object to
 * mediationAdLoadCallback.onSuccess and keeps the returned MediationRewardedAdCallback. Every
 * later event is forwarded through that stored callback, so showAd and the event methods report
 * nothing to mediation until a load has succeeded.
 */
package com.sellerio.apmediationsdk.admob

import android.app.Activity
import android.content.Context
import com.sellerio.apmediationsdk.AdLoadErrorReporter
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.IntArrayUtils
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.sellerio.apmediationsdk.rewarded.ActivityAdEventsWrapper
import com.sellerio.apmediationsdk.rewarded.RewardedAdCallbacks
import com.sellerio.apmediationsdk.rewarded.RewardedAdLoadManager
import com.sellerio.apmediationsdk.rewarded.RewardedAdShowManager
import com.sellerio.apmediationsdk.rewarded.RewardedAdWrapper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

class GamRewardedAd(
    /**
     * The ApMediation ad unit object holding Google Ad Manager
     */
    val config: AdUnitObject,
    /**
     * The Google Ad Manager mediation config
     */
    val mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
    /**
     * The AdMob mediation callback for an ad load event
     */
    val mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
): MediationRewardedAd, RewardedAdCallbacks, ResultListener {

    /**
     * Set only by the branch-1 load and read by the branch-1 show; it stays null for every other
     * branch.
     */
    var rewardedAd: RewardedAdWrapper? = null

    /**
     * Null until onResult(true); every forward below uses ?. on it, so each forward does nothing
     * while it is null.
     */
    private var rewardedAdCallback: MediationRewardedAdCallback? = null

    private fun reportShowFailure(code: Int, message: String) {
        rewardedAdCallback?.onAdFailedToShow(AdError(code, message, "com.sellerio.apmediationsdk"))
    }

    fun loadAd(context: Context) {
        ApLogger.logDebug(context = context, tag = "ApMediationRewardedAd", message = "EVENT: loadAd, config: $config, mediationInterstitialAdConfiguration: $mediationRewardedAdConfiguration")

        // Branch 2 uses the shared RewardedAdLoadManager, 1 a wrapper owned by this object, 0 the
        // show manager's displayAd, and 3 or 4 fail at once with code 5; any other value starts
        // nothing, and no result ever reaches the mediation callback.
        when (IntArrayUtils.decrementNonZero(config.coreAdTypeValue)) {
            2 -> {
                RewardedAdLoadManager.loadAd(context, config, this)
            }
            1 -> {
                rewardedAd = RewardedAdWrapper()
                rewardedAd?.loadAd(context, config.placementId, this)
                ?: kotlin.run {
                    AdLoadErrorReporter.reportLoadFailure(
                        6,
                        "Ad not loaded",
                        "com.sellerio.apmediationsdk",
                        this.mediationAdLoadCallback
                    )
                }
            }
            0 -> {
                RewardedAdShowManager.displayAd(context, config, this)
            }
            3, 4 -> {
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    this.mediationAdLoadCallback
                )
            }
        }
    }

    override fun showAd(context: Context) {
        // Showing needs an Activity. Any other context is reported as a show failure with
        // code 4, and nothing is shown.
        if (context !is Activity) {
            reportShowFailure(4, "Context is not an Activity")
            return
        }
        when (IntArrayUtils.decrementNonZero(config.coreAdTypeValue)) {
            2 -> {
                // Locking on loadState makes the isLoaded check and the switch to SHOWING one
                // step, so two calls of this method cannot both pass the check. If the ad is not
                // loaded, or currentAd is null, nothing is shown and no failure is reported.
                synchronized(RewardedAdLoadManager.loadState) {
                    if (RewardedAdLoadManager.loadState.get().isLoaded) {
                        RewardedAdLoadManager.loadState.set(AdState.SHOWING)
                        RewardedAdLoadManager.currentAd?.let {
                            val activityCallbacks = ActivityAdEventsWrapper(context, this)
                            it.showAd(context, activityCallbacks)
                        }
                    }
                }
            }
            1 -> {
                rewardedAd?.showAd(context, this)
                ?: kotlin.run {
                    // Code 21 covers a show on branch 1 before loadAd has created the wrapper.
                    reportShowFailure(21, "Ad not loaded")
                }
            }
            0 -> {
                RewardedAdShowManager.showAd(context, this)
            }
            3, 4 -> {
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    mediationAdLoadCallback
                )
            }
        }
    }

    /**
     * Show and playback events arrive here. Reward, impression, close and a failed show are
     * forwarded to the mediation callback; the others are dropped.
     */
    override fun onVideoStart() {

    }

    /**
     * Both a completed video and onUserEarnedReward forward the reward, just as both
     * onAdImpression and onAdDisplayed forward an impression.
     */
    override fun onVideoComplete() {
        rewardedAdCallback?.onUserEarnedReward()
    }

    override fun onUserEarnedReward() {
        rewardedAdCallback?.onUserEarnedReward()
    }

    override fun onAdOpened() {

    }

    override fun onAdFailedToShow() {
        reportShowFailure(3, "Ad failed to show")
    }

    override fun onAdDismissed() {

    }

    override fun onAdShown() {

    }

    override fun onAdImpression() {
        rewardedAdCallback?.reportAdImpression()
    }

    override fun onAdDisplayed() {
        rewardedAdCallback?.reportAdImpression()
    }

    override fun onAdClosed() {
        rewardedAdCallback?.onAdClosed()
    }

    override fun onAdLeftApplication() {
    }

    override fun onResult(success: Boolean) {
        if (success) {
            // onSuccess returns the callback that all later show events go through; storing it is
            // what lets reportShowFailure and the forwards above reach mediation.
            rewardedAdCallback = mediationAdLoadCallback.onSuccess(this)
        } else {
            // A failed load leaves rewardedAdCallback null, so later show failures and events
            // report nothing.
            AdLoadErrorReporter.reportLoadFailure(
                2,
                "Ad not loaded",
                "com.sellerio.apmediationsdk",
                mediationAdLoadCallback
            )
        }
    }
}
