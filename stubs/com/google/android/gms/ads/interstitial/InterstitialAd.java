/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: an interstitial.
 * load() answers on the main looper (fill, or the failure set by MobileAds.setStandInFailure);
 * show() is described in StandInFullScreenAd.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdSupport;
import com.google.android.gms.ads.StandInFullScreenAd;

public abstract class InterstitialAd extends StandInFullScreenAd {

    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        StandInAdSupport.deliver(adUnitId, loadCallback, new InterstitialAd(adUnitId) {});
    }

    public void show(Activity activity) {
        present(activity, "Interstitial ad", null);
    }
}
