/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: an app open ad.
 * load() answers on the main looper (fill, or the failure set by MobileAds.setStandInFailure);
 * show() is described in StandInFullScreenAd.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdSupport;
import com.google.android.gms.ads.StandInFullScreenAd;

public abstract class AppOpenAd extends StandInFullScreenAd {

    protected AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAdLoadCallback loadCallback) {
        StandInAdSupport.deliver(adUnitId, loadCallback, new AppOpenAd(adUnitId) {});
    }

    public void show(Activity activity) {
        present(activity, "App open ad", null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
