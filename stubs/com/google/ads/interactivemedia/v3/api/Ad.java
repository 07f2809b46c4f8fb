/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * the ad being played.
 */
package com.google.ads.interactivemedia.v3.api;

public class Ad {

    private final UniversalAdId[] universalAdIds;

    Ad(UniversalAdId[] universalAdIds) {
        this.universalAdIds = universalAdIds;
    }

    public UniversalAdId[] getUniversalAdIds() {
        return universalAdIds;
    }
}
