/*
 * Builds the URL for a paged list of a company's branches. It combines the fields set at
 * construction with the inherited country code and API version, and adds the device coordinates
 * read from SDBlackboard. The no-argument constructor leaves every field at its default until the
 * caller assigns it.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessBranchServiceInput extends SDHttpServiceInput {

    public int companyID;
    public int start;
    public int limit;
    public String promoId;

    public BusinessBranchServiceInput() {
        super();
    }

    public BusinessBranchServiceInput(String countryCode, int companyID,
                                      int start, int limit, String promoId) {
        super(countryCode);
        this.companyID = companyID;
        this.start = start;
        this.limit = limit;
        this.promoId = promoId;
    }

    @Override
    public String getURL() {

        // The coordinates are read from SDBlackboard each time getURL runs, not stored at
        // construction, and longitude is passed before latitude.
        return URLFactory.createURLBusinessBranchList
                (countryCode, companyID, start, limit, apiVersion,
                        SDBlackboard.currentLongitude, SDBlackboard.currentLatitude, promoId);


    }
}
