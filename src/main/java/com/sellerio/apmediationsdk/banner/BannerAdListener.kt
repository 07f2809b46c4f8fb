/*
 * Relays events from a Google Mobile Ads banner view. Load success or failure goes to the
 * ResultListener as true or false. Click, close, impression and open events go to the adCallback
 * of the banner adapter, if one is set.
 */
package com.sellerio.apmediationsdk.banner

import com.sellerio.apmediationsdk.admob.AdMobBannerAd
import com.sellerio.apmediationsdk.common.ResultListener
import com.sellerio.apmediationsdk.reporting.ApLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(
    private val loader: BannerAdLoader,
    private val loadCallback: ResultListener,
    private val adapter: BannerAdCallbacks
) : AdListener() {
    /**
     * The adapter must be an AdMobBannerAd; each of these casts throws for any other
     * BannerAdCallbacks.
     */
    override fun onAdClicked() {
        (adapter as AdMobBannerAd).adCallback?.reportAdClicked()
    }

    override fun onAdClosed() {
        (adapter as AdMobBannerAd).adCallback?.onAdClosed()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        ApLogger.logDebugMessage("ApBanner", adError.toString())
        loadCallback.onResult(false)
    }

    override fun onAdImpression() {
        (adapter as AdMobBannerAd).adCallback?.reportAdImpression()
    }

    override fun onAdLoaded() {
        ApLogger.logDebugMessage("ApBanner", "Ad was loaded.")
        loadCallback.onResult(true)
    }

    override fun onAdOpened() {
        (adapter as AdMobBannerAd).adCallback?.onAdOpened()
    }
}
