package com.sellerio.apmediationsdk.common;

public abstract class IntArrayUtils {
	public static final int[] DEFAULT_VALUES = {
			1,
			2,
			3,
			4,
			5
	};

	public static int decrementNonZero(int value) {
		if (value == 0) {
			// Throwing null raises a NullPointerException, so zero input always fails.
			throw null;
		}
		return value - 1;
	}

	/**
	 * length must be between 0 and 5. A larger length makes arraycopy throw, and a negative
	 * length fails on allocation.
	 */
	public static int[] copyPrefix(int length) {
		int[] newArray = new int[length];
		System.arraycopy(DEFAULT_VALUES, 0, newArray, 0, length);
		return newArray;
	}
}
