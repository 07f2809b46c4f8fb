/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * carries the error of a failed request or playback.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
