/*
 * Holds the start, end, time and route choice of a route-detail request and builds its URL. The
 * constructor decodes date and time and stores the rest unchanged; getURL passes the fields, with
 * the base class's countryCode, to URLFactory.createURLDirectionDetail.
 */
package evvero.mobile.modules.direction.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Route details between two points. routeType is driving, taxi or bustrain; transportMode is
 * driving, taxi, bus or both (bus and train).
 */
public class DirectionDetailServiceInput extends SDHttpServiceInput {
    public double startLongitude, startLatitude, endLongitude, endLatitude;
    public int startPlaceID, startAddressID, endPlaceID, endAddressID;
    public String date, time, routeType, transportMode;

    /**
     * date and time come URL-encoded, as in DirectionOverviewServiceInput.
     */
    public DirectionDetailServiceInput(String area,
                                       double startLongitude, double startLatitude, int startPlaceID, int startAddressID,
                                       double endLongitude, double endLatitude, int endPlaceID, int endAddressID,
                                       String encodedDate, String encodedTime, String routeType, String transportMode) {
        // area goes to the base constructor; getURL later reads countryCode from the base class.
        super(area);
        this.startLongitude = startLongitude;
        this.startLatitude = startLatitude;
        this.startPlaceID = startPlaceID;
        this.startAddressID = startAddressID;
        this.endLongitude = endLongitude;
        this.endLatitude = endLatitude;
        this.endPlaceID = endPlaceID;
        this.endAddressID = endAddressID;
        // Decoded because URLFactory encodes each parameter itself. For example, "10%3A30" is
        // stored as "10:30" and sent encoded once. A value that fails to decode is kept as given,
        // and null stays null.
        this.date = DirectionOverviewServiceInput.decode(encodedDate);
        this.time = DirectionOverviewServiceInput.decode(encodedTime);
        this.routeType = routeType;
        this.transportMode = transportMode;
    }

    @Override
    public String getURL() {
        // Every field goes out as stored; routeType and transportMode are passed through
        // unchecked.
        return URLFactory.createURLDirectionDetail(countryCode, startLongitude, startLatitude, startPlaceID, startAddressID,
                endLongitude, endLatitude, endPlaceID, endAddressID, date, time, routeType, transportMode);
    }
}
