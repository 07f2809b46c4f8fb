/*
 * Binds HDBPropertyServiceInput requests to HDBPropertyServiceOutput as the result type, so a
 * caller only has to supply the input.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class HDBPropertyService extends SDHttpService<HDBPropertyServiceOutput> {

    public HDBPropertyService(SDHttpServiceInput serviceInput) {
        super(serviceInput, HDBPropertyServiceOutput.class);
    }
}
