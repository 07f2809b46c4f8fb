/*
 * Process-wide lazy holder for a single RelativeLayout ad container and a single
 * InterstitialAdManager, each created on first request and torn down together by reset.
 */
package com.sellerio.apmediationsdk.interstitial

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.sellerio.apmediationsdk.common.InterstitialAdManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

object InterstitialHolder {
    @Volatile
    private var adContainer: RelativeLayout? = null
    @Volatile
    private var imaHandler: InterstitialAdManager? = null

    fun reset() = synchronized(this) {
        adContainer?.removeAllViews()
        // Destroys the IMA ads manager and releases the loader before dropping the handler, so the
        // next getImaHandler call builds a fresh one.
        imaHandler?.run {
            adsManager?.destroy()
            adsLoader?.release()
            adsManager = null
            adsLoader = null
        }
        adContainer = null
        imaHandler = null
    }

    fun getContainer(context: Context): ViewGroup {
        // The fast path reads the volatile field without locking; the synchronized block checks
        // again, so threads racing on the first call still share one instance.
        adContainer?.run { return@getContainer this }
        return synchronized(this) {
            // Built on the application context, so the shared container does not hold on to the
            // calling Activity.
            adContainer ?: RelativeLayout(context.applicationContext).also {
                adContainer = it
            }
        }
    }

    fun getImaHandler(): InterstitialAdManager {
        imaHandler?.run { return@getImaHandler this }
        return synchronized(this) {
            imaHandler ?: InterstitialAdManager(ImaSdkFactory.getInstance()).also {
                imaHandler = it
            }
        }
    }
}
