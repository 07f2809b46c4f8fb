/*
 * Intercepts back presses for a rewarded ad activity, logging each with the activity's tag, then
 * either showing the skip dialog or finishing.
 */
package com.sellerio.apmediationsdk.activities;

import androidx.activity.OnBackPressedCallback;

import com.sellerio.apmediationsdk.common.AdAnalyticsEvent;
import com.sellerio.apmediationsdk.reporting.ApLogger;

public final class RewardedBackPressedCallback extends OnBackPressedCallback {
	public final ApRewardedAdActivity activity;

	@Override
	public final void handleOnBackPressed() {
		ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_BACK_BUTTON_CLICK, activity.tag);
		// With skipOnClose set, the press opens the skip dialog instead of finishing the activity.
		if (activity.skipOnClose) {
			activity.showSkipDialog();
			return;
		}

		activity.finish();
	}

	public RewardedBackPressedCallback(ApRewardedAdActivity activity) {
		super(true);
		this.activity = activity;
	}
}
