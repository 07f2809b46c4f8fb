/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the ad format a
 * mediation configuration is for.
 */
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, REWARDED_INTERSTITIAL, NATIVE, APP_OPEN_AD
}
