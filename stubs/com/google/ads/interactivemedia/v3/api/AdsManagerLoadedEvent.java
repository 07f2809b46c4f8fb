/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * carries the AdsManager of a filled request.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
