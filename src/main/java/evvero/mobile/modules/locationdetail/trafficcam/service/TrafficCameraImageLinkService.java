package evvero.mobile.modules.locationdetail.trafficcam.service;

import evvero.mobile.service.SDHttpService;

/**
 * The current image link of one traffic camera.
 */
public class TrafficCameraImageLinkService extends SDHttpService<TrafficCameraImageLinkServiceOutput> {

    public TrafficCameraImageLinkService(TrafficCameraImageLinkServiceInput input) {
        super(input, TrafficCameraImageLinkServiceOutput.class);
    }
}
