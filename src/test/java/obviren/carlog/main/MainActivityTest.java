/*
 * Checks which cards the main screen shows for each Bluetooth and data state, and where their
 * buttons and the menu lead. Each test builds MainActivity with Robolectric after seeding shared
 * preferences and the database, then reads the visible texts through screenText. Some tests read
 * the screen right after setup; others first wait with idleUntil until a value loaded on Room's
 * threads appears.
 */
package obviren.carlog.main;

import static obviren.carlog.app.AppTestSupport.addTrip;
import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.idleUntil;
import static obviren.carlog.app.AppTestSupport.location;
import static obviren.carlog.app.AppTestSupport.screenText;
import static obviren.carlog.app.AppTestSupport.startTileServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obviren.carlog.R;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;
import obviren.carlog.places.PlacesActivity;
import obviren.carlog.settings.SettingsActivity;
import obviren.carlog.timeline.TimelineActivity;

import tiles.TileServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TileServer tileServer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test gets its own tile server and the two location permissions; tearDown closes
        // the server after each test.
        tileServer = startTileServer();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void tearDown() {
        tileServer.close();
    }

    /**
     * Builds a new activity on each call, so a state changed between calls is seen. The text is
     * read right after setup, because idleUntil with a check that is always true returns at once.
     */
    private String startAndRead() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> true);
        return screenText(activity.getWindow().getDecorView());
    }

    @Test
    public void showsTheCardOfEachState() {
        // With the adapter off, the Bluetooth card is expected and the empty-trips card is not.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        String text = startAndRead();
        assertTrue(text, text.contains("Bluetooth is off: turn it on"));
        assertFalse(text, text.contains("No trips yet"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        text = startAndRead();
        assertTrue(text, text.contains("No car device linked: choose one"));
        assertFalse(text, text.contains("Bluetooth is off"));

        // An address stored under linked_device is what moves the screen from the no-device card
        // to the empty-trips card.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("linked_device", "00:11:22:33:44:55").commit();
        text = startAndRead();
        assertTrue(text, text.contains("No trips yet"));
        assertFalse(text, text.contains("No car device linked"));

        // Clicks the first options menu item. getNextStartedActivity takes the intent that click
        // started off the shadow's queue.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheTripBeingDriven() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppDatabase db = database();
        // A trip that starts 20 minutes ago and has no end time is inserted. Its one fix reports
        // 12.5 m/s, which is 12.5 × 3.6 = 45 km/h, and 4200 m of distance, shown as 4.2 km.
        long tripId = db.getTripDao().insert(Trip2.withStartTime(System.currentTimeMillis() - 20 * 60_000L));
        Location fix = location(52.53, 13.405, System.currentTimeMillis());
        fix.setSpeed(12.5f);
        db.getTripPointDao().insert(TrackPoint.fromLocation(tripId, fix, 4200));

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The speed arrives after a query on Room's threads, so the test waits for it. The
        // assertion then expects duration, distance and speed on consecutive lines.
        idleUntil(() -> screenText(activity.getWindow().getDecorView()).contains("45 km/h"));
        String text = screenText(activity.getWindow().getDecorView());
        assertTrue(text, text.contains("20 min\n4.2 km\n45 km/h"));
    }

    @Test
    public void showsTheParkingPlaceAndTheLastTrip() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("linked_device", "00:11:22:33:44:55").commit();
        long start = System.currentTimeMillis() - 3_600_000L;
        // The trip lasts 25 minutes, and the last point's distance of 3400 m is shown as "3.4 km";
        // the test waits for that text below.
        addTrip(start, start + 25 * 60_000L,
                new double[]{52.5200, 13.4050, 0}, new double[]{52.5300, 13.4200, 1500},
                new double[]{52.5400, 13.4400, 3400});

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> screenText(activity.getWindow().getDecorView()).contains("3.4 km"));
        String text = screenText(activity.getWindow().getDecorView());
        assertTrue(text, text.contains("Places"));
        assertTrue(text, text.contains("25 min"));
        assertTrue(text, text.contains("Trips"));
        assertFalse(text, text.contains("No trips yet"));

        // The parking card's button opens the places, the last trip's the trips.
        RecyclerView cards = activity.findViewById(R.id.recyclerView);
        // Walks the cards the RecyclerView has laid out, in child order. A card without btnAction
        // is skipped, so the expected list holds only the parking card, then the last-trip card.
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); ++i) {
            View button = cards.getChildAt(i).findViewById(R.id.btnAction);
            if (button != null) {
                button.performClick();
                // Each click must start one activity; popping its intent at once keeps the next
                // click's intent next in the queue.
                opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(Arrays.asList(PlacesActivity.class.getName(), TimelineActivity.class.getName()), opened);
    }
}
