/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: events a mediated
 * ad reports to the host.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
