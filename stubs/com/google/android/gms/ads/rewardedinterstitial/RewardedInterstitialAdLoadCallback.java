/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: load callback of
 * RewardedInterstitialAd.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
