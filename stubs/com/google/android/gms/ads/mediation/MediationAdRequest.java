/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the targeting of a
 * request, as an older-style mediation adapter sees it.
 */
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    Date getBirthday();

    Set<String> getKeywords();

    Location getLocation();

    int taggedForChildDirectedTreatment();
}
