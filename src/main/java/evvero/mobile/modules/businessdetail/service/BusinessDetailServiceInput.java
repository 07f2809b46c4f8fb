/*
 * Builds the business detail URL from the country, user id, company and location. It picks one of
 * two URLFactory overloads depending on whether an offer id was given.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessDetailServiceInput extends SDHttpServiceInput {

    public int companyID;
    public int locationID;
    public String offerId;
    public String sdUid;

    public BusinessDetailServiceInput(String countryCode, String sdUid,
                                      int companyID, int locationID, String offerId) {

        super(countryCode);
        this.companyID = companyID;
        this.locationID = locationID;
        this.sdUid = sdUid;
        this.offerId = offerId;
    }

    @Override
    public String getURL() {

        // A null, empty or blank offerId, for example " ", which trims to length 0, selects the
        // overload without an offer. Otherwise the untrimmed offerId is passed through as it is.
        if (offerId != null && offerId.trim().length() > 0) {
            return URLFactory.createURLBusinessDetail
                    (countryCode, sdUid, companyID, locationID, apiVersion, offerId);
        }
        return URLFactory.createURLBusinessDetail
                (countryCode, sdUid, companyID, locationID, apiVersion);

    }
}
