/*
 * Turns one chope entry's string map into typed fields, after the base populateData has run.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

public class BusinessChopeServiceOutput extends SDDataOutput {
    public int business_id;
    public int branch_id;
    public String restaurant_name;
    public String chope_link;

    @Override
    public void populateData() {
        super.populateData();
        // A missing or non-numeric id becomes 0 through tryParseInt's fallback. The name and link
        // are copied as raw strings with no default.
        business_id = StringTools.tryParseInt(hashData.get("business_id"), 0);
        branch_id = StringTools.tryParseInt(hashData.get("branch_id"), 0);
        restaurant_name = hashData.get("restaurant_name");
        chope_link = hashData.get("chope_link");
    }
}
