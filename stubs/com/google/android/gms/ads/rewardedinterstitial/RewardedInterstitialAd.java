/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a rewarded
 * interstitial; it loads and shows like the stand-in RewardedAd.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdSupport;
import com.google.android.gms.ads.StandInFullScreenAd;

public abstract class RewardedInterstitialAd extends StandInFullScreenAd {

    protected RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        StandInAdSupport.deliver(adUnitId, loadCallback, new RewardedInterstitialAd(adUnitId) {});
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        present(activity, "Rewarded interstitial ad", onUserEarnedRewardListener);
    }
}
