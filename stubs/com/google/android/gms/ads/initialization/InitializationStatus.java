/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: what
 * MobileAds.initialize reports; the app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
