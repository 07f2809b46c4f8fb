package evvero.mobile.modules.nearby.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

/**
 * One nearby place or business. isBanner is set on the device only: the list shows the same
 * record a second time as its banner row.
 */
public class NearbyServiceOutput extends LocationBusinessTipsServiceOutput {
    private static final long serialVersionUID = 6031478229136460977L;

    public static final Creator<NearbyServiceOutput> CREATOR =
            new Creator<>(NearbyServiceOutput.class);

    public boolean isBanner;

    public NearbyServiceOutput() {
    }

    public NearbyServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }
}
