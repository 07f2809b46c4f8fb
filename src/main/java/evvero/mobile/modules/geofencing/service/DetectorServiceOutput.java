/*
 * Copies one notification record from hashData into typed fields after the superclass populateData
 * runs. When tryParseInt cannot use the value, notif_type falls back to 0, and Detector treats 0
 * as no notification.
 */
package evvero.mobile.modules.geofencing.service;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

public class DetectorServiceOutput extends SDDataOutput{
    public int notif_type;
    public String notif_content_title;
    public String notif_content_text;
    public String notif_content_url;

    @Override
    public void populateData() {
        super.populateData();
        notif_type = StringTools.tryParseInt(hashData.get("notif_type"), 0);
        notif_content_title = hashData.get("notif_content_title");
        notif_content_text = hashData.get("notif_content_text");
        notif_content_url = hashData.get("notif_content_url");
    }
}
