/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the request of a
 * native ad to an older-style mediation adapter.
 */
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest extends MediationAdRequest {
}
