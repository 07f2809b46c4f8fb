/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: told by a mediation
 * adapter whether its initialization worked.
 */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
