/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: lifecycle of an
 * older-style mediation adapter.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdapter extends MediationExtrasReceiver {
    void onDestroy();

    void onPause();

    void onResume();
}
