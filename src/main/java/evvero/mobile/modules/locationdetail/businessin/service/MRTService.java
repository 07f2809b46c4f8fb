/*
 * Binds MRT requests to MRTServiceOutput as the result type.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class MRTService extends SDHttpService<MRTServiceOutput> {

    public MRTService(SDHttpServiceInput serviceInput) {
        super(serviceInput, MRTServiceOutput.class);
    }

}
