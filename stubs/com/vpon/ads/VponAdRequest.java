/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: an ad request. The
 * placeholder ads do not depend on targeting, so the builder's settings are accepted and not kept.
 */
package com.vpon.ads;

import android.location.Location;
import android.view.View;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class VponAdRequest {

    private VponAdRequest() {
    }

    public enum VponErrorCode {
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3);

        private final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public enum FriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }

    public static class Builder {

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder addKeywords(Set<String> keywords) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(int tag) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder setContentData(HashMap<String, String> contentData) {
            return this;
        }

        public Builder addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
            return this;
        }

        public Builder setAutoRefresh(boolean autoRefresh) {
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
