/*
 * Lets HttpImageService be built straight from a URL string. The shorter constructors fill in
 * defaults and chain down to the five-argument one, which wraps the URL in an anonymous
 * SDHttpImageServiceInput whose getURL returns it.
 */
package evvero.mobile.service;

import evvero.mobile.core.service.HttpImageService;

public class SDHttpImageService extends HttpImageService {
    public SDHttpImageService(SDHttpImageServiceInput input) {
        super(input);
    }

    public SDHttpImageService(final String mURL) {
        // With only a URL, width, height and maxRedirections are all 0, and screenSize then
        // becomes 0 through the four-argument constructor.
        this(mURL, 0, 0, 0);
    }

    public SDHttpImageService(final String mURL, int width, int height) {
        // Here maxRedirections defaults to 1, unlike the 0 used by the URL-only form.
        this(mURL, width, height, 1, 0);
    }

    public SDHttpImageService(final String mURL, int width, int height, int maxRedirections) {
        this(mURL, width, height, maxRedirections, 0);
    }

    public SDHttpImageService(final String mURL, int width, int height, int maxRedirections, int screenSize) {
        super(new SDHttpImageServiceInput(width, height, maxRedirections, screenSize) {
            @Override
            public String getURL() {
                return mURL;
            }
        });
    }
}
