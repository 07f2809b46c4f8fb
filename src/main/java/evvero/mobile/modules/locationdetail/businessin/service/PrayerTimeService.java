/*
 * Binds prayer time requests to PrayerTimeServiceOutput as the result type.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class PrayerTimeService extends SDHttpService<PrayerTimeServiceOutput> {

    public PrayerTimeService(SDHttpServiceInput serviceInput) {
        super(serviceInput, PrayerTimeServiceOutput.class);
    }

}
