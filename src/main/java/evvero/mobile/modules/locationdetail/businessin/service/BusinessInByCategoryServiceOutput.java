package evvero.mobile.modules.locationdetail.businessin.service;

import android.content.Context;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;
import evvero.mobile.service.SDOutput;
import evvero.mobile.service.URLFactory;

/**
 * A business of one category in a building. Its image follows the rules of
 * BusinessInServiceOutput; it is a type of its own because the cells treat the two lists apart.
 */
public class BusinessInByCategoryServiceOutput extends LocationBusinessTipsServiceOutput {

    private static final long serialVersionUID = -2750311947210873316L;

    public static final SDOutput.Creator<BusinessInByCategoryServiceOutput> CREATOR = new SDOutput.Creator<>(BusinessInByCategoryServiceOutput.class);

    public BusinessInByCategoryServiceOutput() {
    }

    public BusinessInByCategoryServiceOutput(HashMap<String, String> data) {
        super(data);
    }

    /**
     * Offer thumbnail, then site banner, then imageURL; null when none apply.
     */
    @Override
    public String generateImageURL(Context mContext, int preferredWidth, int preferredHeight) {
        if (offer != null && offerThumbnailImage != null)
            return URLFactory.createURLResizeImage(offerThumbnailImage, 384, 384, 1, 40);
        if (siteBanner != null && siteBanner.length() > 2)
            return URLFactory.createURLSiteBanner(countryCode, siteBanner, preferredWidth, preferredHeight);
        if (imageURL != null)
            return URLFactory.createURLResizeImage(imageURL, preferredWidth, preferredHeight);
        return null;
    }
}
