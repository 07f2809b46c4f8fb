package evvero.mobile.modules.tips.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service for a page of tips (reviews); the total tells how many there are in all.
 */
public class TipsService extends SDHttpService<TipsServiceOutput> {

    public TipsService(TipsServiceInput serviceInput) {
        super(serviceInput, TipsServiceOutput.class);
    }
}
