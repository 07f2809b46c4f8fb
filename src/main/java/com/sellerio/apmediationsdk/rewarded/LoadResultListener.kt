package com.sellerio.apmediationsdk.rewarded

import com.sellerio.apmediationsdk.common.AdState
import com.sellerio.apmediationsdk.common.ResultListener

/**
 * Load outcome of the cached rewarded ad: sets RewardedAdLoadManager's state (dropping the ad on
 * failure), then tells the caller.
 */
class LoadResultListener(private val resultListener: ResultListener?) : ResultListener {
    override fun onResult(isSuccess: Boolean) {
        synchronized(RewardedAdLoadManager.loadState) {
            if (isSuccess) {
                RewardedAdLoadManager.loadState.set(AdState.LOADED)
            } else {
                RewardedAdLoadManager.currentAd?.clearAd()
                RewardedAdLoadManager.currentAd = null
                RewardedAdLoadManager.loadState.set(AdState.NOT_LOADED)
            }
        }
        resultListener?.onResult(isSuccess)
    }
}
