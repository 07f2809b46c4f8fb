/*
 * Reports a failed mediation ad load by wrapping code, message and domain into an AdError for the
 * callback.
 */
package com.sellerio.apmediationsdk;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

public abstract class AdLoadErrorReporter {
	public static void reportLoadFailure(int code, String message, String domain, MediationAdLoadCallback callback) {
		callback.onFailure(new AdError(code, message, domain));
	}
}
