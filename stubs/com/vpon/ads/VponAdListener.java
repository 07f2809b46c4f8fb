/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: events of a Vpon ad,
 * called on the main looper.
 */
package com.vpon.ads;

public abstract class VponAdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
