/*
 * Lists four ad load states, with shortcut checks for NOT_LOADED and LOADED.
 */
package com.sellerio.apmediationsdk.common;

public enum AdState {
	NOT_LOADED, LOADING, LOADED, SHOWING;

	AdState() {
	}

	public final boolean isNotLoaded() {
		return this == NOT_LOADED;
	}


	public final boolean isLoaded() {
		return this == LOADED;
	}

}
