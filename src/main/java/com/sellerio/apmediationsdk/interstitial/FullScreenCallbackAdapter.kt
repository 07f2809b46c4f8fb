package com.sellerio.apmediationsdk.interstitial

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Maps full-screen callbacks to AdEvents: dismissed becomes onAdClosed and shown becomes
 * onAdOpened. Through ActivityAdEvents, close and failure also reset the manager.
 */
class FullScreenCallbackAdapter(private val adEvents: AdEvents) : FullScreenContentCallback() {
    override fun onAdClicked() {
        adEvents.onAdClicked()
        //  Called when a click is recorded for an ad.
    }

    override fun onAdDismissedFullScreenContent() {
        adEvents.onAdClosed()
        //  Called when ad is dismissed.
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adEvents.onAdFailedToShow()
        // Called when ad fails to show.
    }

    override fun onAdImpression() {
        adEvents.onAdImpression()
        // Called when an impression is recorded for an ad.
    }

    override fun onAdShowedFullScreenContent() {
        adEvents.onAdOpened()
        // Called when ad is shown.
    }
}
