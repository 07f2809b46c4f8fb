/*
 * Ties a LocationDetailServiceInput to the HTTP service base, typed to return
 * LocationDetailServiceOutput records.
 */
package evvero.mobile.modules.locationdetail.service;

import evvero.mobile.service.SDHttpService;

public class LocationDetailService extends SDHttpService<LocationDetailServiceOutput> {
    public LocationDetailService(LocationDetailServiceInput input) {
        super(input, LocationDetailServiceOutput.class);
    }
}
