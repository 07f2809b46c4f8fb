package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service whose response (one record, the business) is parsed into
 * BusinessDetailServiceOutput.
 */
public class BusinessDetailService extends SDHttpService<BusinessDetailServiceOutput> {

    public BusinessDetailService(BusinessDetailServiceInput serviceInput) {
        super(serviceInput, BusinessDetailServiceOutput.class);
    }
}
