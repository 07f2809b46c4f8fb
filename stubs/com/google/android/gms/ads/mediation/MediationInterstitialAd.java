/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: an interstitial
 * loaded by a mediation adapter.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
