package evvero.mobile.modules.businessfinder.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

/**
 * One directory entry: its id ("id", the menu id of its own entries), name ("nm"), business
 * category ("cid") and icon address ("biz_img").
 */
public class BusinessFinderYellowBarServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = -3390874418532007161L;

    public int id;
    public String name;
    public int categoryID;
    public String biz_img;

    public BusinessFinderYellowBarServiceOutput() {
    }

    public BusinessFinderYellowBarServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();
        id = StringTools.tryParseInt(hashData.get("id"), 0);
        name = hashData.get("nm");
        categoryID = StringTools.tryParseInt(hashData.get("cid"), 0);
        biz_img = hashData.get("biz_img");
    }
}
