/*
 * Builds a video ad view and drives it with the IMA SDK. createAdView must run first: it creates
 * the player, the frame and the AdsLoader, and registers the loader's listeners. requestAds then
 * sends an ad tag URL. When the loader delivers an AdsManager, event and error listeners are
 * attached before init, the LOADED event starts playback, and completion or error events go back
 * to the AdLifecycleListener or to interstitialListener. adsManager is shared state, replaced on
 * each load and cleared once all ads complete.
 */
package com.sellerio.apmediationsdk.common

import android.content.Context
import android.media.AudioManager
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

class InterstitialAdManager(private val sdkFactory: ImaSdkFactory) {

    private lateinit var mediaController: MediaController
    private lateinit var videoAdPlayerAdapter: VideoAdPlayerAdapter
    /**
     * Set only in createAdView; getContentProgress reads videoPlayer, so progress queries before
     * that call throw.
     */
    private lateinit var videoPlayer: VideoView
    lateinit var adFrame: FrameLayout
    internal var interstitialListener: AdInteractionListener? = null
    internal var adsLoader: AdsLoader? = null
    /**
     * Holds the manager from the latest load; it is null before loading and after
     * ALL_ADS_COMPLETED, and the ?. calls on it then do nothing.
     */
    internal var adsManager: AdsManager? = null

    fun createAdView(
        context: Context,
        adCallback: AdLifecycleListener,
    ): FrameLayout {
        mediaController = MediaController(context)

        videoPlayer = VideoView(context)

        adFrame = FrameLayout(context)

        adFrame.addView(videoPlayer)
        mediaController.setAnchorView(videoPlayer)
        videoPlayer.setMediaController(mediaController)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        videoAdPlayerAdapter = VideoAdPlayerAdapter(videoPlayer, audioManager)

        // The container lets IMA render into adFrame and play the creative through the adapter
        // that wraps videoPlayer.
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adFrame, videoAdPlayerAdapter)

        val imaSdkSettings = sdkFactory.createImaSdkSettings()

        // Create AdsLoader to request the ad.
        adsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer)
        adsLoader?.addAdErrorListener { adErrorEvent -> onLoaderError(adCallback, adErrorEvent) }
        // The fixed 3_000_000 lies inside the range that onAdsManagerLoaded accepts, so it becomes
        // the load-video timeout unchanged.
        adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent ->
            onAdsManagerLoaded(
                3_000_000,
                context,
                adCallback,
                adsManagerLoadedEvent
            )
        }

        return adFrame
    }

    private fun onLoaderError(
        adCallback: AdLifecycleListener,
        adErrorEvent: AdErrorEvent
    ) {
        adCallback.onAdClosed()
        ApLogger.logError(
            "ApInterstitialAd",
            "Ad Loader Error: ${adErrorEvent.error.message}"
        )
    }

    private fun onAdsManagerLoaded(
        adExpiry: Int,
        context: Context,
        adCallback: AdLifecycleListener,
        adsManagerLoadedEvent: AdsManagerLoadedEvent
    ) {
        adsManager = adsManagerLoadedEvent.adsManager
        // Listeners are attached before init, because the LOADED event that starts playback
        // arrives after init.
        adsManager?.addAdErrorListener { adErrorEvent: AdErrorEvent ->
            onAdManagerError(
                context,
                adCallback,
                adErrorEvent
            )
        } //Adding an Error Listener for the Ads Manager
        adsManager?.addAdEventListener { adEvent: AdEvent ->
            onAdEvent(
                context,
                adCallback,
                adEvent
            )
        } // Adding Ad Event Listener

        // To Initialize the AdsManager and add late loading
        val adsRenderingSettings = sdkFactory.createAdsRenderingSettings()
        adsRenderingSettings.enablePreloading = true
        var loadVideoTimeout = adExpiry
        // Values outside 60_000..6_000_000 fall back to 300_000; for example, 30_000 and 7_000_000
        // both become 300_000.
        if (loadVideoTimeout < 60_000 || loadVideoTimeout > 6_000_000) {
            ApLogger.logWithException(
                context,
                "ApInterstitialAd",
                "Invalid ad expiry time. Setting to default 5 min",
                null
            )
            loadVideoTimeout = 300_000
        }
        adsRenderingSettings.loadVideoTimeout = loadVideoTimeout
        adsManager?.init(adsRenderingSettings)
    }

    private fun onAdManagerError(
        context: Context,
        adCallback: AdLifecycleListener,
        adErrorEvent: AdErrorEvent
    ) {
        ApLogger.logError(
            "ApInterstitialAd",
            "Ad Error: ${adErrorEvent.error.message}"
        )
        // universalAdIds is an array, so contentToString lists its items; with no current ad the
        // message shows null.
        val contentArrayInString = adsManager?.currentAd?.universalAdIds?.contentToString()
        ApLogger.logInterstitialAdError(
            context,
            "Discarding the current ad break with universal ad Ids: $contentArrayInString"
        )
        // The failed break is dropped and the caller is told the ad closed, the same outcome as a
        // loader error.
        adsManager?.discardAdBreak()
        adCallback.onAdClosed()
    }

    private fun onAdEvent(
        context: Context,
        adCallback: AdLifecycleListener,
        adEvent: AdEvent
    ) {
        // AD_PROGRESS is left out of the debug log because it repeats throughout playback.
        if (adEvent.type !== AdEventType.AD_PROGRESS) {
            ApLogger.logDebug(
                context,
                "ApInterstitialAd",
                "Event: ${adEvent.type}"
            )
        }


        when (adEvent.type) {
            AdEventType.LOADED -> {
                // Ad loaded, start it
                adsManager?.start()
                adCallback.onAdOpened()
            }

            AdEventType.CONTENT_RESUME_REQUESTED -> {
                interstitialListener?.onAdEnded()
            }

            // The listener may get onAdEnded twice if CONTENT_RESUME_REQUESTED came first; after
            // that the manager is destroyed and released.
            AdEventType.ALL_ADS_COMPLETED -> {
                interstitialListener?.onAdEnded()
                adsManager?.destroy()
                adsManager = null
            }


            // A click is reported to the listener as onAdStarted.
            AdEventType.CLICKED -> {
                interstitialListener?.onAdStarted()
            }

            else -> {}
        }

    }


    /**
     * Needs createAdView first; until then adsLoader is null and the request is dropped.
     */
    fun requestAds(adTagUrl: String) {
        // Create the ads request
        val request = sdkFactory.createAdsRequest()
        request.setAdTagUrl(adTagUrl)
        request.setContentProgressProvider(::getContentProgress)
        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called
        adsLoader?.requestAds(request)
    }

    private fun getContentProgress(): VideoProgressUpdate {
        // A duration of zero or less, as before the player is prepared, is reported as not ready
        // rather than as a zero-length video.
        if (videoPlayer.duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY // video's duration is not loaded yet
        }

        return VideoProgressUpdate(
            videoPlayer.currentPosition.toLong(),
            videoPlayer.duration.toLong()
        )
    }

}
