package com.sellerio.apmediationsdk.interstitial

import com.sellerio.apmediationsdk.common.AdLifecycleListener
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.ResultListener

/**
 * Load outcome of the VAST interstitial: the IMA controller reports a loaded ad as opened and a
 * load or ad error as closed. The state of InterstitialAdManager is set before the caller hears it.
 */
class AdLoadListener(private val resultListener: ResultListener?) : AdLifecycleListener {
    override fun onAdOpened() {
        InterstitialAdManager.state.set(AdState.LOADED)
        resultListener?.onResult(true)
    }

    override fun onAdClosed() {
        InterstitialAdManager.state.set(AdState.NOT_LOADED)
        resultListener?.onResult(false)
    }
}
