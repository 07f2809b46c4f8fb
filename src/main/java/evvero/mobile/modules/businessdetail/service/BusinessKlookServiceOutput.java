/*
 * Copies a Klook entry's business id and company name out of hashData after the base populateData
 * runs.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

public class BusinessKlookServiceOutput extends SDDataOutput {
    public int business_id;
    public String company_name;

    @Override
    public void populateData() {
        super.populateData();
        // A missing or unparsable business_id falls back to 0.
        business_id = StringTools.tryParseInt(hashData.get("business_id"), 0);
        company_name = hashData.get("company_name");
    }
}
