package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDDataOutput;

/**
 * One service calling at a stop: its number and its category text (e.g. "Trunk").
 */
public class BusListServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = -3329147716407412385L;

    public String busNumber;
    public String busType;

    @Override
    public void populateData() {
        super.populateData();

        busNumber = hashData.get("o");
        busType = hashData.get("c");
    }
}
