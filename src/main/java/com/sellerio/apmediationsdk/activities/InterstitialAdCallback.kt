package com.sellerio.apmediationsdk.activities

import android.view.View
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.common.AdInteractionListener
import com.sellerio.apmediationsdk.interstitial.InterstitialAdManager
import com.sellerio.apmediationsdk.reporting.ApLogger

// Video event callback
class InterstitialAdCallback(private val activity: ApInterstitialAdActivity) :
    AdInteractionListener {
    /**
     * Reported as a click to both the listener and the server.
     */
    override fun onAdStarted() {
        // Notify ad clicked when user clicks on the ad
        InterstitialAdManager.currentAdEvents?.onAdClicked()
        ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_CLICKED, activity.TAG)
    }

    /**
     * Shows the activity's end overlay, then logs completion.
     */
    override fun onAdEnded() {
        // Show the end overlay with close button when video ends
        activity.overlay.visibility = View.VISIBLE
        ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_COMPLETE, activity.TAG)
    }
}
