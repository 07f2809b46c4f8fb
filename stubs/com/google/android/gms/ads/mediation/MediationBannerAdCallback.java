/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: events of a
 * mediated banner.
 */
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}
