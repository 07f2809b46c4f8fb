/*
 * Binds the HTTP service base to DetectorServiceOutput as the type each response child is parsed
 * into. The second constructor also forwards a request key and a request tag.
 */
package evvero.mobile.modules.geofencing.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class DetectorService  extends SDHttpService<DetectorServiceOutput> {
    public DetectorService(SDHttpServiceInput input) {
        super(input, DetectorServiceOutput.class);
    }

    public DetectorService(SDHttpServiceInput input, String requestKey, String requestTag) {
        super(input, requestKey, requestTag, DetectorServiceOutput.class);
    }
}
