/*
 * Declares a single callback reporting whether an operation succeeded.
 */
package com.sellerio.apmediationsdk.common;

public interface ResultListener {

	void onResult(boolean isSuccess);
}
