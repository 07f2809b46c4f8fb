package evvero.mobile.gis.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import evvero.mobile.core.SDLogger;
import evvero.mobile.gis.GeoPoint;

/**
 * The device position from the platform LocationManager (GPS and network providers). While
 * enabled, every fix goes to all registered listeners, starting with the last known fix when
 * there is one. One instance serves the whole app; listeners may remove themselves while being
 * told.
 */
public class LocationService implements LocationListener {

    public interface PositionChangedListener {
        void onPositionChanged(LocationService locationService, GeoPoint position);
    }

    public static final List<PositionChangedListener> listeners = new CopyOnWriteArrayList<>();

    private static LocationService instance;

    private LocationManager locationManager;
    private boolean enabled;

    public static synchronized LocationService getInstance() {
        if (instance == null)
            instance = new LocationService();
        return instance;
    }

    public void initialize(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts listening to every enabled provider. Without the location permission nothing is
     * started; enable() is called again once it is granted.
     */
    public void enable() {
        if (enabled || locationManager == null)
            return;
        Location last = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.getAllProviders().contains(provider) || !locationManager.isProviderEnabled(provider))
                    continue;
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                enabled = true;
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime()))
                    last = known;
            }
        } catch (SecurityException e) {
            SDLogger.info("LocationService: no location permission");
            disable();
            return;
        }
        if (enabled && last != null)
            onLocationChanged(last);
    }

    public void disable() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        enabled = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        GeoPoint position = new GeoPoint(location.getLongitude(), location.getLatitude());
        for (PositionChangedListener listener : listeners)
            listener.onPositionChanged(this, position);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
