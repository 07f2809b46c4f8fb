/*
 * Request input for the traffic camera image link call. It adds a place ID and an address ID to
 * the inherited country code, and getURL builds the URL from them and the inherited API version.
 */
package evvero.mobile.modules.locationdetail.trafficcam.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class TrafficCameraImageLinkServiceInput extends SDHttpServiceInput {

    public int placeID;
    public int addressID;

    public TrafficCameraImageLinkServiceInput() {
        super();
    }

    public TrafficCameraImageLinkServiceInput(String cc, int placeID, int addressID) {
        super(cc);
        this.placeID = placeID;
        this.addressID = addressID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLTrafficCameraImageLink(countryCode, placeID, addressID, apiVersion);
    }
}
