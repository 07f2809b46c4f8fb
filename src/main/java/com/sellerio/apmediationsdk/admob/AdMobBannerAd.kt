/*
 * Bridges the mediation SDK's banner requests to BannerAdLoader. loadAd picks a path from the ad
 * unit's type value; only one path loads a banner, and it passes this adapter in as the listener,
 * while the others report failure code 5. onResult then completes the request through
 * loadCallback, and getView returns the view held by the current loader.
 */
package com.sellerio.apmediationsdk.admob

import android.content.Context
import android.view.View
import com.sellerio.apmediationsdk.AdLoadErrorReporter
import com.sellerio.apmediationsdk.banner.BannerAdCallbacks
import com.sellerio.apmediationsdk.banner.BannerAdLoader
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.common.decrementNonZero
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

/**
 * AdMob mediation adapter for banner ads.
 */
class AdMobBannerAd(
    private val adConfig: AdUnitObject,
    private val mediationBannerAdConfiguration: MediationBannerAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd, ResultListener, BannerAdCallbacks {

    /**
     * Replaced on every supported load, so getView reads the latest loader's banner; before any
     * load it reads a fresh, unloaded loader.
     */
    private var adLoader = BannerAdLoader()
    /**
     * Set from loadCallback.onSuccess once a banner loads; null until then.
     */
    internal var adCallback: MediationBannerAdCallback? = null

    fun loadAd(context: Context) {
        ApLogger.logDebug(context, TAG, "EVENT: loadAd, config: $adConfig, mediationBannerAdConfiguration: $mediationBannerAdConfiguration")

        // Only 1 starts a real load; 0, 2, 3 and 4 fail with code 5, and any other value matches
        // no branch, which leaves loadCallback unanswered.
        when (adConfig.coreAdTypeValue.decrementNonZero()) {
            1 -> {
                adLoader = BannerAdLoader()
                // The adapter itself fills both listener arguments; because it implements
                // ResultListener, the load outcome can come back through onResult.
                adLoader.loadBanner(
                    context,
                    adConfig.chooseWeightedTag(),
                    mediationBannerAdConfiguration.adSize,
                    this,
                    this
                )
            }
            0 -> {
                ApLogger.logDebug(context, TAG, "VAST: Ad type is not supported.")
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    loadCallback
                )
            }
            2 -> {
                ApLogger.logDebug(context, TAG, "GAM SMART: Ad type is not supported yet.")
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    loadCallback
                )
            }
            3 -> {
                ApLogger.logDebug(context, TAG, "GAM NATIVE: Ad type is not supported yet.")
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    loadCallback
                )
            }
            4 -> {
                ApLogger.logDebug(context, TAG, "UNKNOWN: Ad type is not supported yet.")
                AdLoadErrorReporter.reportLoadFailure(
                    5,
                    "Ad type is not supported.",
                    "com.sellerio.apmediationsdk",
                    loadCallback
                )
            }
        }
    }

    override fun getView(): View = adLoader.mBannerAd

    /**
     * Completes the mediation load: success registers this adapter and keeps the returned
     * callback, and failure reports code 2.
     */
    override fun onResult(isLoaded: Boolean) {
        if (isLoaded) {
            adCallback = loadCallback.onSuccess(this)
        } else {
            AdLoadErrorReporter.reportLoadFailure(
                2,
                "Ad not loaded",
                "com.sellerio.apmediationsdk",
                loadCallback
            )
        }
    }

    companion object {
        private const val TAG = "ApMediationBannerAd"
    }
}
