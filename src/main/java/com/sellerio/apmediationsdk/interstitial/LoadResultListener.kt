package com.sellerio.apmediationsdk.interstitial

import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.ResultListener

/**
 * Load outcome of the cached Ad Manager interstitial: sets InterstitialManager's state (dropping
 * the loader on failure), then tells the caller.
 */
class LoadResultListener(private val resultListener: ResultListener?) : ResultListener {
    override fun onResult(isSuccess: Boolean) {
        synchronized(InterstitialManager.state) {
            if (isSuccess) {
                InterstitialManager.state.set(AdState.LOADED)
            } else {
                InterstitialManager.loadedAd?.clear()
                InterstitialManager.loadedAd = null
                InterstitialManager.state.set(AdState.NOT_LOADED)
            }
        }
        resultListener?.onResult(isSuccess)
    }
}
