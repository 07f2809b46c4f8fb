/*
 * Bridges the mediation SDK's interstitial requests to several internal loaders, chosen by the ad
 * unit's type value. loadAd and showAd dispatch on the same value, so the component that loaded an
 * ad is the one asked to show it. Load outcomes arrive through onResult, which obtains the
 * mediation callback from loadCallback. Later full-screen events reach the AdEvents methods and
 * are forwarded to that callback, so none are reported before a successful load.
 */
package com.sellerio.apmediationsdk.admob

import android.app.Activity
import android.content.Context
import com.sellerio.apmediationsdk.AdLoadErrorReporter
import com.sellerio.apmediationsdk.common.AdUnitObject
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.common.decrementNonZero
import com.sellerio.apmediationsdk.interstitial.AdEvents
import com.sellerio.apmediationsdk.interstitial.FullScreenCallbackAdapter
import com.sellerio.apmediationsdk.interstitial.InterstitialAdLoader
import com.sellerio.apmediationsdk.interstitial.InterstitialAdManager
import com.sellerio.apmediationsdk.interstitial.InterstitialManager
import com.sellerio.apmediationsdk.interstitial.NativeAdManager
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

/**
 * AdMob mediation adapter for interstitial ads.
 */
class AdMobInterstitialAd(
    private val adConfig: AdUnitObject,
    private val mediationAdConfig: MediationInterstitialAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd, AdEvents, ResultListener {

    /**
     * Set only on the type-1 path and read by showAd on that same path.
     */
    private var interstitialAd: InterstitialAdLoader? = null
    private var adCallback: MediationInterstitialAdCallback? = null

    fun loadAd(context: Context) {
        ApLogger.logDebug(context, TAG, "EVENT: loadAd, config: $adConfig, mediationInterstitialAdConfiguration: $mediationAdConfig")

        // Type 1 uses InterstitialAdLoader; 0, 2 and 3 hand off to their managers with this
        // adapter as listener; 4 fails with code 5; other values do nothing.
        when (adConfig.coreAdTypeValue.decrementNonZero()) {
            1 -> {
                interstitialAd = InterstitialAdLoader()
                interstitialAd?.load(context, adConfig.chooseWeightedTag(), this)
                    ?: AdLoadErrorReporter.reportLoadFailure(6, "Ad not loaded", "com.sellerio.apmediationsdk", loadCallback)
            }
            0 -> {
                InterstitialAdManager.load(context, adConfig, this)
            }
            2 -> {
                InterstitialManager.loadAd(context, adConfig, this)
            }
            3 -> {
                NativeAdManager.loadAd(context, adConfig, this)
            }
            4 -> {
                AdLoadErrorReporter.reportLoadFailure(5, "Ad type is not supported.", "com.sellerio.apmediationsdk", loadCallback)
            }
        }
    }

    override fun showAd(context: Context) {
        // A non-Activity context is reported as a show failure with code 4, and nothing is shown.
        if (context !is Activity) {
            adCallback?.onAdFailedToShow(AdError(4, "Context is not an Activity", "com.sellerio.apmediationsdk"))
            return
        }
        // Must match the dispatch in loadAd, because changing one side alone sends show to a
        // component that never loaded.
        when (adConfig.coreAdTypeValue.decrementNonZero()) {
            1 -> {
                interstitialAd?.let {
                    val ad = it.ad
                    if (ad != null) {
                        // The callback is attached before show so that the ad's full-screen events
                        // reach this adapter's AdEvents methods.
                        ad.setFullScreenContentCallback(FullScreenCallbackAdapter(this))
                        it.ad?.show(context)
                    } else {
                        ApLogger.logDebugMessage("ApInterstitial", "Ad not loaded. Cannot show ad.")
                        showFailed()
                    }
                    // Returning Unit keeps the let result non-null, so the elvis below runs only
                    // when interstitialAd itself is null.
                    Unit
                }
                    ?: AdLoadErrorReporter.reportLoadFailure(21, "Ad not loaded", "com.sellerio.apmediationsdk", loadCallback)
            }
            0 -> {
                InterstitialAdManager.show(context, this)
            }
            2 -> {
                InterstitialManager.showAd(context, this)
            }
            3 -> {
                NativeAdManager.showAd(context, this)
            }
            4 -> {
                AdLoadErrorReporter.reportLoadFailure(5, "Ad type is not supported.", "com.sellerio.apmediationsdk", loadCallback)
            }
        }
    }

    // --- ResultListener ---
    override fun onResult(isLoaded: Boolean) {
        // adCallback is assigned only here, so a failed or pending load turns every AdEvents
        // forward below into a no-op.
        if (isLoaded) {
            adCallback = loadCallback.onSuccess(this)
        } else {
            AdLoadErrorReporter.reportLoadFailure(2, "Ad not loaded", "com.sellerio.apmediationsdk", loadCallback)
        }
    }

    // AdEvents
    override fun onAdImpression() { adCallback?.reportAdImpression() }
    override fun onAdClicked() { adCallback?.reportAdClicked() }
    override fun onAdOpened() { adCallback?.onAdOpened() }
    override fun onAdClosed() { adCallback?.onAdClosed() }
    /**
     * Code 3 is separate from the code 4 used for a non-Activity context, so the two show failures
     * can be told apart.
     */
    override fun showFailed() { adCallback?.onAdFailedToShow(AdError(3, "Ad failed to show", "com.sellerio.apmediationsdk")) }

    companion object {
        private const val TAG = "ApMediationInterstitialAd"
    }
}
