/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a banner loaded by
 * a mediation adapter.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
