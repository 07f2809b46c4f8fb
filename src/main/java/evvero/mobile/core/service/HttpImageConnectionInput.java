package evvero.mobile.core.service;

/**
 * Describes one image request. A width and height above 0 scale the decoded image down to fit in
 * that box; a screenSize other than 0 scales it to exactly width by height instead.
 * maxRedirections is how many HTTP redirects are followed (1 unless given).
 */
public abstract class HttpImageConnectionInput {
    public int width;
    public int height;
    public int maxRedirections = 1;
    public int screenSize;

    public HttpImageConnectionInput() {
    }

    public HttpImageConnectionInput(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public HttpImageConnectionInput(int width, int height, int maxRedirections) {
        this(width, height);
        this.maxRedirections = maxRedirections;
    }

    public HttpImageConnectionInput(int width, int height, int maxRedirections, int screenSize) {
        this(width, height, maxRedirections);
        this.screenSize = screenSize;
    }

    public abstract String getURL();
}
