/*
 * Turns a change in the linked device's connection into trip records. A connect inserts a trip
 * starting now, starts ForegroundService with its id, and stores one location fix as the first
 * point. A disconnect closes the latest open trip with a final point and its running distance,
 * stops the service and starts AlgoService. An open trip shorter than 30 seconds is deleted along
 * with its points instead.
 */
package obviren.carlog.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import obviren.carlog.algo.AlgoService;
import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.RecordDao;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;
import obviren.carlog.db.TripRepository;
import obviren.carlog.service.ForegroundService;

import app.location.SingleLocationFinder;

public class TripController {

    private static final String TAG = "b";
    AppDatabase appDatabase;

    TripController() {
        CarLogApp.getComponent().injectTripController(this);
    }

    void handleConnection(final Context context, final boolean connected) {
        long time = System.currentTimeMillis();
        final TripRepository tripRepository = appDatabase.getTripDao();
        final RecordDao recordDao = appDatabase.getTripPointDao();
        // Stays -1 when no trip is started or completed, which leads to the plain stopService
        // branch below.
        long roomTripId = -1;
        final Trip2 tripToComplete;
        if (connected) { // start recording
            tripToComplete = null;
            roomTripId = tripRepository.insert(Trip2.withStartTime(time));
        } else {
            tripToComplete = tripRepository.getLatest();
            // An end time of 0 marks a trip that is still open. A disconnect with no open trip
            // only stops the service.
            if (tripToComplete != null && tripToComplete.getEndTime() == 0) {
                // check trip duration
                if (time - tripToComplete.startTime > 30_000) {
                    roomTripId = tripToComplete.rowId;
                    tripToComplete.setEndTime(time);
                } else {
                    Log.w(TAG, "Trip is too short, delete it");
                    // The points are removed first, then the trip row.
                    recordDao.deleteAll(recordDao.getAllByParent(tripToComplete.rowId));
                    tripRepository.delete(tripToComplete);
                }
            }
        }

        if (roomTripId >= 0) {
            if (connected) {
                Intent svcForegroundIntent = new Intent(context, ForegroundService.class);
                svcForegroundIntent.putExtra("ROOM_TRIP_ID", roomTripId);
                // From Android O a background start needs startForegroundService, which obliges
                // the service to call startForeground; ForegroundService does this in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(svcForegroundIntent);
                } else {
                    context.startService(svcForegroundIntent);
                }
            }
            // Copied into a final so the asynchronous location callback can capture it.
            final long tripId = roomTripId;
            new SingleLocationFinder().findLocation(context, location -> {
                if (connected) {
                    // A short-trip disconnect may delete the trip before the fix arrives, in which
                    // case no point is stored.
                    if (tripRepository.findById(tripId) != null) {
                        if (location != null) {
                            recordDao.insert(TrackPoint.fromLocation(tripId, location, 0.0f));
                        }
                    }
                } else { // complete roomtrip
                    if (location != null) {
                        float distance = 0.0f;
                        TrackPoint lastPoint = recordDao.getById(tripId);
                        if (lastPoint != null) {
                            distance = lastPoint.distance;
                            float[] delta = new float[1];
                            // Adds the straight-line distance in meters from the stored point to
                            // the new fix onto the stored cumulative distance; for example, 1200 m
                            // stored plus a 350 m gap gives 1550 m.
                            Location.distanceBetween(lastPoint.latitude, lastPoint.longitude, location.getLatitude(), location.getLongitude(), delta);
                            distance += delta[0];
                        }
                        recordDao.insert(TrackPoint.fromLocation(tripId, location, distance));
                    }
                    // Runs even when there is no fix, so the trip still gets its end time.
                    tripRepository.update(tripToComplete);
                    context.stopService(new Intent(context, ForegroundService.class));
                    AlgoService.start(context);
                }
            });
        } else {
            context.stopService(new Intent(context, ForegroundService.class));
        }
    }
}
