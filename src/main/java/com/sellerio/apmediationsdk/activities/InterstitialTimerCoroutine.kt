/*
 * Drives the countdown on an interstitial activity before its close icon appears, writing the
 * activity's timer view, close views and closeAllowed flag directly.
 */
package com.sellerio.apmediationsdk.activities

import android.view.View
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.reporting.ApLogger
import kotlinx.coroutines.delay

// Counts down once per second, then swaps the timer for the close icon.
internal suspend fun runCountdown(activity: ApInterstitialAdActivity, seconds: Int) {
    activity.closeView.visibility = View.VISIBLE
    activity.closeIcon.visibility = View.GONE
    activity.timerView.visibility = View.VISIBLE

    activity.closeAllowed = true
    // Counts from seconds down to zero inclusive, so 5 shows six labels and waits about six
    // seconds; a negative value skips the loop and finishes at once.
    for (i in seconds downTo 0) {
        activity.timerView.text = "$i Seconds"
        delay(1000)
    }

    ApLogger.sendServerEvent(
        activity,
        AdAnalyticsEvent.AD_TIMER_COMPLETE,
        activity.tag
    )

    activity.timerView.text = ""
    activity.closeAllowed = false
    activity.closeView.visibility = View.VISIBLE
    activity.timerView.visibility = View.GONE
    activity.closeIcon.visibility = View.VISIBLE
}
