package evvero.mobile.modules.locationdetail.bus.service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * The services calling at one stop. The caller passes the stop code already URL-encoded; it is
 * decoded here because URLFactory encodes every parameter itself.
 */
public class BusListServiceInput extends SDHttpServiceInput {

    public String busStopId;

    public BusListServiceInput(String urlEncodedBusStopId) {
        super();
        String id = urlEncodedBusStopId;
        try {
            id = URLDecoder.decode(urlEncodedBusStopId, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // kept as given
        }
        this.busStopId = id;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLBusList(countryCode, busStopId);
    }
}
