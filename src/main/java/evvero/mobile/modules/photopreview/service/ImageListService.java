package evvero.mobile.modules.photopreview.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.SDOutput;

/**
 * Fetches a list of photos and parses each record into outputClass.
 */
public class ImageListService<T extends SDOutput> extends SDHttpService<T> {

    public ImageListService(SDHttpServiceInput serviceInput, Class<T> outputClass) {
        super(serviceInput, outputClass);
    }
}
