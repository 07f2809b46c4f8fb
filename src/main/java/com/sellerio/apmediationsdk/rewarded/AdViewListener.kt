package com.sellerio.apmediationsdk.rewarded

import com.sellerio.apmediationsdk.common.AdLifecycleListener
import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.ResultListener

/**
 * Load outcome of the VAST rewarded ad: the IMA controller reports a loaded ad as opened and a
 * load or ad error as closed. RewardedAdShowManager's state is set before the caller hears it.
 */
class AdViewListener(private val resultListener: ResultListener?) : AdLifecycleListener {
    override fun onAdOpened() {
        RewardedAdShowManager.showState.set(AdState.LOADED)
        resultListener?.onResult(true)
    }

    override fun onAdClosed() {
        RewardedAdShowManager.showState.set(AdState.NOT_LOADED)
        resultListener?.onResult(false)
    }
}
