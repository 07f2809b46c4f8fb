/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: a banner view. A
 * load is answered on the main looper: on fill the view holds one plain coloured placeholder of
 * the ad size and the listener hears onAdLoaded then onAdImpression; on failure (see the
 * MobileAds.setStandInFailure hook) it stays empty and hears onAdFailedToLoad. A tap on the
 * placeholder reports onAdClicked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** The size the placeholder takes. */
    protected void setShownSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        final String unitId = adUnitId;
        StandInAdSupport.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                removeAllViews();
                LoadAdError error = StandInAdSupport.loadError(unitId);
                if (error != null) {
                    if (adListener != null) adListener.onAdFailedToLoad(error);
                    return;
                }
                addView(createPlaceholder());
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }

    private View createPlaceholder() {
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        View view = StandInAdSupport.placeholder(getContext(), "Ad " + size);
        int width = size.getWidth() == AdSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : size.getWidthInPixels(getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(width, size.getHeightInPixels(getContext()), Gravity.CENTER));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked();
            }
        });
        return view;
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
