/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * requests ads. requestAds() answers on the main looper: an AdsManagerLoadedEvent to the loaded
 * listeners, or (see ImaSdkFactory.setStandInFailure) an AdErrorEvent to the error listeners.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private boolean released;

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                String url = request.getAdTagUrl();
                // Never fetches the ad tag URL, unlike the IMA SDK, which requests the VAST
                // response from it; a request fails only for a null or empty URL or one set
                // through the test hook.
                if (url == null || url.length() == 0 || ImaSdkFactory.failsToLoad(url)) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ads in the VAST response of " + url));
                    for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) {
                        l.onAdError(event);
                    }
                    return;
                }
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(container));
                for (AdsLoadedListener l : new ArrayList<>(loadedListeners)) {
                    l.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public void release() {
        released = true;
        errorListeners.clear();
        loadedListeners.clear();
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
