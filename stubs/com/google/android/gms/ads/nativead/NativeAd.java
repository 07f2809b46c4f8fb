/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a loaded native ad
 * (the stand-in's is a blank placeholder: headline "Ad", a plain coloured icon, call to action
 * "Open"). Once shown in a NativeAdView it reports onAdImpression, and a tap on its call to
 * action onAdClicked, to the AdListener given to the AdLoader.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {

    private final String headline;
    private final String callToAction;
    private final Image icon;
    private AdListener adListener;
    private boolean impressionRecorded;

    protected NativeAd(String headline, String callToAction, Image icon, AdListener adListener) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.icon = icon;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public void destroy() {
        adListener = null;
    }

    void recordImpression() {
        if (!impressionRecorded && adListener != null) {
            impressionRecorded = true;
            adListener.onAdImpression();
        }
    }

    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
