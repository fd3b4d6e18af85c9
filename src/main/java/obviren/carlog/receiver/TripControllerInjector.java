/*
 * Static setter that stores the Room database on a TripController.
 */
package obviren.carlog.receiver;

import obviren.carlog.db.AppDatabase;

public final class TripControllerInjector {

    public static final void injectAppDatabase(TripController controller, AppDatabase appDatabase) {
        controller.appDatabase = appDatabase;
    }

}
