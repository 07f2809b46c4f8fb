/*
 * Connects the IMA ad player interface to an Android VideoView and to the device music-stream
 * volume. loadAd records the current ad. playAd sets the video URI and installs the prepared,
 * error and completion listeners, which report play, resume, error or end to every registered
 * callback. pauseAd saves the playback position, so the next playAd seeks back to it and reports a
 * resume instead of a play; stop, error, completion and release reset that position. A
 * progress-polling coroutine starts when the video is first prepared and is cancelled by pause,
 * stop or release.
 */
package com.sellerio.apmediationsdk.common

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoAdPlayerAdapter(private val videoPlayer: VideoView, private val audioManager: AudioManager) :
    VideoAdPlayer {
    internal val callbacks: MutableList<VideoAdPlayer.VideoAdPlayerCallback> = ArrayList()
    internal var currentAd: AdMediaInfo? = null
    /**
     * Milliseconds from the last prepared MediaPlayer, so getAdProgress reports a duration of 0
     * until playback has been prepared.
     */
    private var mediaDuration = 0
    /**
     * Milliseconds; a value above 0 marks the next prepare as a resume.
     */
    private var resumePosition = 0
    private var trackingJob: Job? = null

    override fun getAdProgress(): VideoProgressUpdate =
        VideoProgressUpdate(videoPlayer.currentPosition.toLong(), mediaDuration.toLong())

    /**
     * Dividing by a float avoids integer division, which would give 0 below full volume; e.g.
     * volume 7 of max 15 gives 0.4667 × 100 = 46.67, truncated to 46.
     */
    override fun getVolume(): Int =
        (audioManager
            .getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
            .getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat() * 100).toInt()

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        currentAd = adMediaInfo
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        videoPlayer.setVideoURI(Uri.parse(adMediaInfo.url))
        // Runs after setVideoURI has loaded the media, so duration and seeking are valid here and
        // not before.
        videoPlayer.setOnPreparedListener { mediaPlayer: MediaPlayer ->
            mediaDuration = mediaPlayer.duration
            if (resumePosition > 0) {
                mediaPlayer.seekTo(resumePosition)
            }
            mediaPlayer.start()
            for (callback in callbacks) {
                // Example: paused at 12000 ms, so resumePosition is 12000; the replay seeks to
                // 12000 and callbacks get onResume, not onPlay.
                if (resumePosition > 0) callback.onResume(adMediaInfo) else callback.onPlay(adMediaInfo)
            }

            ApLogger.logDebugMessage("VideoAdPlayerAdapter", "startAdTracking")
            // Keeps a second poller from starting if prepare fires again while a job is still
            // held; pause, stop and release null the job so that a later prepare starts a new one.
            if (trackingJob != null) return@setOnPreparedListener
            trackingJob = CoroutineScope(Dispatchers.Main).launch {
                AdProgressPoller(this@VideoAdPlayerAdapter).poll(this)
            }
        }

        videoPlayer.setOnErrorListener { _: MediaPlayer?, what: Int, _: Int ->
            ApLogger.logDebugMessage("VideoAdPlayerAdapter", "notifyImaSdkAboutAdError")
            ApLogger.logDebugMessage(
                "VideoAdPlayerAdapter", when (what) {
                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                        "Media error: Timed out"
                    }

                    MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                        "Unsupported media error"
                    }

                    else -> {
                        "Unknown media error"
                    }
                }
            )
            // Callbacks receive the ad from loadAd, not the one passed to playAd.
            currentAd?.let { ad ->
                for (callback in callbacks) {
                    callback.onError(ad)
                }
            }
            resumePosition = 0
            // Returning true tells VideoView the error is handled, so it shows no error dialog and
            // does not go on to call the completion listener.
            true
        }
        // Replaces the content-complete listener set in init, so once playAd has run, completion
        // reports onEnded instead.
        videoPlayer.setOnCompletionListener { _ ->
            ApLogger.logDebugMessage("VideoAdPlayerAdapter", "notifyImaSdkAboutAdEnded")
            currentAd?.let { ad ->
                for (callback in callbacks) {
                    callback.onEnded(ad)
                }
            }
            resumePosition = 0
        }
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        ApLogger.logDebugMessage("VideoAdPlayerAdapter", "pauseAd")
        resumePosition = videoPlayer.currentPosition
        videoPlayer.pause()
        for (callback in callbacks) {
            callback.onPause(adMediaInfo)
        }
        ApLogger.logDebugMessage("VideoAdPlayerAdapter", "stopAdTracking")
        trackingJob?.cancel()
        trackingJob = null
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        ApLogger.logDebugMessage("VideoAdPlayerAdapter", "stopAd")
        // Unlike pause, this keeps no position, so a later playAd starts from the beginning.
        videoPlayer.stopPlayback()
        resumePosition = 0

        ApLogger.logDebugMessage("VideoAdPlayerAdapter", "stopAdTracking")
        trackingJob?.cancel()
        trackingJob = null
    }

    override fun release() {
        ApLogger.logDebugMessage("VideoAdPlayerAdapter", "stopAdTracking")
        trackingJob?.cancel()
        trackingJob = null
        // Detaching the listeners and clearing callbacks before stopping means nothing is reported
        // to IMA after release.
        videoPlayer.setOnPreparedListener(null)
        videoPlayer.setOnErrorListener(null)
        videoPlayer.setOnCompletionListener(null)
        callbacks.clear()

        videoPlayer.stopPlayback()
        resumePosition = 0
        currentAd = null
    }

    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(videoAdPlayerCallback)
    }

    init {
        // Until playAd installs its own listener, a finished video is reported as content
        // complete.
        videoPlayer.setOnCompletionListener {
            ApLogger.logDebugMessage("VideoAdPlayerAdapter", "notifyImaOnContentCompleted")
            for (callback in callbacks) {
                callback.onContentComplete()
            }
        }
    }
}
