/*
 * Image service whose URL constructor passes fixed values of 3 for maxRedirections and 1 for
 * screenSize.
 */
package evvero.mobile.service;

public class SDFacebookImageService extends SDHttpImageService {
    public SDFacebookImageService(SDHttpImageServiceInput input) {
        super(input);
    }

    public SDFacebookImageService(String mURL, int width, int height) {
        super(mURL, width, height, 3, 1);
    }
}
