package evvero.mobile.modules.businesslisting.service;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

/**
 * One offer category: its parent category's name ("parent_cn") and how many offers it holds
 * ("total").
 */
public class OffersCategoryListServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 2871537301952291654L;

    public String parentCategoryName;
    public int total;

    @Override
    public void populateData() {
        super.populateData();
        parentCategoryName = hashData.get("parent_cn");
        total = StringTools.tryParseInt(hashData.get("total"), 0);
    }
}
