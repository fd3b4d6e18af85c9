/*
 * Copies trips and their points from the legacy database into the Room database in one
 * transaction, then empties the legacy trips table. Trips whose start time already exists in the
 * new store are skipped, so a second run after a partial failure does not duplicate them.
 * appDatabase must be set before importTrips runs; the constructor requests it from the app
 * component.
 */
package obviren.carlog.db.migration;

import android.content.Context;
import android.database.Cursor;

import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.RecordDao;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;
import obviren.carlog.db.TripRepository;

public final class LegacyTripImporter {

    public AppDatabase appDatabase;

    public LegacyTripImporter() {
        CarLogApp.getComponent().injectLegacyTripImporter(this);
    }

    public final void importTrips(Context context) {
        final LegacyDbHelper legacyDb = new LegacyDbHelper(context);

        try (Cursor oldTrips = legacyDb.queryTrips()) {

            // With no usable legacy trips, both the transaction and the clearing are skipped.
            if (oldTrips.getCount() > 0) {
                // If anything in the lambda throws, the Room inserts are rolled back and
                // clearTrips is never reached, so the legacy data remains for a later attempt.
                appDatabase.runInTransaction(() -> {
                    TripRepository tripRepository = getAppDatabase().getTripDao();
                    RecordDao recordDao = getAppDatabase().getTripPointDao();
                    while (oldTrips.moveToNext()) {
                        Trip2 trip = new Trip2();
                        trip.startTime = oldTrips.getLong(1);
                        trip.setEndTime(oldTrips.getLong(5));

                        // skip trips that are already present
                        if (tripRepository.findByStartTime(trip.startTime) == null) {
                            // The new row id becomes the parent of every copied point; the legacy
                            // id at position 0 is used only to fetch them.
                            long id = tripRepository.insert(trip);
                            Cursor points = legacyDb.queryPoints(oldTrips.getLong(0));
                            while (points.moveToNext()) {
                                TrackPoint point = TrackPoint.fromLocation(id,
                                                                           LegacyDbHelper.toLocation(
                                                                                   points),
                                                                           points.getFloat(3));
                                recordDao.insert(point);
                            }
                            points.close();
                        }
                    }

                    oldTrips.close();
                    legacyDb.clearTrips();
                });
            }
        } finally {
            // Closes the legacy trips cursor and database even if the import throws.
            legacyDb.close();
        }
    }

    public final AppDatabase getAppDatabase() {
        return this.appDatabase;
    }
}
