package evvero.mobile.modules.direction.service;

import java.net.URLDecoder;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Journey overview between two points: time and fare by car, taxi, bus and bus with train. area is
 * the area (island) code of the start, sent in place of the country.
 */
public class DirectionOverviewServiceInput extends SDHttpServiceInput {
    public double startLongitude, startLatitude, endLongitude, endLatitude;
    public int startPlaceID, startAddressID, endPlaceID, endAddressID;
    public String date, time;

    /**
     * date and time come URL-encoded (as the callers send them). URLFactory encodes every
     * parameter itself, so they are decoded here to go out encoded once.
     */
    public DirectionOverviewServiceInput(String area,
                                         double startLongitude, double startLatitude, int startPlaceID, int startAddressID,
                                         double endLongitude, double endLatitude, int endPlaceID, int endAddressID,
                                         String encodedDate, String encodedTime) {
        super(area);
        this.startLongitude = startLongitude;
        this.startLatitude = startLatitude;
        this.startPlaceID = startPlaceID;
        this.startAddressID = startAddressID;
        this.endLongitude = endLongitude;
        this.endLatitude = endLatitude;
        this.endPlaceID = endPlaceID;
        this.endAddressID = endAddressID;
        this.date = decode(encodedDate);
        this.time = decode(encodedTime);
    }

    static String decode(String value) {
        if (value == null) return null;
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    @Override
    public String getURL() {
        return URLFactory.createURLDirectionOverview(countryCode, startLongitude, startLatitude, startPlaceID, startAddressID,
                endLongitude, endLatitude, endPlaceID, endAddressID, date, time);
    }
}
