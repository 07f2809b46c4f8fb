package evvero.mobile.service;

import java.io.File;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.sd.SDBlackboard;

/**
 * The request of one service: getURL names what to fetch. A non-null getSaveFile keeps the
 * response in that file, and later requests read the file unless forceUpdate is set.
 */
public abstract class SDHttpServiceInput {
    public String countryCode;
    public int apiVersion = SDPreferences.getInstance().getAPIVersion();
    public boolean forceUpdate;

    /**
     * Uses the country currently shown.
     */
    public SDHttpServiceInput() {
        this(SDBlackboard.currentCountryCode);
    }

    public SDHttpServiceInput(String countryCode) {
        this.countryCode = countryCode;
    }

    public abstract String getURL();

    public File getSaveFile() {
        return null;
    }
}
