/*
 * Request input for the HDB property lookup of one place and address.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class HDBPropertyServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;

    public HDBPropertyServiceInput(String tCountryCode, int tPlaceID, int tAddressID) {
        super(tCountryCode);
        placeID = tPlaceID;
        addressID = tAddressID;
    }

    @Override
    public String getURL() {
        // Unlike the business list inputs, this URL is built without apiVersion.
        return URLFactory.createURLHDBProperty(countryCode, placeID, addressID);
    }
}
