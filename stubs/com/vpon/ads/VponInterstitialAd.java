/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: an interstitial. loadAd()
 * answers on the main looper (onAdLoaded, or onAdFailedToLoad, see VponStandIn.setFailure). show()
 * over an Activity context opens a full screen Dialog with the placeholder and a "Close" button and
 * reports onAdOpened; closing it reports onAdClosed. An ad shows once.
 */
package com.vpon.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class VponInterstitialAd {

    private final Context context;
    private final String licenseKey;
    private VponAdListener adListener;
    private boolean ready;
    private boolean destroyed;

    public VponInterstitialAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        VponStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                int error = VponStandIn.loadErrorCode(licenseKey);
                ready = error < 0;
                if (adListener == null) return;
                if (ready) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready || destroyed) return;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Log.e("VponInterstitialAd", "The stand-in shows an interstitial only over a running Activity");
            return;
        }
        ready = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.addView(VponStandIn.placeholder(context, "Vpon interstitial ad"),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setContentDescription("Close ad");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) adListener.onAdClosed();
            }
        });
        dialog.show();
        if (adListener != null) adListener.onAdOpened();
    }

    /** The stand-in plays nothing in the background, so pausing and resuming change nothing. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        adListener = null;
    }
}
