package evvero.mobile.modules.businessfinder.service;

import evvero.mobile.service.SDHttpService;

/**
 * Typed HTTP service for the directory entries of one menu.
 */
public class BusinessFinderYellowBarService extends SDHttpService<BusinessFinderYellowBarServiceOutput> {

    public BusinessFinderYellowBarService(BusinessFinderYellowBarServiceInput serviceInput) {
        super(serviceInput, BusinessFinderYellowBarServiceOutput.class);
    }
}
