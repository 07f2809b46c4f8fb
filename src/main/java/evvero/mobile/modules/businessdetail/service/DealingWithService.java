package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service for what a business deals with (its categories).
 */
public class DealingWithService extends SDHttpService<DealingWithServiceOutput> {

    public DealingWithService(DealingWithServiceInput serviceInput) {
        super(serviceInput, DealingWithServiceOutput.class);
    }
}
