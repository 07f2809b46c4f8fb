/*
 * Wraps a RewardedAdCallbacks so that, when the ad closes or fails to show, the event is passed on
 * to the delegate and then the shared rewarded-ad state in RewardedAdLoadManager is reset. This
 * lets the next loadAd call start a fresh load. Every other event goes straight to the delegate.
 */
package com.sellerio.apmediationsdk.rewarded

import android.app.Activity
import com.sellerio.apmediationsdk.common.AdState

/**
 * Wrapper for RewardedAdCallbacks that resets the loaded rewarded ad state when the ad closes or fails to show
 */
class ActivityAdEventsWrapper(
    private val activity: Activity,
    private val delegate: RewardedAdCallbacks
) : RewardedAdCallbacks {

    override fun onAdClosed() {
        delegate.onAdClosed()
        // Cleanup runs after the delegate is notified, so the delegate still sees the old
        // currentAd and load state.
        cleanupReferences()
    }

    override fun onAdFailedToShow() {
        delegate.onAdFailedToShow()
        cleanupReferences()
    }

    private fun cleanupReferences() {
        RewardedAdLoadManager.currentAd?.clearAd()
        RewardedAdLoadManager.currentAd = null
        RewardedAdLoadManager.loadState.set(AdState.NOT_LOADED)
        // The check keeps the counter from going below zero. It only has something to drop when
        // loadAd was called while an ad was already loading or loaded.
        if (RewardedAdLoadManager.queuedRequests.get() > 0) {
            RewardedAdLoadManager.queuedRequests.decrementAndGet()
        }
    }

    // Delegate all other callbacks
    override fun onAdClicked() = delegate.onAdClicked()
    override fun onAdImpression() = delegate.onAdImpression()
    override fun onUserEarnedReward() = delegate.onUserEarnedReward()
    override fun onAdOpened() = delegate.onAdOpened()
    override fun onVideoComplete() = delegate.onVideoComplete()
    override fun onVideoStart() = delegate.onVideoStart()
}
