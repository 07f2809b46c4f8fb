/*
 * Carries the country code, place ID and address ID for a location detail request, and builds the
 * request URL from them plus the inherited API version.
 */
package evvero.mobile.modules.locationdetail.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Input for location detail service.
 */
public class LocationDetailServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;

    public LocationDetailServiceInput(String countryCode, int placeID, int addressID) {
        super(countryCode);

        this.placeID = placeID;
        this.addressID = addressID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLLocationDetail(countryCode, placeID, addressID, apiVersion);
    }
}
