/*
 * Builds the URL for businesses similar to a company within a state. The result count is capped by
 * limit, which is passed on unchecked along with the API version.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class SimilarBusinessServiceInput extends SDHttpServiceInput {

    public int stateID;
    public int companyID;
    public int limit;

    public SimilarBusinessServiceInput() {
        super();
    }

    public SimilarBusinessServiceInput(String countryCode, int stateID,
                                       int companyID, int limit) {
        super(countryCode);
        this.stateID = stateID;
        this.companyID = companyID;
        this.limit = limit;
    }

    @Override
    public String getURL() {

        return URLFactory.createURLSimilarBusinessList
                (countryCode, stateID, companyID, limit, apiVersion);
    }
}
