/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: load callback of
 * RewardedAd.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
