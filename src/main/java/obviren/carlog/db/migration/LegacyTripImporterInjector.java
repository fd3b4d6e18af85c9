/*
 * Static setter that stores the Room database on an importer's appDatabase field.
 */
package obviren.carlog.db.migration;

import obviren.carlog.db.AppDatabase;

public final class LegacyTripImporterInjector {

    public static final void injectAppDatabase(LegacyTripImporter importer, AppDatabase appDatabase) {
        importer.appDatabase = appDatabase;
    }

}
