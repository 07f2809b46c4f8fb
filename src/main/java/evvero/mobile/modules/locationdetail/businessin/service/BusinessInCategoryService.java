package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;

/**
 * The business categories in a building with the number of businesses in each.
 */
public class BusinessInCategoryService extends SDHttpService<BusinessInCategoryServiceOutput> {

    public BusinessInCategoryService(BusinessInCategoryServiceInput input) {
        super(input, BusinessInCategoryServiceOutput.class);
    }
}
