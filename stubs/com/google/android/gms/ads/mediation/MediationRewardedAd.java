/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a rewarded ad
 * loaded by a mediation adapter.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
