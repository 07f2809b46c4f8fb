/*
 * Stand-in for Google Mobile Ads (play-services-ads), written for this project: what the stand-in
 * full screen ads (interstitial, rewarded, rewarded interstitial, app open) share. Not part of the
 * real API.
 *
 * show() opens a full screen Dialog over the given Activity holding a blank placeholder and a
 * "Close" button (content description "Close ad"), then reports onAdShowedFullScreenContent and
 * onAdImpression. A tap on the placeholder reports onAdClicked. Closing the dialog (button, back,
 * or Dialog.dismiss() from a test, e.g. on ShadowDialog.getLatestDialog()) reports
 * onAdDismissedFullScreenContent. A rewarded ad grants its reward when the placeholder has played
 * to its end (REWARD_AFTER_MS) while still shown; closing it earlier forfeits the reward. An ad
 * shows once; a second show, or a show over a finishing Activity, reports
 * onAdFailedToShowFullScreenContent.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class StandInFullScreenAd {

    /** How long the placeholder of a rewarded ad "plays" before the reward is earned. */
    public static final long REWARD_AFTER_MS = 5000;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** The placeholder dialog is always full screen, so immersive mode changes nothing. */
    public void setImmersiveMode(boolean immersiveModeEnabled) {
    }

    protected void present(Activity activity, String label, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback callback = fullScreenContentCallback != null
                ? fullScreenContentCallback : new FullScreenContentCallback() {};
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", StandInAdSupport.DOMAIN));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown when app is not in foreground.", StandInAdSupport.DOMAIN));
            return;
        }
        shown = true;

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        View placeholder = StandInAdSupport.placeholder(activity, label);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAdClicked();
            }
        });
        root.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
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
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();

        if (rewardListener != null) {
            StandInAdSupport.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        rewardListener.onUserEarnedReward(new RewardItem() {
                            @Override
                            public int getAmount() {
                                return 1;
                            }

                            @Override
                            public String getType() {
                                return "reward";
                            }
                        });
                    }
                }
            }, REWARD_AFTER_MS);
        }
    }
}
