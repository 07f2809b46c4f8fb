/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * an error of a request or playback.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
