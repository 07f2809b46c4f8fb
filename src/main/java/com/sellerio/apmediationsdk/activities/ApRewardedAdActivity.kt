/*
 * Plays a rewarded ad full screen using the container and IMA controller held by
 * AdContainerManager, and reports its life cycle through RewardedAdShowManager. onCreate sends the
 * shown event and fires opened, then attaches the container, fires displayed and video start, and
 * hands the controller a RewardedAdListener. While skipOnClose is true, the close icon asks for
 * confirmation, whereas the close button finishes straight away. onDestroy notifies the close,
 * releases the container, resets the show state and starts one queued show if any is pending.
 */
package com.sellerio.apmediationsdk.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sellerio.apmediationsdk.R
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.sellerio.apmediationsdk.rewarded.AdContainerManager
import com.sellerio.apmediationsdk.rewarded.RewardedAdShowManager

class ApRewardedAdActivity : AppCompatActivity() {
    private lateinit var adFrame: RelativeLayout
    private lateinit var closeIcon: ImageView
    private lateinit var closeButton: Button
    internal lateinit var endOverlay: View
    private val TAG = "ApRewardedAdActivity"
    @JvmField internal val tag = TAG

    // While set, the close icon asks before skipping the video
    @JvmField internal var skipOnClose = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_ap_rewarded_ad)

        // Hide system bars
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide the action bar
        supportActionBar?.hide()

        // Sent, together with onAdOpened, before any view or listener setup.
        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_SHOWN, TAG)

        // Notify ad opened
        RewardedAdShowManager.adEventsListener?.onAdOpened()

        // Get references to UI components
        adFrame = findViewById(R.id.adFrame)
        endOverlay = findViewById<View>(R.id.endOverlay)
        closeButton = findViewById<Button>(R.id.close2)
        closeIcon = findViewById<ImageView>(R.id.closeIcon)

        // Set up listeners for close actions
        closeButton.setOnClickListener {
            // close2 finishes without the skip prompt, whatever skipOnClose holds.
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSE_BUTTON_CLICKED, TAG)
            finish()
        }

        closeIcon.setOnClickListener {
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSE_BUTTON_CLICKED_2, TAG)
            // While skipOnClose is true, the icon only opens the prompt, and the activity stays
            // open unless Skip is chosen.
            if (skipOnClose) {
                showSkipDialog()
            } else {
                finish()
            }
        }


        // Add the ad container view to the layout
        adFrame.addView(AdContainerManager.getContainer(this))

        // Notify video start
        RewardedAdShowManager.adEventsListener?.onAdDisplayed()
        // Video start is reported right after displayed, as soon as the container is attached, not
        // from a playback event.
        RewardedAdShowManager.adEventsListener?.onVideoStart()

        // Set up video event callback
        val imaHandler = AdContainerManager.getImaController()
        // RewardedAdListener receives the controller's video events together with this activity.
        imaHandler.interstitialListener = RewardedAdListener(this)

        onBackPressedDispatcher.addCallback(this, RewardedBackPressedCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSED, TAG)

        // Closed is delivered before the listener is set to null below.
        RewardedAdShowManager.adEventsListener?.onAdClosed()

        // Release ad resources
        AdContainerManager.release()

        // Clear ad manager references
        RewardedAdShowManager.adEventsListener = null
        // The show state returns to NOT_LOADED before a queued show starts below.
        RewardedAdShowManager.showState.set(AdState.NOT_LOADED)

        // Process any pending load requests
        if (RewardedAdShowManager.queuedShows.get() > 0) {
            // One queued show is taken per destroy: queuedShows 2 becomes 1, and displayAd runs
            // with pendingConfig and the application context. If pendingConfig is null, the queued
            // entry is dropped without a show.
            RewardedAdShowManager.queuedShows.decrementAndGet()
            RewardedAdShowManager.pendingConfig?.let { config ->
                RewardedAdShowManager.displayAd(applicationContext, config, null)
            }
        }
    }

    /**
     * Skip finishes the activity, which leads to onDestroy and the close callbacks. Resume only
     * dismisses the dialog and leaves the activity open.
     */
    fun showSkipDialog() {
        val dialog = AlertDialog.Builder(this).setTitle("Skip Video?")
            .setMessage("You will lose your reward.")
            .setNegativeButton("Skip") { dialog, _ ->
                finish()
                dialog.dismiss()
            }.setPositiveButton("Resume") { dialog, _ ->
                dialog.dismiss()
            }.create()
        dialog.show()
    }
}
