/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: marks a class that
 * can receive network extras (AdManagerAdRequest.Builder.addNetworkExtrasBundle).
 */
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
