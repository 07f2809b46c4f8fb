/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: told by a native
 * custom event what its ad did.
 */
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
