/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: told by a mediation
 * adapter how its load ended; on success it returns the callback for the ad's later events.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);

    /** Older form of onFailure(AdError). */
    default void onFailure(String error) {
        onFailure(new AdError(0, error, "undefined"));
    }
}
