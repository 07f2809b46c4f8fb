/*
 * A photo record from the image list whose URL can be turned into a server-resized variant.
 */
package evvero.mobile.modules.photopreview.service;

import java.util.HashMap;

import evvero.mobile.service.URLFactory;

/**
 * One photo of a business, which the server can resize.
 */
public class BusinessImageListServiceOutput extends ImageListServiceOutput {
    private static final long serialVersionUID = -6051402447436152094L;

    public BusinessImageListServiceOutput() {
    }

    public BusinessImageListServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    /**
     * Passes the stored imageURL and the wanted size to URLFactory, which builds the resize
     * address. The record's own imageURL stays unchanged.
     */
    public String generateImageURL(int preferredWidth, int preferredHeight) {
        return URLFactory.createURLResizeImage(imageURL, preferredWidth, preferredHeight);
    }
}
