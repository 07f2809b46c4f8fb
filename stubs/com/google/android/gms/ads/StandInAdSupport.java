/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: shared parts of the
 * stand-in ads (main-looper delivery, load outcome, placeholder views). Not part of the real API.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInAdSupport {

    public static final String DOMAIN = "com.google.android.gms.ads";
    /** Background of every placeholder ad. */
    public static final int PLACEHOLDER_COLOR = 0xFF5C6BC0;

    private StandInAdSupport() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** The error a load of this unit ends with, or null when it fills. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.length() == 0) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id.", DOMAIN);
        }
        if (MobileAds.failsToLoad(adUnitId)) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
        }
        return null;
    }

    /** Posts the load outcome of a full screen or native ad to its callback. */
    public static <AdT> void deliver(final String adUnitId, final AdLoadCallback<AdT> callback, final AdT ad) {
        post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = loadError(adUnitId);
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /** A plain coloured block with a label: what every stand-in ad shows. */
    public static View placeholder(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        return view;
    }
}
