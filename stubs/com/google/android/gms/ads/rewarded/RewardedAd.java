/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a rewarded ad.
 * load() answers on the main looper (fill, or the failure set by MobileAds.setStandInFailure);
 * show() is described in StandInFullScreenAd: the reward comes when the placeholder has played to
 * its end, and the dismissal when it is closed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdSupport;
import com.google.android.gms.ads.StandInFullScreenAd;

public abstract class RewardedAd extends StandInFullScreenAd {

    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        StandInAdSupport.deliver(adUnitId, loadCallback, new RewardedAd(adUnitId) {});
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        present(activity, "Rewarded ad", onUserEarnedRewardListener);
    }
}
