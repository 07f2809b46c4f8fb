package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Arrival times of one service (busNumber) at one stop (the stop code without its "B").
 */
public class BusArrivalServiceInputV2 extends SDHttpServiceInput {

    public String busStopId;
    public String busNumber;

    public BusArrivalServiceInputV2(String busStopId, String busNumber) {
        super();
        this.busStopId = busStopId;
        this.busNumber = busNumber;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusArrival(countryCode, busStopId, busNumber);
    }
}
