/*
 * Reads the older trip database that the importer migrates from. It creates or upgrades a trips
 * table and a per-trip points table, and exposes the queries the import needs. queryTrips yields
 * trips with both endpoints located, queryPoints yields one trip's points in time order,
 * toLocation turns a points row into a Location, and clearTrips empties the trips table once they
 * are copied. Callers read columns by position rather than by name, so the projections and the
 * code that reads them must stay in step.
 */
package obviren.carlog.db.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

public class LegacyDbHelper extends SQLiteOpenHelper {

    /**
     * Opening a database stored at a lower version runs onUpgrade, while a fresh install runs
     * onCreate directly at this version.
     */
    private static final int DB_VERSION = 3;
    private static final String DB_NAME = "db";

    private static final String TABLE_TRIPS = "t";
    private static final String T_ID = "_id";
    private static final String T_START_TIME = "st";    // long
    private static final String T_START_LAT = "sla";    // double
    private static final String T_START_LONG = "slo";   // double
    private static final String T_START_ACCURACY = "sa";// double
    private static final String T_END_TIME = "ft";      // long
    private static final String T_END_LAT = "fla";      // double
    private static final String T_END_LONG = "flo";     // double
    private static final String T_END_ACCURACY = "fa";  // double
    private static final String T_DATE = "da";          // string
    private static final String T_DISTANCE = "di";      // double

    private static final String TABLE_POINTS = "p";
    private static final String P_ID = "_id";
    private static final String P_TRIP_ID = "ti";   // foreign key with T_ID
    private static final String P_TIME = "t";       // long in ms
    private static final String P_LAT = "la";
    private static final String P_LONG = "lo";
    private static final String P_ELEV = "b";
    private static final String P_SPEED = "s";
    private static final String P_DISTANCE = "m"; // total travelled distance

    public LegacyDbHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every location and end column may be null so an unfinished trip can be stored; only the
        // start time and date columns are required.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_TRIPS + " ("
                + T_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + T_START_TIME + " INTEGER NOT NULL, "
                + T_START_LAT + " REAL NULL, "
                + T_START_LONG + " REAL NULL, "
                + T_START_ACCURACY + " REAL NULL, "
                + T_END_TIME + " INTEGER NULL, "
                + T_END_LAT + " REAL NULL, "
                + T_END_LONG + " REAL NULL, "
                + T_END_ACCURACY + " REAL NULL, "
                + T_DATE + " TEXT NOT NULL, "
                + T_DISTANCE + " REAL NULL)";
        sqLiteDatabase.execSQL(create);

        // Points refer to a trip only through the trip id column, with no foreign key constraint,
        // so deleting trips does not remove their points.
        create = "CREATE TABLE IF NOT EXISTS " + TABLE_POINTS + " ("
                + P_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + P_TRIP_ID + " INTEGER NOT NULL, "
                + P_TIME + " INTEGER NOT NULL, "
                + P_LAT + " REAL NOT NULL, "
                + P_LONG + " REAL NOT NULL, "
                + P_ELEV + " REAL NULL, "
                + P_SPEED + " REAL NULL, "
                + P_DISTANCE + " REAL NULL)";
        sqLiteDatabase.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases older than version 2 lack the distance column and the points table. The create
        // uses IF NOT EXISTS like onCreate, so it does not fail if the table is already there.
        if (oldVersion < 2) {
            String alter = "ALTER TABLE " + TABLE_TRIPS + " ADD COLUMN " + T_DISTANCE + " REAL NULL";
            sqLiteDatabase.execSQL(alter);

            String create = "CREATE TABLE IF NOT EXISTS " + TABLE_POINTS + " ("
                    + P_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + P_TRIP_ID + " INTEGER NOT NULL, "
                    + P_TIME + " INTEGER NOT NULL, "
                    + P_LAT + " REAL NOT NULL, "
                    + P_LONG + " REAL NOT NULL, "
                    + P_ELEV + " REAL NULL, "
                    + P_SPEED + " REAL NULL, "
                    + P_DISTANCE + " REAL NULL)";
            sqLiteDatabase.execSQL(create);
        }
    }

    /**
     * Expects the queryPoints projection: column 0 is the time, 1 the latitude and 2 the
     * longitude. The provider stays null, and no speed, altitude or accuracy is set.
     */
    static public Location toLocation(Cursor pointCursor) {
        Location location = new Location((String) null);
        location.setTime(pointCursor.getLong(0));
        location.setLatitude(pointCursor.getDouble(1));
        location.setLongitude(pointCursor.getDouble(2));
        return location;
    }

    public Cursor queryTrips() {
        SQLiteDatabase db = getReadableDatabase();
        // Skips trips missing any start or end coordinate and orders the rest by end time. The
        // importer reads position 0 as the id, 1 as the start time and 5 as the end time of this
        // projection.
        return db.query(TABLE_TRIPS, new String[]{T_ID, T_START_TIME, T_START_LAT, T_START_LONG, T_START_ACCURACY, T_END_TIME, T_END_LAT, T_END_LONG, T_END_ACCURACY, T_DISTANCE}, T_START_LAT + " IS NOT NULL AND " + T_START_LONG + " IS NOT NULL AND " + T_END_LAT + " IS NOT NULL AND " + T_END_LONG + " IS NOT NULL", null, null, null, T_END_TIME);
    }

    public void clearTrips() {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every trip row but leaves the points table untouched.
        db.delete(TABLE_TRIPS, null, null);
    }

    public Cursor queryPoints(long tripId) {
        SQLiteDatabase db = getReadableDatabase();
        // The trip id is bound as a query argument. Rows come back oldest first, with the
        // cumulative distance at position 3.
        return db.query(TABLE_POINTS, new String[]{P_TIME, P_LAT, P_LONG, P_DISTANCE}, P_TRIP_ID + " = ?", new String[]{Long.toString(tripId)}, null, null, P_TIME);
    }

}
