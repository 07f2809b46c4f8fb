/*
 * Image list input for one place and address, with an optional limit that is passed into the
 * slider URL.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.modules.photopreview.service.ImageListServiceInput;
import evvero.mobile.service.URLFactory;

public class LocationImageSliderServiceInput extends ImageListServiceInput {

    public int placeID;
    public int addressID;
    public int limit;

    public LocationImageSliderServiceInput() {
    }

    public LocationImageSliderServiceInput(String countryCode, int placeID, int addressID) {
        super(countryCode);
        this.placeID = placeID;
        this.addressID = addressID;
        // The three-argument constructor always sets limit to 0.
        this.limit = 0;
    }

    public LocationImageSliderServiceInput(String countryCode, int placeID, int addressID, int limit) {
        super(countryCode);
        this.placeID = placeID;
        this.addressID = addressID;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        // The last argument is always 0, whichever constructor was used.
        return URLFactory.createURLLocationImageSlider(countryCode, placeID, addressID, limit, 0);
    }
}
