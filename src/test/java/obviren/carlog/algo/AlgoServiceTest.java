/*
 * Runs AlgoService end to end on the test database. Each test seeds data, runs the service until
 * it stops itself, and reads the results back through the DAOs. One test covers importing trips
 * from the legacy SQLite file and shows that a second run imports nothing twice. The other covers
 * grouping parking spots into places, with their counts, positions and durations, and shows that a
 * name set on a place survives a later run.
 */
package obviren.carlog.algo;

import static obviren.carlog.app.AppTestSupport.addTrip;
import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Comparator;

import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip;
import obviren.carlog.db.Trip2;
import obviren.carlog.db.migration.LegacyDbHelper;

@RunWith(RobolectricTestRunner.class)
public class AlgoServiceTest {
    private static final long HOUR = 3_600_000L;
    /**
     * A fixed epoch-millisecond start, so every start and end time below is known in advance.
     */
    private static final long T = 1_500_000_000_000L;

    private final AppDatabase db = database();

    /**
     * As the system runs it: created, handed the intent, and left to finish on its own thread.
     */
    private void runAlgoService() {
        // startCommand(0, 1) passes no flags and start id 1.
        AlgoService service = Robolectric.buildService(AlgoService.class, new Intent(app(), AlgoService.class))
                .create().startCommand(0, 1).get();
        // Polling until stopSelf ensures the service's work is complete before any assertion reads
        // the database.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private static void addLegacyTrip(SQLiteDatabase legacy, long id, long start, double... distances) {
        ContentValues trip = new ContentValues();
        trip.put("_id", id);
        trip.put("st", start);
        // Every legacy trip lasts exactly one hour.
        trip.put("ft", start + HOUR);
        trip.put("da", "2017-07-14");
        for (String column : new String[]{"sla", "slo", "fla", "flo"}) {
            trip.put(column, 50.0);
        }
        legacy.insertOrThrow("t", null, trip);
        // Points are one minute apart and each lies 0.01 degrees further north, so point i has
        // latitude 50 + 0.01 × i.
        for (int i = 0; i < distances.length; ++i) {
            ContentValues point = new ContentValues();
            point.put("ti", id);
            point.put("t", start + i * 60_000L);
            point.put("la", 50.0 + i * 0.01);
            point.put("lo", 8.0);
            // m holds the legacy running distance, which the test expects in TrackPoint.distance
            // after import.
            point.put("m", distances[i]);
            legacy.insertOrThrow("p", null, point);
        }
    }

    private Trip[] places() {
        Trip[] places = db.getClusterDao().getAll();
        // Sorted by visit count so the assertions can index places regardless of storage order;
        // the counts in these tests are distinct.
        Arrays.sort(places, Comparator.comparing(place -> place.count));
        return places;
    }

    @Test
    public void importsLegacyTripsOnce() {
        LegacyDbHelper legacyDb = new LegacyDbHelper(app());
        addLegacyTrip(legacyDb.getWritableDatabase(), 7, T, 0, 1100, 2300);
        addLegacyTrip(legacyDb.getWritableDatabase(), 9, T + 2 * HOUR, 0, 900);

        runAlgoService();
        // getCurrent gives the newest finished trip: trip 9, which starts at T + 2 h and ends one
        // hour later.
        Trip2 newest = db.getTripDao().getCurrent();
        assertEquals(T + 2 * HOUR, (long) newest.startTime);
        assertEquals(T + 3 * HOUR, newest.getEndTime());
        TrackPoint[] points = db.getTripPointDao().getAllByParent(db.getTripDao().findByStartTime(T).rowId);
        assertEquals(3, points.length);
        // The third point of trip 7 keeps its distance of 2300 and its latitude 50 + 2 × 0.01 =
        // 50.02.
        assertEquals(2300f, points[2].distance, 0f);
        assertEquals(50.02, points[2].latitude, 1e-9);
        // The legacy file is emptied once its trips are imported.
        assertEquals(0, legacyDb.queryTrips().getCount());

        // A legacy file that still holds trips already imported adds none of them again.
        addLegacyTrip(legacyDb.getWritableDatabase(), 7, T, 0, 1100, 2300);
        runAlgoService();
        Cursor trips = db.query("SELECT COUNT(*) FROM t", null);
        trips.moveToFirst();
        // Still only the two trips from the first run.
        assertEquals(2, trips.getInt(0));
        trips.close();
        assertEquals(0, legacyDb.queryTrips().getCount());
    }

    @Test
    public void groupsParkingSpotsIntoPlacesAndKeepsTheirNames() {
        // Each trip lasts HOUR / 6, which is ten minutes, and the next trip starts one hour after
        // the previous one began.
        Trip2 first = addTrip(T, T + HOUR / 6, new double[]{52.52000, 13.40500, 0});
        Trip2 away = addTrip(T + HOUR, T + HOUR + HOUR / 6, new double[]{52.60000, 13.50000, 0});
        // Ends about 0.00003 degrees from where first ended, close enough to join its place; away
        // is far from both.
        Trip2 back = addTrip(T + 2 * HOUR, T + 2 * HOUR + HOUR / 6, new double[]{52.52003, 13.40503, 0});
        runAlgoService();

        Trip[] places = places();
        assertEquals(2, places.length);
        assertEquals(1, (int) places[0].count);
        assertEquals(52.6, places[0].latitude, 1e-9);
        assertEquals(2, (int) places[1].count);
        // The place centre is the mean of its two visits: (52.52000 + 52.52003) / 2 = 52.520015.
        assertEquals(52.520015, places[1].latitude, 1e-9);
        // The place's time is the end of the latest trip that parked there.
        assertEquals(back.getEndTime(), (long) places[1].time);
        // Parked from the end of one trip to the start of the next: 50 minutes each time.
        assertEquals(50 * 60_000L, (long) places[1].duration);
        for (Trip2 trip : new Trip2[]{first, away, back}) {
            // Every trip, including the one alone at its place, has a cluster point found by the
            // trip's row id.
            assertNotNull(db.getClusterPointDao().findById(trip.rowId));
        }

        places[1].name = "Home";
        db.getClusterDao().update(places[1]);
        addTrip(T + 3 * HOUR, T + 3 * HOUR + HOUR / 6, new double[]{52.52001, 13.40501, 0});
        runAlgoService();
        places = places();
        // After the service runs again, the renamed place still carries its name and the other
        // place still has none.
        assertArrayEquals(new Object[]{null, "Home"}, new Object[]{places[0].name, places[1].name});
        // The fourth trip ends near the same spot, raising the count from 2 to 3.
        assertEquals(3, (int) places[1].count);
    }
}
