/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: the media area of a native
 * ad; it shows the plain coloured placeholder.
 */
package com.vpon.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VponMediaView extends FrameLayout {

    public VponMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(VponNativeAd nativeAd, VponNativeAd.NativeAdData nativeAdData) {
        removeAllViews();
        addView(VponStandIn.placeholder(getContext(), nativeAdData.getTitle()),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
