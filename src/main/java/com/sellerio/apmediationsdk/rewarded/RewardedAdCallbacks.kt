package com.sellerio.apmediationsdk.rewarded

/**
 * Events of one rewarded ad while it is shown. The events an implementation leaves out do
 * nothing.
 */
interface RewardedAdCallbacks {
    fun onAdOpened()
    fun onAdClosed()
    fun onAdFailedToShow()
    fun onVideoStart()
    fun onVideoComplete()
    fun onAdClicked() {}
    fun onAdImpression() {}
    fun onUserEarnedReward() {}
    fun onAdDismissed() {}
    fun onAdShown() {}
    fun onAdLeftApplication() {}
    fun onAdDisplayed() {}
}
