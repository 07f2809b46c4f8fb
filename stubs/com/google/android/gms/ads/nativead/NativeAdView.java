/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: the container a
 * native ad is shown in. setNativeAd() fills the media view with the placeholder, wires the call
 * to action view to the ad's click, and records the impression on the main looper.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandInAdSupport;

public final class NativeAdView extends FrameLayout {

    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(final NativeAd nativeAd) {
        if (mediaView != null) {
            mediaView.showPlaceholder();
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.recordClick();
                }
            });
        }
        StandInAdSupport.post(new Runnable() {
            @Override
            public void run() {
                nativeAd.recordImpression();
            }
        });
    }
}
