package evvero.mobile.modules.favorite.service;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;

/**
 * One saved favorite. Besides the place keys it reads "favId", "favOrder" and, for businesses,
 * "ph" as the phone number; the saved name ("svName") comes with the place keys.
 */
public class FavoriteListServiceOutput extends LocationBusinessTipsServiceOutput {
    private static final long serialVersionUID = 7412503398315307262L;

    public static final Creator<FavoriteListServiceOutput> CREATOR =
            new Creator<>(FavoriteListServiceOutput.class);

    public long favID;
    public int favOrder;
    public String siteBannerURL;

    public FavoriteListServiceOutput() {
    }

    public FavoriteListServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();

        favID = StringTools.tryParseLong(hashData.get("favId"), 0L);
        favOrder = StringTools.tryParseInt(hashData.get("favOrder"), 0);
        siteBannerURL = hashData.get("site_banner_url");
        if (hashData.get("ph") != null)
            phoneNumber = hashData.get("ph");
    }
}
