/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * where an ad sits in its ad break (the stand-in plays no media, so it passes none).
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
