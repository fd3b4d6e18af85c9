/*
 * Gets a single location for a caller and reports it through LocationCallback. It answers at once
 * from a recent GPS fix when one exists. Otherwise it asks for a one-shot update and reports
 * later. findLocation first checks permission, a fresh last-known GPS fix and whether GPS or
 * network is enabled, and may answer synchronously with a location or null. Otherwise it stores
 * the callback in a field, requests one update from each provider and arms a 30-second timer. The
 * listener and the timer share that field: whichever runs first delivers and sets it to null, so
 * the other does nothing.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import common.permissions.PermissionHelper;

public class SingleLocationFinder {
    private final static String logTag = "c";

    /**
     * Receives the result; the argument is null whenever no location could be obtained.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Set by findLocation and used afterwards by the listener and the timer.
     */
    private LocationManager locationManager;
    private LocationCallback callback;

    /**
     * Accepts only GPS fixes; updates from other providers are ignored, leaving the timer to
     * deliver in that case.
     */
    private LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                removeUpdates();
                if (callback != null) {
                    callback.onLocation(location);
                    callback = null;
                }
            }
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
    };

    /**
     * No looper is passed, so updates arrive on the calling thread's looper; findLocation must
     * therefore run on a thread with a Looper, which new Handler() below needs as well.
     */
    private void requestUpdates() {
        try {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleUpdateListener, null);
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, singleUpdateListener, null);
        } catch (SecurityException e) {
            Log.e(logTag, e.getMessage());
        }
    }

    private void removeUpdates() {
        try {
            locationManager.removeUpdates(singleUpdateListener);
        } catch (SecurityException e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public void findLocation(final Context context, final LocationCallback callback) {
        if (!PermissionHelper.hasLocationPermission(context)) {
            callback.onLocation(null);
            return;
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation != null) {
                long now = System.currentTimeMillis();
                long locationTime = lastKnownLocation.getTime();

                // A fix from 3 s ago is returned at once; one from 8 s ago falls through to a
                // fresh request.
                if (now - locationTime < 5000) {
                    callback.onLocation(lastKnownLocation);
                    return;
                }
            }
        } catch (SecurityException e) {
            Log.e(logTag, e.getMessage());
            callback.onLocation(null);
            return;
        }

        // With both providers off no update could arrive, so null is returned instead of waiting
        // 30 seconds for the timer.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            callback.onLocation(null);
            return;
        }

        this.callback = callback;
        requestUpdates();

        // Fall back to the passive provider if no GPS fix arrived in time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Permission is checked again because it may have been revoked during the wait.
                if (PermissionHelper.hasLocationPermission(context)) {
                    removeUpdates();
                }
                if (SingleLocationFinder.this.callback != null) {
                    // Reached only when no GPS fix was delivered; the passive provider's
                    // last-known location, possibly null, is reported instead.
                    Location location = null;
                    if (PermissionHelper.hasLocationPermission(context)) {
                        try {
                            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        } catch (SecurityException e) {
                            Log.e(logTag, e.getMessage());
                        }
                    }
                    SingleLocationFinder.this.callback.onLocation(location);
                    SingleLocationFinder.this.callback = null;
                }
            }
        }, 30 * 1000);
    }
}
