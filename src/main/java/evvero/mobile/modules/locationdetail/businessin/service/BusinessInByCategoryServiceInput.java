/*
 * Extends the building's business list request with a category id. getURL passes the inherited
 * country, place, address, paging, about-us flag and api version to the list URL together with
 * that category.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.URLFactory;

/**
 * A page of the businesses of one category in a building.
 */
public class BusinessInByCategoryServiceInput extends BusinessInServiceInput {

    public int categoryID;

    public BusinessInByCategoryServiceInput(String countryCode, int placeID, int addressID, int start, int limit, boolean returnAboutUs, int categoryID) {
        super(countryCode, placeID, addressID, start, limit, returnAboutUs);
        this.categoryID = categoryID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusinessInList(countryCode, placeID, addressID, start, limit, returnAboutUs, categoryID, apiVersion);
    }
}
