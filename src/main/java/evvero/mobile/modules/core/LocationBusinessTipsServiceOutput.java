package evvero.mobile.modules.core;

import java.util.HashMap;

/**
 * A listed place or business with its offer thumbnail and latest tip. bookmark is set on the
 * device only (building directory caches) and is left alone by populateData.
 */
public class LocationBusinessTipsServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = -2047719335625387046L;

    public static final Creator<LocationBusinessTipsServiceOutput> CREATOR =
            new Creator<>(LocationBusinessTipsServiceOutput.class);

    public String offerThumbnailImage;
    public String tipsUserID;
    public String tipsText;
    public int bookmark;

    public LocationBusinessTipsServiceOutput() {
    }

    public LocationBusinessTipsServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();

        offerThumbnailImage = hashData.get("offer_thumbnail");
        tipsUserID = hashData.get("tips_uid");
        tipsText = hashData.get("tips_text");
    }
}
