/*
 * Stand-in for Google User Messaging Platform (com.google.android.ump), written for this project: a
 * consent form; the stand-in never needs one, so only its dismissed listener is here.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
