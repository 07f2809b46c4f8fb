package evvero.mobile.gis;

/**
 * A position in degrees (WGS 84).
 */
public class GeoPoint {
    public double longitude;
    public double latitude;

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Whether the pair is a real position. The services send 0 for an unknown coordinate, so
     * (0, 0) counts as unset.
     */
    public static boolean isValid(double longitude, double latitude) {
        if (Double.isNaN(longitude) || Double.isNaN(latitude))
            return false;
        if (longitude == 0 && latitude == 0)
            return false;
        return longitude >= -180 && longitude <= 180 && latitude >= -90 && latitude <= 90;
    }
}
