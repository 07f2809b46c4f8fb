package evvero.mobile.modules.photopreview.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;

/**
 * One photo: its address ("img") and the campaign/period it belongs to ("cp"). Photos whose cp
 * differs from the first one's are older (archived) ones.
 */
public class ImageListServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 1620932264960571850L;

    public String imageURL;
    public int cp;

    public ImageListServiceOutput() {
    }

    public ImageListServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();
        imageURL = hashData.get("img");
        cp = StringTools.tryParseInt(hashData.get("cp"), 0);
    }
}
