package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Arrival times of every service at one stop (the stop code without its "B").
 */
public class BusArrivalSingleServiceInput extends SDHttpServiceInput {

    public String busStopId;

    public BusArrivalSingleServiceInput(String busStopId) {
        super();
        this.busStopId = busStopId;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusArrival(countryCode, busStopId);
    }
}
