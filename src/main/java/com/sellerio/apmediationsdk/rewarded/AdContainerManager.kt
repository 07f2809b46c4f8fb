/*
 * Holds one process-wide RelativeLayout and one InterstitialAdManager. Each is created on first
 * request and reused until release. Both getters use double-checked locking: the volatile field is
 * read without a lock, and only when it is null is it checked again and filled inside
 * synchronized(this), so concurrent first calls build a single instance. release tears both down
 * under the same lock, and the next getter call builds new ones.
 */
package com.sellerio.apmediationsdk.rewarded

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.sellerio.apmediationsdk.common.InterstitialAdManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

/**
 * Manages the reusable view container and IMA controller
 */
object AdContainerManager {
    @Volatile
    private var container: RelativeLayout? = null
    @Volatile
    private var imaController: InterstitialAdManager? = null

    /**
     * Gets or creates the ad container
     */
    fun getContainer(context: Context): ViewGroup =
        container ?: synchronized(this) {
            // Built on the application context so the cached view does not keep a reference to the
            // caller's activity.
            container ?: RelativeLayout(context.applicationContext).also {
                container = it
            }
        }

    /**
     * Gets or creates the IMA controller
     */
    fun getImaController(): InterstitialAdManager =
        imaController ?: synchronized(this) {
            imaController ?: InterstitialAdManager(ImaSdkFactory.getInstance()).also {
                imaController = it
            }
        }

    /**
     * Cleans up all resources
     */
    fun release() {
        synchronized(this) {
            container?.removeAllViews()

            imaController?.let {
                // The manager is destroyed and the loader released before the references are
                // nulled, so the old IMA objects are shut down rather than just dropped.
                it.adsManager?.destroy()
                it.adsLoader?.release()
                it.adsManager = null
                it.adsLoader = null
            }

            container = null
            imaController = null
        }
    }
}
