/*
 * Reads a category id, a category name and a business total from the parsed response map.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDDataOutput;

public class BusinessInCategoryServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 4958620910645762634L;

    public String categoryID;
    public String categoryName;
    public int totalBusiness;

    @Override
    public void populateData() {
        super.populateData();

        categoryID = hashData.get("cat");
        categoryName = hashData.get("cn");
        // A missing or non-numeric "tbiz" value throws from parseInt, and the catch sets the total
        // to 0.
        try {
            totalBusiness = Integer.parseInt(hashData.get("tbiz"));
        } catch (Exception ex) {
            totalBusiness = 0;
        }
    }
}
