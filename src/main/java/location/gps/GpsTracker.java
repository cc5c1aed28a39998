/*
 * Caches the newest GPS Location and answers queries about it, with zero defaults while there is
 * none. The constructor seeds the cache from the last known location and registers for updates
 * every second with no minimum distance. Updates are delivered on the main looper, so
 * onLocationChanged replaces the cache on the main thread. clearLocation drops the cached location
 * until the next update, and stop must be called to unregister.
 */
package location.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Keeps the latest GPS fix from the LocationManager. It starts with the last known GPS location
 * and listens for new fixes until stop(). The caller checks the location permission first.
 */
public class GpsTracker implements LocationListener {
    private LocationManager locationManager;
    private Location location = null;

    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f,
                    this, Looper.getMainLooper());
        } catch (Exception ex) {
            // no permission or no GPS provider: no fix is ever reported
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    public boolean hasLocation() {
        return location != null;
    }

    /**
     * UTC time of the fix in milliseconds.
     */
    public long getLocationTime() {
        // A 0 here means there is no location, so call hasLocation first; latitude and longitude
        // 0,0 are also returned when there is none, and they are a real place too.
        return location == null ? 0L : location.getTime();
    }

    public double getLatitude() {
        return location == null ? 0d : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0d : location.getLongitude();
    }

    public void clearLocation() {
        location = null;
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
