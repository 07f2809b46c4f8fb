package evvero.mobile.core;

public class MathTools {

    /**
     * Straight-line distance between (x1, y1) and (x2, y2), e.g. between two screen pixels.
     */
    public static double computeDistance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
