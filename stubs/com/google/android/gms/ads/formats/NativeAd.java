/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the older native ad
 * type, kept for its Image, which mediation adapters use to hand over ad images.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract double getScale();

        public abstract Uri getUri();
    }
}
