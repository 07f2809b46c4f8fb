package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;

/**
 * The businesses in a building, one BusinessInServiceOutput each.
 */
public class BusinessInService extends SDHttpService<BusinessInServiceOutput> {

    public BusinessInService(BusinessInServiceInput input) {
        super(input, BusinessInServiceOutput.class);
    }
}
