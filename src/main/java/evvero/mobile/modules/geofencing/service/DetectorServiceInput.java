/*
 * Holds a country code, a coordinate and a debug flag for a geofencing check. getURL passes them
 * to URLFactory and, unlike the friend inputs, passes no apiVersion.
 */
package evvero.mobile.modules.geofencing.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class DetectorServiceInput extends SDHttpServiceInput{
    public double longitude;
    public double latitude;
    public boolean debug;

    public DetectorServiceInput(String country_code, double longitude, double latitude, boolean debug) {
        super(country_code);
        this.longitude = longitude;
        this.latitude = latitude;
        this.debug = debug;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLGeofencingDetector(countryCode, longitude, latitude, debug);
    }
}
