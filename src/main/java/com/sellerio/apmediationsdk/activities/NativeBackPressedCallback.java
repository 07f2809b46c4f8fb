/*
 * Intercepts back presses for a native ad activity: each press is logged as a back-button event
 * with the activity's tag, then the activity is finished.
 */
package com.sellerio.apmediationsdk.activities;

import androidx.activity.OnBackPressedCallback;

import com.sellerio.apmediationsdk.common.AdAnalyticsEvent;
import com.sellerio.apmediationsdk.reporting.ApLogger;

public final class NativeBackPressedCallback extends OnBackPressedCallback {
	public final ApNIAdActivity activity;

	@Override
	public final void handleOnBackPressed() {
		ApLogger.sendServerEvent(activity, AdAnalyticsEvent.AD_BACK_BUTTON_CLICK, activity.tag);
		activity.finish();
	}

	public NativeBackPressedCallback(ApNIAdActivity activity) {
		super(true);
		this.activity = activity;
	}
}
