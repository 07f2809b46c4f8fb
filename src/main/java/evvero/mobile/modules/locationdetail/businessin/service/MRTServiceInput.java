/*
 * Request input for the MRT lookup of one place and address; the URL is built from the country
 * code and the two ids only.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class MRTServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;

    public MRTServiceInput(String tCountryCode, int tPlaceID, int tAddressID) {
        super(tCountryCode);
        placeID = tPlaceID;
        addressID = tAddressID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLMRT(countryCode, placeID, addressID);
    }
}
