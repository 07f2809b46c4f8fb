/*
 * Shows the native ad held in NativeAdManager full screen inside a NativeAdView, and clears that
 * manager's state when closed. If no ad is loaded, onCreate reports the failure to the manager's
 * listener and finishes. Otherwise it fills the title, icon and call-to-action views and binds the
 * ad. onDestroy destroys the ad, drops the listener, resets the state to NOT_LOADED and releases
 * one blocked request.
 */
package com.sellerio.apmediationsdk.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sellerio.apmediationsdk.R
import com.sellerio.apmediationsdk.common.AdAnalyticsEvent
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.interstitial.NativeAdManager
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

class ApNIAdActivity : AppCompatActivity() {
    // Add reference to close icon
    private lateinit var closeIcon: ImageView
    private val TAG = "ApNIAdActivity"
    /**
     * Exposes the same value as a Java field to other classes in the module.
     */
    @JvmField internal val tag = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_ap_ni_ad)

        // Hide system bars
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide the action bar
        supportActionBar?.hide()

        // Retrieve ad assets from NativeAdManager
        val ad = NativeAdManager.nativeAd
        // With no ad, the activity reports the failure and finishes before any view is bound, so
        // closeIcon is never initialised. onDestroy still runs on this path, so AD_CLOSED is sent
        // and the state is reset here too.
        if (ad == null) {
            ApLogger.logDebugMessage("ApNIAdActivity", "Ad is empty")
            NativeAdManager.listener?.onAdFailedToShow()
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_ERROR, TAG)
            finish()
            return
        } else {
            val nativeAdView = findViewById<NativeAdView>(R.id.nativeAdView)

            // Title (usually mandatory)
            findViewById<TextView>(R.id.ad_title).text = ad.headline

            // Icon (optional)
            val drawable = ad.icon?.drawable
            if (drawable != null) {
                findViewById<ImageView>(R.id.ad_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ad_icon).setImageDrawable(drawable)
            } else {
                HideAdIconLambda(this)()
            }

            // Call to Action
            val callToActionButton = findViewById<Button>(R.id.ad_call_to_action)
            // Falls back to fixed text when the ad has no call to action.
            callToActionButton.text = ad.callToAction ?: "Learn More"
            // Asset views are registered before setNativeAd so the SDK binds them when the ad is
            // attached. Only the call-to-action and media views are registered this way.
            nativeAdView.callToActionView = callToActionButton

            // Media (required for video ads)
            nativeAdView.mediaView = findViewById<MediaView>(R.id.mediaView)

            // Attach NativeAd to the view
            nativeAdView.setNativeAd(ad)
        }

        // Send ad shown event to the server.
        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_SHOWN, TAG)

        // Reached only when an ad was bound, because the null branch returns first.
        closeIcon = findViewById<ImageView>(R.id.closeIcon)

        closeIcon.setOnClickListener {
            ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSE_BUTTON_CLICKED, TAG)
            finish()
        }

        onBackPressedDispatcher.addCallback(this, NativeBackPressedCallback(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        ApLogger.sendServerEvent(this, AdAnalyticsEvent.AD_CLOSED, TAG)

        val currentState = NativeAdManager.state

        // Release NativeAd resources.
        NativeAdManager.nativeAd?.destroy()
        // destroy() is called before the reference is cleared. After this the manager holds no ad
        // and no listener until something sets them again.
        NativeAdManager.nativeAd = null
        NativeAdManager.listener = null
        currentState.set(AdState.NOT_LOADED)

        // The counter is decremented only when it is positive, and no new request is started here,
        // unlike the other ad activities.
        if (NativeAdManager.blockedRequests.get() > 0) {
            NativeAdManager.blockedRequests.decrementAndGet()
        }
    }

}
