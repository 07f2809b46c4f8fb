/*
 * Presents a loaded interstitial full screen and tears it down again, working on state held by the
 * InterstitialAdManager and InterstitialHolder singletons. onCreate reports the show, attaches the
 * holder's ad container to adFrame and gives the IMA handler an InterstitialAdCallback, which
 * reports clicks and reveals the end overlay when the video ends. The current config decides how
 * closing works: either a countdown coroutine is started or the close controls are shown at once.
 * onDestroy fires the close callbacks, resets the holder and the manager's state, and then starts
 * one queued load if any are pending.
 */
package com.sellerio.apmediationsdk.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sellerio.apmediationsdk.ApMediationUtils
import com.sellerio.apmediationsdk.R
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.interstitial.InterstitialAdManager
import com.sellerio.apmediationsdk.interstitial.InterstitialHolder
import com.sellerio.apmediationsdk.reporting.ApLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ApInterstitialAdActivity : AppCompatActivity() {
    private lateinit var adFrame: RelativeLayout
    internal lateinit var closeView: LinearLayout
    /**
     * Internal so InterstitialAdCallback can make it visible when the video ends; the other
     * internal views can likewise be reached from helper classes.
     */
    internal lateinit var overlay: View
    private lateinit var closeButton: Button
    internal lateinit var timerView: TextView
    internal lateinit var closeIcon: ImageView
    /**
     * Set only when a countdown starts. It runs on a standalone Main-thread scope that the
     * activity does not own, so onDestroy has to cancel it by hand.
     */
    private var countdownJob: Job? = null
    @JvmField internal var closeAllowed = false
    /**
     * Internal so InterstitialAdCallback tags its server events with the same name; tag exposes
     * the same value as a Java field.
     */
    internal val TAG = "ApInterstitialAdActivity"
    @JvmField internal val tag = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Must run before the findViewById calls below, which look up ids in this layout.
        setContentView(R.layout.activity_ap_interstitial_ad)

        // Hide system bars
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide the action bar
        supportActionBar?.hide()

        // The shown event and onAdOpened are reported before any view setup runs.
        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_SHOWN, TAG)

        // Notify ad opened
        InterstitialAdManager.currentAdEvents?.onAdOpened()

        // Get references to UI components
        adFrame = findViewById(R.id.adFrame)
        overlay = findViewById<View>(R.id.endOverlay)
        closeView = findViewById(R.id.close)
        closeButton = findViewById<Button>(R.id.close2)
        timerView = findViewById<TextView>(R.id.timer)
        closeIcon = findViewById<ImageView>(R.id.closeIcon)

        // Set up listeners for close actions
        closeButton.setOnClickListener {
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSE_BUTTON_CLICKED, TAG)
            finish()
        }

        closeIcon.setOnClickListener {
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSE_BUTTON_CLICKED_2, TAG)
            finish()
        }

        // Configure close button visibility based on config
        runCatching {
            InterstitialAdManager.currentConfig?.apply {
                // A countdown is used only when isInSample accepts isTVisible and tTime lies
                // strictly between 1000 and 35000. For example, tTime 5000 starts a countdown of
                // 5, while exactly 1000 or 35000 falls to the else branch.
                if (ApMediationUtils.isInSample(isTVisible) && tTime > 1000 && tTime < 35000) {
                    val countdownSeconds = (tTime / 1000)
                    countdownJob = CoroutineScope(Dispatchers.Main).launch {
                        runCountdown(
                            activity = this@ApInterstitialAdActivity, countdownSeconds
                        )
                    }
                } else {
                    // Without a countdown, both close controls appear at once and the timer text
                    // is hidden.
                    closeView.visibility = View.VISIBLE
                    closeIcon.visibility = View.VISIBLE
                    timerView.visibility = View.GONE
                }
            }
        }

        // Add the ad container view to the layout
        adFrame.addView(InterstitialHolder.getContainer(this))

        // Displayed is signalled only after the container has been attached to adFrame.
        InterstitialAdManager.currentAdEvents?.onAdDisplayed()

        // Set up video event callback
        val imaHandler = InterstitialHolder.getImaHandler()
        // InterstitialAdCallback sends AD_CLICKED when the handler calls onAdStarted, and shows
        // the overlay with AD_COMPLETE on onAdEnded.
        imaHandler.interstitialListener = InterstitialAdCallback(this)

        // Set up back press handler
        onBackPressedDispatcher.addCallback(this, InterstitialBackPressedCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSED, TAG)

        // Notify ad closed
        InterstitialAdManager.currentAdEvents?.onAdClosed()

        // Release ad resources
        InterstitialHolder.reset()

        // Clear ad manager references
        InterstitialAdManager.currentAdEvents = null
        // onAdClosed has already been invoked above, before the listener is cleared. The state is
        // reset to NOT_LOADED before any queued load starts below.
        InterstitialAdManager.state.set(AdState.NOT_LOADED)

        // Process any pending load requests
        if (InterstitialAdManager.loadRequestCount.get() > 0) {
            // Each destroy drains at most one pending request: a count of 2 becomes 1 and one load
            // is issued with the application context, since this activity is going away. With a
            // null config the request is consumed without a load.
            InterstitialAdManager.loadRequestCount.decrementAndGet()
            InterstitialAdManager.currentConfig?.let { config ->
                InterstitialAdManager.load(applicationContext, config, null)
            }
        }
        // A null job means the close controls were shown without a countdown.
        countdownJob?.cancel()
    }
}
