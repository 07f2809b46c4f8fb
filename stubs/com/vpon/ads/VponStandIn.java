/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: what the stand-in Vpon ads
 * share (main-looper delivery, load outcome, placeholder views). Not part of the real API.
 *
 * STAND-IN TEST HOOK: VponStandIn.setFailure(licenseKey) makes loads of that license key (ad unit)
 * fail with NO_FILL; "*" makes every load fail; null (the default) lets every load fill. The
 * setting is static: reset it with null.
 */
package com.vpon.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class VponStandIn {

    static final int PLACEHOLDER_COLOR = 0xFF26A69A;

    private static volatile String failure;

    private VponStandIn() {
    }

    /** Stand-in test hook, see the top of this file. */
    public static void setFailure(String licenseKey) {
        failure = licenseKey;
    }

    /** The Vpon error code a load of this license key ends with, or -1 when it fills. */
    static int loadErrorCode(String licenseKey) {
        if (licenseKey == null || licenseKey.length() == 0) {
            return VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode();
        }
        String f = failure;
        if (f != null && (f.equals("*") || f.equals(licenseKey))) {
            return VponAdRequest.VponErrorCode.NO_FILL.getErrorCode();
        }
        return -1;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static View placeholder(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        return view;
    }
}
