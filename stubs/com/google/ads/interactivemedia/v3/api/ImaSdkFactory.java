/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * builds the IMA objects. Ads of this stand-in are blank placeholders, see AdsLoader and
 * AdsManager.
 *
 * STAND-IN TEST HOOK: ImaSdkFactory.setStandInFailure(adTagUrl) makes requests for that ad tag URL
 * fail (an AdErrorEvent to the AdsLoader's error listeners); "*" makes every request fail; null
 * (the default) lets every request fill. The setting is static: reset it with null.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();
    private static volatile String standInFailure;

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /** Stand-in test hook, see the top of this file. */
    public static void setStandInFailure(String adTagUrl) {
        standInFailure = adTagUrl;
    }

    static boolean failsToLoad(String adTagUrl) {
        String failure = standInFailure;
        return failure != null && (failure.equals("*") || failure.equals(adTagUrl));
    }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new AdDisplayContainer(container, player);
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new AdsLoader(container);
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
