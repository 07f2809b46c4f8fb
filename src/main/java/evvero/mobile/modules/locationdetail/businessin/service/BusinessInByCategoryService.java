package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;

/**
 * The businesses of one category in a building.
 */
public class BusinessInByCategoryService extends SDHttpService<BusinessInByCategoryServiceOutput> {

    public BusinessInByCategoryService(BusinessInByCategoryServiceInput input) {
        super(input, BusinessInByCategoryServiceOutput.class);
    }
}
