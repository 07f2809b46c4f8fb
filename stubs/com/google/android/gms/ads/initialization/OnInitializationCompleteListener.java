/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: told when
 * MobileAds.initialize has finished.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
