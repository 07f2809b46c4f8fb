/*
 * Carries a place id, an address id, start, limit and a search string for a business list request,
 * and builds its URL through URLFactory.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessInSearchServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;
    public int start;
    public int limit;
    public String searchString;

    public BusinessInSearchServiceInput() {
    }

    public BusinessInSearchServiceInput(String countryCode, int placeID, int addressID, int start, int limit, String searchString) {
        super(countryCode);
        this.placeID = placeID;
        this.addressID = addressID;
        this.start = start;
        this.limit = limit;
        this.searchString = searchString;
    }

    @Override
    public String getURL() {
        // Calls the same builder name as BusinessInServiceInput, but passes a String where that
        // class passes a boolean, so Java picks a different overload.
        return URLFactory.createURLBusinessInList(countryCode, placeID, addressID, start, limit, searchString, apiVersion);
    }
}
