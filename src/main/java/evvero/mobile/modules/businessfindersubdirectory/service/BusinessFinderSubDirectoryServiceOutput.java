/*
 * Parses one sub-category record from hashData after the base class fills its own fields: the name
 * is kept as sent, and the category goes through tryParseInt, so a missing or non-numeric "cid"
 * gives 0.
 */
package evvero.mobile.modules.businessfindersubdirectory.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

/**
 * One sub-category of the business finder: its name ("nm") and business category ("cid").
 */
public class BusinessFinderSubDirectoryServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 8852137069731262710L;

    public String name;
    /**
     * A categoryID of 0 cannot be told apart from a missing or bad "cid".
     */
    public int categoryID;

    public BusinessFinderSubDirectoryServiceOutput() {
    }

    public BusinessFinderSubDirectoryServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();
        name = hashData.get("nm");
        categoryID = StringTools.tryParseInt(hashData.get("cid"), 0);
    }
}
