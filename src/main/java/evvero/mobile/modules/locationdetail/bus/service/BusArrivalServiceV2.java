package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpService;

/**
 * Arrival times of one service at one stop.
 */
public class BusArrivalServiceV2 extends SDHttpService<BusArrivalServiceOutputV2> {

    public BusArrivalServiceV2(BusArrivalServiceInputV2 input) {
        super(input, BusArrivalServiceOutputV2.class);
    }
}
