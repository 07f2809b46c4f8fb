/*
 * Abstract connection input whose constructors pass width, height, maxRedirections and screenSize
 * unchanged to HttpImageConnectionInput. SDHttpImageService subclasses it anonymously to supply
 * its URL through getURL.
 */
package evvero.mobile.service;

import evvero.mobile.core.service.HttpImageConnectionInput;

public abstract class SDHttpImageServiceInput extends HttpImageConnectionInput {
    /**
     * The no-argument form sets none of these values and leaves them to the base class.
     */
    public SDHttpImageServiceInput() {
    }

    public SDHttpImageServiceInput(int width, int height) {
        super(width, height);
    }

    public SDHttpImageServiceInput(int width, int height, int maxRedirections) {
        super(width, height, maxRedirections);
    }

    public SDHttpImageServiceInput(int width, int height, int maxRedirections, int screenSize) {
        super(width, height, maxRedirections, screenSize);
    }
}
