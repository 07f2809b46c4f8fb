/*
 * Location detail result record that adds nothing to the business output it extends except its own
 * serialization ID and a Creator bound to this class.
 */
package evvero.mobile.modules.locationdetail.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDOutput;

public class LocationDetailServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = -666540941497587073L;

    public static final SDOutput.Creator<LocationDetailServiceOutput> CREATOR = new SDOutput.Creator<LocationDetailServiceOutput>(LocationDetailServiceOutput.class);

    public LocationDetailServiceOutput() {}

    /**
     * The raw field map is handed straight to the parent constructor.
     */
    public LocationDetailServiceOutput(HashMap<String, String> data) {
        super(data);
    }
}
