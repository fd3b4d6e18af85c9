/*
 * Wraps LocationManager in a connect, start, stop, disconnect cycle. configure stores the interval
 * and provider that later calls use. connect fetches the system service and then calls the
 * onConnected hook, which a subclass can override to begin updates. Every location call checks
 * both that the manager is set and that fine location is granted, so calls before connect or
 * without permission do nothing.
 */
package common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import common.permissions.PermissionHelper;

/**
 * Location updates from the platform's LocationManager. configure picks the provider from a
 * priority: 105 (no power of its own) is the passive provider, any other GPS.
 */
public class LocationClient {
    private static final String TAG = "d";

    private final Context context;
    private final LocationListener listener;
    private LocationManager locationManager;
    /**
     * Stays GPS until configure chooses otherwise.
     */
    private String provider = LocationManager.GPS_PROVIDER;
    private long intervalMs;

    public LocationClient(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void configure(long intervalMs, int priority) {
        this.intervalMs = intervalMs;
        // This only affects the next startUpdates; updates already requested keep the provider
        // they were started with.
        provider = priority == 105 ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    public void connect() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        onConnected();
    }

    /**
     * Called once connect has the LocationManager.
     */
    public void onConnected() {
    }

    /**
     * Null before connect, without permission, or when the provider has no location yet.
     */
    public Location getLastLocation() {
        if (locationManager == null || !PermissionHelper.hasLocationPermission(context)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }

    public void startUpdates() {
        if (locationManager == null || !PermissionHelper.hasLocationPermission(context)) {
            return;
        }
        try {
            // A minimum distance of 0 means only the interval limits how often updates arrive.
            locationManager.requestLocationUpdates(provider, intervalMs, 0, listener);
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
    }

    public void stopUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    public void disconnect() {
        // Call stopUpdates before this. Afterwards stopUpdates finds no manager and removes
        // nothing.
        locationManager = null;
    }
}
