/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the AdMob banner
 * view; loading and placeholder are in BaseAdView.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        setShownSize(adSize);
    }
}
