/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: a banner view. loadAd()
 * answers on the main looper: on fill it holds a plain coloured placeholder of its size and the
 * listener hears onAdLoaded; on failure (see VponStandIn.setFailure) onAdFailedToLoad.
 */
package com.vpon.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VponBanner extends FrameLayout {

    private final String licenseKey;
    private final VponAdSize adSize;
    private VponAdListener adListener;
    private boolean destroyed;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        VponStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                removeAllViews();
                int error = VponStandIn.loadErrorCode(licenseKey);
                if (error >= 0) {
                    if (adListener != null) adListener.onAdFailedToLoad(error);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                int width = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
                int height = Math.round((adSize.getHeight() < 0 ? 50 : adSize.getHeight()) * density);
                View placeholder = VponStandIn.placeholder(getContext(), "Vpon ad");
                addView(placeholder, new LayoutParams(width, height, Gravity.CENTER));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /** The stand-in never refreshes a banner, so pausing and resuming change nothing. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        adListener = null;
    }
}
