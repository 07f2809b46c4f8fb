/*
 * Wraps an AdEvents so that, after a close or a failed show is forwarded, the shared
 * InterstitialManager slot is reset: the loaded ad is cleared and dropped, the state goes back to
 * NOT_LOADED, and blockedRequests drops by one if it is above zero. All other events pass straight
 * through by delegation.
 */
package com.sellerio.apmediationsdk.interstitial

import android.app.Activity
import com.sellerio.apmediationsdk.common.AdState

internal class ActivityAdEvents(private val activity: Activity, private val adEvents: AdEvents) :
    AdEvents by adEvents {
    override fun onAdClosed() {
        adEvents.onAdClosed()
        InterstitialManager.loadedAd?.clear()
        InterstitialManager.loadedAd = null
        InterstitialManager.state.set(AdState.NOT_LOADED)
        if (InterstitialManager.blockedRequests.get() > 0) InterstitialManager.blockedRequests.decrementAndGet()
    }

    override fun onAdFailedToShow() {
        adEvents.onAdFailedToShow()
        InterstitialManager.loadedAd?.clear()
        InterstitialManager.loadedAd = null
        InterstitialManager.state.set(AdState.NOT_LOADED)
        if (InterstitialManager.blockedRequests.get() > 0) InterstitialManager.blockedRequests.decrementAndGet()
    }
}
