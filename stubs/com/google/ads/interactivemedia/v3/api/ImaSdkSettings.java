/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * SDK settings; the app sets none.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
