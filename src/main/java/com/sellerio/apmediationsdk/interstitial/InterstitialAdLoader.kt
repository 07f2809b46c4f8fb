/*
 * Holds one interstitial for InterstitialManager. load sends an empty Ad Manager request for the
 * given unit, and InterstitialLoadCallback stores the result in ad and reports success or failure
 * to the listener.
 */
package com.sellerio.apmediationsdk.interstitial

import android.content.Context
import com.sellerio.apmediationsdk.common.ResultListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

class InterstitialAdLoader {
    var ad: AdManagerInterstitialAd? = null
    /**
     * Only drops the reference; a load already in progress can still set ad afterwards.
     */
    fun clear() {
        ad = null
    }

    fun load(context: Context, adUnitId: String, callback: ResultListener) {
        val adRequest = AdManagerAdRequest.Builder().build()
        AdManagerInterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            InterstitialLoadCallback(this, callback)
        )
    }
}
