package evvero.mobile.modules.businessdetail.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

/**
 * One thing a business deals with: a category by its name ("cn") and id ("cat").
 */
public class DealingWithServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 5617021399410365121L;

    public String name;
    public int categoryID;

    public DealingWithServiceOutput() {
    }

    public DealingWithServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();
        name = hashData.get("cn");
        categoryID = StringTools.tryParseInt(hashData.get("cat"), 0);
    }
}
