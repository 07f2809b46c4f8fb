/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the SDK is not
 * served here. Every ad of this stand-in loads a blank placeholder on the main looper.
 *
 * STAND-IN TEST HOOK: MobileAds.setStandInFailure(adUnitId) makes loads of that ad unit id fail
 * with ERROR_CODE_NO_FILL; "*" makes every load fail; null (the default) lets every load fill.
 * The setting is static, so a test that sets it resets it with setStandInFailure(null).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static volatile String standInFailure;

    private MobileAds() {
    }

    /** Reports completion on the main looper; the stand-in has no adapters to start. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        StandInAdSupport.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {});
                }
            }
        });
    }

    /** Stand-in test hook, see the top of this file. */
    public static void setStandInFailure(String adUnitId) {
        standInFailure = adUnitId;
    }

    static boolean failsToLoad(String adUnitId) {
        String failure = standInFailure;
        return failure != null && (failure.equals("*") || failure.equals(adUnitId));
    }
}
