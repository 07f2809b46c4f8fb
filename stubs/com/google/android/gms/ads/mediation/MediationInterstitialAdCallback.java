/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: events of a
 * mediated interstitial.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);

    void onAdFailedToShow(String error);

    void onAdLeftApplication();
}
