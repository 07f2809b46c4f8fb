/*
 * Builds indexMap, a five-slot table mapping positions 0 to 4 onto case numbers: 0 to 3, 1 to 1, 2
 * to 2, 3 to 4 and 4 to 5.
 */
package com.sellerio.apmediationsdk.admob;

import com.sellerio.apmediationsdk.common.IntArrayUtils;

public abstract class AdMobSwitchMap {
	public static final int[] indexMap;

	static {
		// The size comes from copyPrefix(5), which returns five elements.
		int[] switchMap = new int[IntArrayUtils.copyPrefix(5).length];
		try {
			switchMap[1] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[2] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[0] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[3] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			switchMap[4] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		indexMap = switchMap;
	}
}
