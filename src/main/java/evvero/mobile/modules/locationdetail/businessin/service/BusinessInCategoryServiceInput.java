/*
 * Holds the place id, address id and the start and limit values for a business-by-category list
 * request, and turns them into a URL through URLFactory.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessInCategoryServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;
    public int start;
    public int limit;

    /**
     * With this constructor all four int fields stay 0.
     */
    public BusinessInCategoryServiceInput() {
    }

    public BusinessInCategoryServiceInput(String countryCode, int placeID, int addressID, int start, int limit) {
        super(countryCode);
        this.placeID = placeID;
        this.addressID = addressID;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        // The value of apiVersion comes from the base input and is passed on with the other
        // fields.
        return URLFactory.createURLBusinessInCategoryList(countryCode, placeID, addressID, start, limit, apiVersion);
    }
}
