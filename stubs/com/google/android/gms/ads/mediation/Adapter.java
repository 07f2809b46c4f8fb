/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: base of a mediation
 * adapter. The stand-in runtime does not load adapters itself; a host calls these methods. Formats
 * an adapter does not override fail to load.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter implements MediationExtrasReceiver {

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(notSupported("banner"));
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(notSupported("interstitial"));
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(notSupported("rewarded"));
    }

    private AdError notSupported(String format) {
        return new AdError(7, getClass().getSimpleName() + " does not support " + format + " ads.", "com.google.android.gms.ads");
    }
}
