/*
 * Builds the URL for the "dealing with" list of a company at one location. It passes the company
 * and location ids with the inherited country code and API version.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class DealingWithServiceInput extends SDHttpServiceInput {

    public int companyID;
    public int locationID;

    public DealingWithServiceInput() {
        super();
    }

    public DealingWithServiceInput(String countryCode, int companyID,
                                   int locationID) {
        super(countryCode);
        this.companyID = companyID;
        this.locationID = locationID;
    }

    @Override
    public String getURL() {

        return URLFactory.createURLDealingWithList
                (countryCode, companyID, locationID, apiVersion);
    }
}
