/*
 * Holds one prayer time row: name is read from the "text" key and time from the "time" key.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDDataOutput;

public class PrayerTimeServiceOutput extends SDDataOutput {
    public String name;
    public String time;

    @Override
    public void populateData() {
        super.populateData();

        this.name = hashData.get("text");
        this.time = hashData.get("time");
    }
}
