/*
 * Adds no fields or parsing of its own, so a listing row is parsed entirely by
 * LocationBusinessTipsServiceOutput. It gives the listing service its output type and has a
 * CREATOR of its own.
 */
package evvero.mobile.modules.businesslisting.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

/**
 * One business of a category listing.
 */
public class BusinessListingServiceOutput extends LocationBusinessTipsServiceOutput {
    private static final long serialVersionUID = 4721958019371870853L;

    public static final Creator<BusinessListingServiceOutput> CREATOR =
            new Creator<>(BusinessListingServiceOutput.class);

    public BusinessListingServiceOutput() {
    }

    public BusinessListingServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }
}
