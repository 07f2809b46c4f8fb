/*
 * Builds a lookup table from IMA AdEventType ordinals to case numbers, covering LOADED (1),
 * CONTENT_RESUME_REQUESTED (2), ALL_ADS_COMPLETED (3) and CLICKED (4).
 */
package com.sellerio.apmediationsdk.common;

import com.google.ads.interactivemedia.v3.api.AdEvent;

public abstract class AdEventTypeSwitchMap {
	public static final int[] $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType;

	static {
		// Other event types stay 0; each NoSuchFieldError catch skips a constant missing from the
		// library at runtime.
		int[] switchMap = new int[AdEvent.AdEventType.values().length];
		try {
			switchMap[AdEvent.AdEventType.LOADED.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[AdEvent.AdEventType.CONTENT_RESUME_REQUESTED.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[AdEvent.AdEventType.ALL_ADS_COMPLETED.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[AdEvent.AdEventType.CLICKED.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType = switchMap;
	}
}
