/*
 * Request for the stops of one bus service. getURL builds the route URL from the country code
 * handed to the superclass and the bus number.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * The stops of one bus service, in both directions.
 */
public class BusRoutesServiceInput extends SDHttpServiceInput {

    public String busNumber;

    public BusRoutesServiceInput(String countryCode, String busNumber) {
        // Unlike inputs built with super(), the caller chooses the country here.
        super(countryCode);
        this.busNumber = busNumber;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusRoute(countryCode, busNumber);
    }
}
