/*
 * A Room database exposing five DAO getters. buildDatabase opens the file named "dbr", and the
 * backup and restore helpers pass that same name to DatabaseFiles, so the name has to stay
 * identical in all three places.
 */
package obviren.carlog.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.IOException;

public abstract class AppDatabase extends RoomDatabase {

    public static void backupDatabase(Context context) throws IOException {
        DatabaseFiles.backupDatabase(context, "dbr");
    }

    public static void restoreDatabase(Context context) throws IOException {
        DatabaseFiles.restoreDatabase(context, "dbr");
    }

    abstract public TripRepository getTripDao();

    abstract public RecordDao getTripPointDao();

    abstract public ClusterDao getClusterDao();

    abstract public CheckpointDao getClusterPointDao();

    abstract public SummaryDao getStatsDao();

    /**
     * Registering this lets Room move a file from version 170618 straight to 190803. migrate runs
     * no SQL, so the step succeeds only when the stored tables already match the layout that Room
     * validates afterwards.
     */
    private final static Migration MIGRATION_170618_190803 = new Migration(170618, 190803) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    static AppDatabase buildDatabase(Context context) {
        final RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "dbr");
        builder.addMigrations(MIGRATION_170618_190803);
        // This lets DAO calls run on the main thread; without it, Room throws when a query is made
        // there.
        builder.allowMainThreadQueries();
        return builder.build();
    }

}
