/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: one banner request
 * to a mediation adapter, with its size.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {

    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, String bidResponse, Bundle serverParameters, Bundle mediationExtras,
                                          boolean isTestRequest, Location location, int taggedForChildDirectedTreatment,
                                          int taggedForUnderAgeTreatment, String maxAdContentRating, AdSize adSize, String watermark) {
        // The base constructor keeps only the context, server parameters and extras, whereas the
        // SDK's configuration also returns the bid response, test flag, location and tags through
        // getters.
        super(context, bidResponse, serverParameters, mediationExtras, isTestRequest, location,
                taggedForChildDirectedTreatment, taggedForUnderAgeTreatment, maxAdContentRating, watermark);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
