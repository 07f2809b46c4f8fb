/*
 * Request for one gantry's rates. getURL adds the country code and api version from the superclass
 * to the gantry id and the optional zone.
 */
package evvero.mobile.modules.locationdetail.erp.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * The rates of one gantry ("12" of "ERP 12"), optionally of one zone.
 */
public class ERPDetailServiceInput extends SDHttpServiceInput {

    public String erpID;
    public String zone;

    public ERPDetailServiceInput(String erpID, String zone) {
        super();
        this.erpID = erpID;
        // The zone narrows the rates to one zone; the caller may leave it empty.
        this.zone = zone;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLERPDetail(countryCode, erpID, zone, apiVersion);
    }
}
