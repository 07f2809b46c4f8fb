package evvero.mobile.core;

import android.graphics.Point;

/**
 * A point with double precision coordinates.
 */
public class PointF64 {
    public double x;
    public double y;

    public PointF64() {
    }

    /**
     * Rounds both coordinates to the nearest integer pixel.
     */
    public Point toPoint() {
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
