/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: what a host tells a
 * mediation adapter about one ad request.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Keeps what adapters read: the context, the server parameters and the network extras. The other
 * request settings are taken in the SDK's constructor form but the stand-in has no use for them.
 */
public class MediationAdConfiguration {

    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(Context context, String bidResponse, Bundle serverParameters, Bundle mediationExtras,
                                    boolean isTestRequest, Location location, int taggedForChildDirectedTreatment,
                                    int taggedForUnderAgeTreatment, String maxAdContentRating, String watermark) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
