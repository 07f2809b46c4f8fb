/*
 * Adapts the SDK's FullScreenContentCallback to RewardedAdCallbacks. Dismissal maps to onAdClosed
 * and showing maps to onAdOpened, while clicks, impressions and show failures pass through under
 * their own names. The AdError is dropped, so callers learn only that showing failed.
 */
package com.sellerio.apmediationsdk.rewarded

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards full screen content events of a rewarded ad to the given callbacks.
 */
class RewardedContentCallback(private val adEvents: RewardedAdCallbacks) : FullScreenContentCallback() {


    override fun onAdDismissedFullScreenContent() {
        adEvents.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adEvents.onAdFailedToShow()
    }

    override fun onAdClicked() {
        adEvents.onAdClicked()
    }

    override fun onAdImpression() {
        adEvents.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        adEvents.onAdOpened()
    }
}
