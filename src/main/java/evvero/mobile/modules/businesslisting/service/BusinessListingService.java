package evvero.mobile.modules.businesslisting.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service for a page of a category's businesses; onReceiveTotal gives the count of
 * all of them.
 */
public class BusinessListingService extends SDHttpService<BusinessListingServiceOutput> {

    public BusinessListingService(BusinessListingServiceInput serviceInput) {
        super(serviceInput, BusinessListingServiceOutput.class);
    }
}
