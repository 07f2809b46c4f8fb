/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: banner sizes in dp (-1 /
 * -2: full width / automatic height).
 */
package com.vpon.ads;

public final class VponAdSize {

    public static final VponAdSize BANNER = new VponAdSize(320, 50);
    public static final VponAdSize SMART_BANNER = new VponAdSize(-1, -2);
    public static final VponAdSize IAB_BANNER = new VponAdSize(468, 60);
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250);
    public static final VponAdSize IAB_LEADERBOARD = new VponAdSize(728, 90);

    private final int width;
    private final int height;

    private VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
