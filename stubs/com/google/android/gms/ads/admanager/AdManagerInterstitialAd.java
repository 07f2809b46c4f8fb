/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: an Ad Manager
 * interstitial; it loads and shows like the stand-in InterstitialAd.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.StandInAdSupport;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class AdManagerInterstitialAd extends InterstitialAd {

    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        StandInAdSupport.deliver(adUnitId, loadCallback, new AdManagerInterstitialAd(adUnitId) {});
    }
}
