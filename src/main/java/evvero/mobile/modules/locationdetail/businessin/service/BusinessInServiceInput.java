/*
 * Carries a place id, an address id, start, limit and an about-us flag for a business list
 * request, and builds its URL through URLFactory.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessInServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;
    public int start;
    public int limit;
    public boolean returnAboutUs;

    public BusinessInServiceInput() {
    }

    public BusinessInServiceInput(String tCountryCode, int tPlaceID, int tAddressID, int tStart, int tLimit, boolean tReturnAboutUs) {
        super(tCountryCode);
        placeID = tPlaceID;
        addressID = tAddressID;
        start = tStart;
        limit = tLimit;
        returnAboutUs = tReturnAboutUs;
    }

    @Override
    public String getURL() {
        // The boolean returnAboutUs selects the overload of createURLBusinessInList that takes a
        // flag instead of a search string.
        return URLFactory.createURLBusinessInList(countryCode, placeID, addressID, start, limit, returnAboutUs, apiVersion);
    }
}
