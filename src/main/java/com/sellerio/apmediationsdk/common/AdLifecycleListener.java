/*
 * Declares callbacks for an ad opening and for it closing.
 */
package com.sellerio.apmediationsdk.common;

public interface AdLifecycleListener {

	void onAdOpened();

	void onAdClosed();
}
