package com.sellerio.apmediationsdk.common;

public interface AdInteractionListener {

	/**
	 * Called when the user clicks the ad; the listeners report it as a click.
	 */
	void onAdStarted();

	void onAdEnded();
}
