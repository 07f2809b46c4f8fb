/*
 * Builds an Ad Manager banner view for one ad unit and size, attaches a BannerAdListener to it and
 * starts a load; the result arrives later through that listener.
 */
package com.sellerio.apmediationsdk.banner

import android.content.Context
import com.sellerio.apmediationsdk.common.ResultListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class BannerAdLoader {
    /**
     * Set only by loadBanner; each call replaces the previous view, and reading it before the
     * first call throws.
     */
    internal lateinit var mBannerAd: AdManagerAdView

    fun loadBanner(
        context: Context,
        adUnitId: String,
        adSize: AdSize,
        adLoadCallback: ResultListener,
        adListener: BannerAdCallbacks
    ) {
        mBannerAd = AdManagerAdView(context).apply {
            this.adUnitId = adUnitId
            setAdSizes(adSize)
            this.adListener = BannerAdListener(this@BannerAdLoader, adLoadCallback, adListener)
        }

        val adRequest = AdManagerAdRequest.Builder().build()
        mBannerAd.loadAd(adRequest)
    }
}
