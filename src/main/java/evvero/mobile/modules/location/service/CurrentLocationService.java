package evvero.mobile.modules.location.service;

import evvero.mobile.service.SDHttpService;

/**
 * Reverse geocoding: the place nearest to the input's point, as the first record.
 */
public class CurrentLocationService extends SDHttpService<CurrentLocationServiceOutput> {

    public CurrentLocationService(CurrentLocationServiceInput input) {
        super(input, CurrentLocationServiceOutput.class);
    }
}
