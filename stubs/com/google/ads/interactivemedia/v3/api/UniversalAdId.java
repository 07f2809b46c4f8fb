/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * the registry id of an ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class UniversalAdId {

    private final String adIdValue;
    private final String adIdRegistry;

    UniversalAdId(String adIdValue, String adIdRegistry) {
        this.adIdValue = adIdValue;
        this.adIdRegistry = adIdRegistry;
    }

    @Override
    public String toString() {
        return adIdRegistry + ":" + adIdValue;
    }
}
