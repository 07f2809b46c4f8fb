package evvero.mobile.modules.photopreview.service;

import evvero.mobile.service.SDHttpServiceInput;

/**
 * Base of the requests for a list of photos (of a place or of a business).
 */
public abstract class ImageListServiceInput extends SDHttpServiceInput {

    public ImageListServiceInput() {
        super();
    }

    public ImageListServiceInput(String countryCode) {
        super(countryCode);
    }
}
