/*
 * Assigns TripLocationTracker's package-private database field from outside the class; the
 * tracker's constructor needs it before reading it.
 */
package app.location;

import obviren.carlog.db.AppDatabase;

public final class TripLocationTrackerInjector {
    public static void setDatabase(TripLocationTracker tripLocationTracker,
                                   AppDatabase database) {
        tripLocationTracker.database = database;
    }
}
