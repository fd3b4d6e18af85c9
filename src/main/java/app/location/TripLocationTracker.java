/*
 * Records a trip's route while GPS tracking is on. Each fix becomes a TrackPoint stored through
 * recordDao, carrying the running distance. The constructor resumes that distance from the stored
 * point returned for the trip. startTracking and stopTracking register and remove the GPS
 * listener. A tracking flag guards both, so repeated calls do nothing.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.RecordDao;
import obviren.carlog.db.TrackPoint;

import common.permissions.PermissionHelper;

public class TripLocationTracker {
    private final static String logTag = "a";

    private final LocationManager locationManager;
    private final long tripId;
    /**
     * Running total in meters, the unit returned by Location.distanceTo.
     */
    private float distance;
    /**
     * Not restored from storage, so the first fix after construction adds no distance.
     */
    private Location lastLocation;
    private boolean tracking;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (lastLocation != null) {
                // Example: with distance 1200 and a new fix 150 m from the previous one, the point
                // is stored with 1350.
                distance += location.distanceTo(lastLocation);
            }
            TrackPoint trackPoint = TrackPoint.fromLocation(tripId, location, distance);
            recordDao.insert(trackPoint);
            lastLocation = location;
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
    AppDatabase database;
    private final RecordDao recordDao;

    public TripLocationTracker(Context context, long tripId) {
        // Must run before recordDao is assigned, since it fills the database field that the next
        // line reads.
        CarLogApp.getComponent().injectTripLocationTracker(this);
        recordDao = database.getTripPointDao();

        if (!PermissionHelper.hasLocationPermission(context)) {
            throw new IllegalStateException("Location permission is not granted");
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.tripId = tripId;
        TrackPoint lastTrackPoint = recordDao.getById(tripId);
        if (lastTrackPoint != null) {
            distance = lastTrackPoint.distance;
        }
    }

    public void startTracking() {
        try {
            if (!tracking) {
                // Asks for GPS updates no more often than every 10000 ms and only after 100 m of
                // movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 100, locationListener);
                tracking = true;
            }
        } catch (SecurityException e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public void stopTracking() {
        try {
            if (tracking) {
                locationManager.removeUpdates(locationListener);
                tracking = false;
            }
        } catch (SecurityException e) {
            Log.e(logTag, e.getMessage());
        }
    }
}
