/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the Ad Manager
 * banner view; loading and placeholder are in BaseAdView, which shows the first of the sizes.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        setShownSize(adSizes.length > 0 ? adSizes[0] : null);
    }
}
