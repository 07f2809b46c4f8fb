/*
 * Adds a parsed distance to the location output after the parent's fields are populated.
 */
package evvero.mobile.modules.location.service;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class CurrentLocationServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = -5875950042644796613L;
    public double distance;

    public void populateData() {
        super.populateData();

        // A missing, null or non-numeric value yields 0.0.
        try {
            distance = Double.parseDouble(hashData.get("d"));
        } catch (Exception e) {
            distance = 0.0;
        }
    }
}
