/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: load callback of
 * the full screen ads; the stand-in calls it on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
