/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: load callback of
 * InterstitialAd.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
