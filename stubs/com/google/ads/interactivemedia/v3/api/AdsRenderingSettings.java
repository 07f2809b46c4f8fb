/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * how the ads of an AdsManager are rendered.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {

    private boolean enablePreloading;
    private int loadVideoTimeout = 8000;

    AdsRenderingSettings() {
    }

    public boolean getEnablePreloading() {
        return enablePreloading;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }

    public int getLoadVideoTimeout() {
        return loadVideoTimeout;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }
}
