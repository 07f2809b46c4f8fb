package com.sellerio.apmediationsdk.interstitial

/**
 * Events of one interstitial while it is shown, told to the adapter that loaded it.
 */
interface AdEvents {
    fun onAdImpression()
    fun onAdClicked()
    fun onAdOpened()
    fun onAdClosed()
    fun showFailed()

    /**
     * The ad could not be shown; by default this is the adapter's showFailed.
     */
    fun onAdFailedToShow() = showFailed()

    /**
     * The ad is on screen, which counts as its impression.
     */
    fun onAdDisplayed() = onAdImpression()
}
