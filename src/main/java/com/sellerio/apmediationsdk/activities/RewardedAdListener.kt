/*
 * Relays playback events from the rewarded ad activity to server analytics and to the optional
 * listener held by RewardedAdShowManager.
 */
package com.sellerio.apmediationsdk.activities

import android.view.View
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.common.AdInteractionListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.sellerio.apmediationsdk.rewarded.RewardedAdShowManager

internal class RewardedAdListener(private val activity: ApRewardedAdActivity) : AdInteractionListener {
    /**
     * The start of playback is reported as a click, both to the server and to the listener.
     */
    override fun onAdStarted() {
        ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_CLICKED, activity.tag)
        RewardedAdShowManager.adEventsListener?.onAdClicked()
    }

    /**
     * Completion also counts as closing: the end overlay appears, and the listener gets
     * onVideoComplete before onAdClosed.
     */
    override fun onAdEnded() {
        ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_COMPLETE, activity.tag)
        activity.skipOnClose = false
        activity.endOverlay.visibility = View.VISIBLE
        RewardedAdShowManager.adEventsListener?.onVideoComplete()
        RewardedAdShowManager.adEventsListener?.onAdClosed()
    }
}
