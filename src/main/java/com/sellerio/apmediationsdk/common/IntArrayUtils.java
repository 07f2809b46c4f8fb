package com.sellerio.apmediationsdk.common;

public abstract class IntArrayUtils {
	public static final int[] DEFAULT_VALUES = {
			1,
			2,
			3,
			4,
			5
	};

	public static int decrementNonZero(int i) {
		if (i == 0) {
			// Throwing null raises a NullPointerException, so zero input always fails.
			throw null;
		}
		return i - 1;
	}

	/**
	 * i must be between 0 and 5. A larger i makes arraycopy throw, and a negative i fails on
	 * allocation.
	 */
	public static int[] copyPrefix(int i) {
		int[] newArray = new int[i];
		System.arraycopy(DEFAULT_VALUES, 0, newArray, 0, i);
		return newArray;
	}
}
