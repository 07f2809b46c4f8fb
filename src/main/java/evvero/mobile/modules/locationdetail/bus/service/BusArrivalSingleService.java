package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpService;

/**
 * Arrival times of every service at one stop, one BusArrivalServiceOutputV2 per service.
 */
public class BusArrivalSingleService extends SDHttpService<BusArrivalServiceOutputV2> {

    public BusArrivalSingleService(BusArrivalSingleServiceInput input) {
        super(input, BusArrivalServiceOutputV2.class);
    }
}
