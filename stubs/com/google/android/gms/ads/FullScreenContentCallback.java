/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: events of a shown
 * full screen ad (showed, impression, clicked, dismissed, or failed to show).
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
