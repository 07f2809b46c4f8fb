/*
 * Business list item that reuses the fields of LocationBusinessTipsServiceOutput and picks which
 * image URL a list cell should load.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import android.content.Context;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;
import evvero.mobile.service.SDOutput;
import evvero.mobile.service.URLFactory;

public class BusinessInServiceOutput extends LocationBusinessTipsServiceOutput {

    private static final long serialVersionUID = 6957971963681862185L;

    /**
     * The CREATOR object is built from this class so that instances can be recreated through
     * SDOutput.Creator.
     */
    public static final SDOutput.Creator<BusinessInServiceOutput> CREATOR = new SDOutput.Creator<>(BusinessInServiceOutput.class);

    public BusinessInServiceOutput() {
    }

    public BusinessInServiceOutput(HashMap<String, String> data) {
        super(data);
    }

    @Override
    public String generateImageURL(Context mContext, int preferredWidth, int preferredHeight) {
        String imgURL = null;

        // Checks sources in a fixed order and returns null if none apply. An offer with a
        // thumbnail always gets a 384 by 384 image and ignores the preferred size. Next comes a
        // site banner longer than two characters, and last a resized imageURL.
        if (this.offer != null && offerThumbnailImage != null) {
            imgURL = URLFactory.createURLResizeImage(offerThumbnailImage, 384, 384, 1, 40);
        } else if (this.siteBanner !=null && this.siteBanner.length() > 2) {
            imgURL = URLFactory.createURLSiteBanner(countryCode, siteBanner, preferredWidth, preferredHeight);
        } else if (imageURL != null) {
            imgURL = URLFactory.createURLResizeImage(imageURL, preferredWidth, preferredHeight);
        }
        return imgURL;
    }
}
