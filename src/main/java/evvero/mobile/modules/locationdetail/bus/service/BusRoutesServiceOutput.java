package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.core.StringTools;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDOutput;

/**
 * One stop of a bus route: the stop as a place (venue, address, bus stop id, coordinates), its
 * direction with that direction's end points, and its number along the way.
 */
public class BusRoutesServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = 7794031859128664570L;

    public static final SDOutput.Creator<BusRoutesServiceOutput> CREATOR = new SDOutput.Creator<>(BusRoutesServiceOutput.class);

    public int direction;
    public String routeFrom;
    public String routeTo;
    public int sequence;

    @Override
    public void populateData() {
        super.populateData();

        direction = StringTools.tryParseInt(hashData.get("direction"), 1);
        routeFrom = hashData.get("from");
        routeTo = hashData.get("to");
        sequence = StringTools.tryParseInt(hashData.get("seq"), 0);
    }
}
