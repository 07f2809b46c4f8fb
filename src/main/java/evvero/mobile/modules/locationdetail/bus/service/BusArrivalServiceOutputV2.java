package evvero.mobile.modules.locationdetail.bus.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;
import evvero.mobile.service.SDOutput;

/**
 * Arrival times of one bus service at one stop. The same class is the saved row of the bus
 * timing screen (order, bell state, stop venue), so it stays Serializable. busTypeNew is the
 * vehicle code (SD, DD, BD) and busType the service's category text.
 */
public class BusArrivalServiceOutputV2 extends SDDataOutput {
    private static final long serialVersionUID = 2318452406523097412L;

    public static final SDOutput.Creator<BusArrivalServiceOutputV2> CREATOR = new SDOutput.Creator<>(BusArrivalServiceOutputV2.class);

    public String busType;
    public String busNumber;
    public String serviceNumber;
    public String sId;
    public String busStopId;
    public String busStopVenue;
    public String subsequentBus;
    public String nextBus;
    /**
     * Empty until the timings arrive, so rows can be bound before that.
     */
    public String busTypeNew = "";
    public boolean notification;
    /**
     * 1 seats, 2 standing, 3 limited standing.
     */
    public int nextBusLoad;

    public BusArrivalServiceOutputV2() {
    }

    public BusArrivalServiceOutputV2(HashMap<String, String> data) {
        super(data);
    }

    @Override
    public void populateData() {
        super.populateData();

        serviceNumber = hashData.get("o");
        busNumber = serviceNumber;
        busStopId = hashData.get("bus_stop_id");
        nextBus = hashData.get("next_bus");
        subsequentBus = hashData.get("subsequent_bus");
        nextBusLoad = StringTools.tryParseInt(hashData.get("next_bus_load"), 0);
        String type = hashData.get("bus_type");
        busTypeNew = type != null ? type : "";
    }
}
