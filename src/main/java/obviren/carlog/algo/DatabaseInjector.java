/*
 * Assigns the given database straight to a TripDetector's field, replacing whatever the component
 * injected.
 */
package obviren.carlog.algo;

import obviren.carlog.db.AppDatabase;

public final class DatabaseInjector {
    public static void inject(TripDetector detector, AppDatabase appDatabase) {
        detector.appDatabase = appDatabase;
    }
}
