package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service for the branches of one company, nearest first.
 */
public class BusinessBranchService extends SDHttpService<BusinessBranchServiceOutput> {

    public BusinessBranchService(BusinessBranchServiceInput serviceInput) {
        super(serviceInput, BusinessBranchServiceOutput.class);
    }
}
