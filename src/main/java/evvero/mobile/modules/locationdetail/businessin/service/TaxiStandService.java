/*
 * Binds taxi stand requests to TaxiStandServiceOutput; TaxiStandExpandable subclasses it
 * anonymously to handle onSuccess and onFailed.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class TaxiStandService extends SDHttpService<TaxiStandServiceOutput> {

    public TaxiStandService(SDHttpServiceInput serviceInput) {
        super(serviceInput, TaxiStandServiceOutput.class);
    }

}
