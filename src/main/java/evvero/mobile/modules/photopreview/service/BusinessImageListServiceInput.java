package evvero.mobile.modules.photopreview.service;

import evvero.mobile.service.URLFactory;

/**
 * Request for the photos of one business location.
 */
public class BusinessImageListServiceInput extends ImageListServiceInput {

    public int companyID;
    public int locationID;

    /**
     * Takes the country code plus the company and location ids that identify the business
     * location.
     */
    public BusinessImageListServiceInput(String countryCode, int companyID, int locationID) {
        super(countryCode);
        this.companyID = companyID;
        this.locationID = locationID;
    }

    @Override
    public String getURL() {
        // URLFactory builds the image list address from all three values.
        return URLFactory.createURLBusinessImageList(countryCode, companyID, locationID);
    }
}
