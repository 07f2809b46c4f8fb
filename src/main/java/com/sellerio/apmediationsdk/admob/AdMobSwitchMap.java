package com.sellerio.apmediationsdk.admob;

import com.sellerio.apmediationsdk.common.IntArrayUtils;

public abstract class AdMobSwitchMap {
	public static final int[] indexMap;

	static {
		// copyPrefix(5) returns a five-element array, so the map has slots 0 to 4.
		int[] iArray = new int[IntArrayUtils.copyPrefix(5).length];
		try {
			iArray[1] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			iArray[2] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// Slot 0 maps to 3, so the values do not follow index order.
			iArray[0] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			iArray[3] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			iArray[4] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		indexMap = iArray;
	}
}
