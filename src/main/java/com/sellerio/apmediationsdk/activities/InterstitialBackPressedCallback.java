/*
 * Intercepts back presses for an interstitial activity, logging each one with the activity's tag
 * before deciding whether to finish it.
 */
package com.sellerio.apmediationsdk.activities;

import androidx.activity.OnBackPressedCallback;

import com.sellerio.apmediationsdk.common.AdAnalyticsEvent;
import com.sellerio.apmediationsdk.reporting.ApLogger;

public final class InterstitialBackPressedCallback extends OnBackPressedCallback {
	public final ApInterstitialAdActivity activity;

	@Override
	public final void handleOnBackPressed() {
		ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_BACK_BUTTON_CLICK, activity.tag);
		// When closeAllowed is true the press is only logged and the activity stays open.
		if (activity.closeAllowed) {
			return;
		}

		activity.finish();
	}

	public InterstitialBackPressedCallback(ApInterstitialAdActivity activity) {
		super(true);
		this.activity = activity;
	}
}
