package com.sellerio.apmediationsdk.common;

public interface AdInteractionListener {

	/**
	 * Called when ad playback starts.
	 */
	void onAdStarted();

	void onAdEnded();
}
