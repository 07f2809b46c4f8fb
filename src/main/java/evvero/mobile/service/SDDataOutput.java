/*
 * Extends SDOutput by adding countryCode, which populateData reads from the "country" entry of
 * hashData after the base population has run. The static CREATOR is built from this class.
 */
package evvero.mobile.service;

import java.util.HashMap;

public class SDDataOutput extends SDOutput {
    private static final long serialVersionUID = -1698130995837437571L;
    public String countryCode;

    @Override
    public void populateData() {
        super.populateData();
        countryCode = this.hashData.get("country");
    }

    public static final Creator<SDDataOutput> CREATOR =
            new Creator<>(SDDataOutput.class);

    public SDDataOutput() {
    }

    public SDDataOutput(HashMap<String, String> map) {
        super(map);
    }

    public @interface BindOutput {
    }
}
