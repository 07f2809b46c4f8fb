/*
 * Enumerates the analytics events logged for ads and maps each to the fixed string name reported
 * for it.
 */
package com.sellerio.apmediationsdk.common;

import kotlin.NoWhenBranchMatchedException;

public enum AdAnalyticsEvent {

	AD_SHOWN, AD_CLICKED, AD_CLOSE_BUTTON_CLICKED, AD_CLOSE_BUTTON_CLICKED_2,
	AD_COMPLETE,

	AD_TIMER_COMPLETE, AD_CLOSED, AD_ERROR, AD_BACK_BUTTON_CLICK;

	AdAnalyticsEvent() {
	}

	/**
	 * Maps each constant to a PascalCase label, for example AD_CLOSE_BUTTON_CLICKED_2 becomes
	 * AdCloseButtonClicked2; a constant without a case reaches the default and throws
	 * NoWhenBranchMatchedException.
	 */
	public final String getName() {
		switch (this) {
			case AD_SHOWN:
				return "AdShown";
			case AD_CLICKED:
				return "AdClicked";
			case AD_CLOSE_BUTTON_CLICKED:
				return "AdCloseButtonClicked";
			case AD_CLOSE_BUTTON_CLICKED_2:
				return "AdCloseButtonClicked2";
			case AD_COMPLETE:
				return "AdComplete";
			case AD_TIMER_COMPLETE:
				return "AdTimerComplete";
			case AD_CLOSED:
				return "AdClosed";
			case AD_ERROR:
				return "AdError";
			case AD_BACK_BUTTON_CLICK:
				return "AdBackButtonClick";
			default:
				throw new NoWhenBranchMatchedException();
		}
	}
}
