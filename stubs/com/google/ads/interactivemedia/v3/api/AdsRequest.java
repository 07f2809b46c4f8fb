/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project: a
 * request for the ads of one ad tag URL.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String adTagUrl;

    AdsRequest() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    /** The placeholder ad plays before any content, so the content's progress is never asked. */
    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    }
}
