package evvero.mobile.modules.location.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Asks for the place nearest to a point (location/current), to name where the user is.
 */
public class CurrentLocationServiceInput extends SDHttpServiceInput {
    public double longitude;
    public double latitude;

    public CurrentLocationServiceInput(double longitude, double latitude) {
        super();
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLCurrentLocation(longitude, latitude);
    }
}
