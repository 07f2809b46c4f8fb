/*
 * Stand-in for Google User Messaging Platform (com.google.android.ump), written for this project:
 * the parameters of a consent info update.
 */
package com.google.android.ump;

/** The stand-in asks no one, so the under-age tag changes nothing. */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
