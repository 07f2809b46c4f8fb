package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpService;

/**
 * The services calling at one stop, in the server's order.
 */
public class BusListService extends SDHttpService<BusListServiceOutput> {

    public BusListService(BusListServiceInput input) {
        super(input, BusListServiceOutput.class);
    }
}
