/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: load callback of
 * AdManagerInterstitialAd.
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
