package evvero.mobile.modules.businesslisting.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Request for a page of the businesses of one category: type (2 for businesses), category, state
 * (0 for all), and the page as start offset and limit.
 */
public class BusinessListingServiceInput extends SDHttpServiceInput {

    public int type;
    public int categoryID;
    public int stateID;
    public int start;
    public int limit;

    public BusinessListingServiceInput(String countryCode, int type, int categoryID, int stateID, int start, int limit) {
        super(countryCode);
        this.type = type;
        this.categoryID = categoryID;
        this.stateID = stateID;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusinessListing(countryCode, type, categoryID, stateID, start, limit);
    }
}
