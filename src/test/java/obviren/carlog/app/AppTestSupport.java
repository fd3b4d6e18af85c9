/*
 * Helpers the Robolectric tests share: they seed the app's Room database with finished trips and
 * their fixes, point the map code at a local TileServer, and pump the main looper while Room's
 * queries finish on other threads. A test usually calls startTileServer before building a screen
 * that draws maps, then seeds data with addTrip or the DAOs, then calls idleUntil with a check on
 * screenText to wait until the loaded screen shows the expected lines.
 */
package obviren.carlog.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import obviren.carlog.algo.TripDetector;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;

import app.maptiles.source.MapboxTileSource;
import tiles.TileServer;

/**
 * Shared steps of the tests: the app's database, the tile server stand-in, waiting for work on
 * Room's threads, and the texts a screen shows.
 */
public final class AppTestSupport {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The database the app's component hands out.
     */
    public static AppDatabase database() {
        return new TripDetector().getDatabase();
    }

    /**
     * Starts the tile server stand-in and points the app at it, with a new SdkManager.
     */
    public static TileServer startTileServer() throws IOException {
        TileServer server = new TileServer();
        // commit writes synchronously, so the URL is stored before this method returns and before
        // any screen that reads it is built.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(MapboxTileSource.KEY_TILE_SERVER, server.baseUrl()).commit();
        // Clearing the shared instance makes the next user build a new SdkManager, so cached state
        // from an earlier server is not reused.
        SdkManager.instance = null;
        return server;
    }

    /**
     * A finished trip with a point for each {latitude, longitude, distance}, one minute apart.
     */
    public static Trip2 addTrip(long start, long end, double[]... points) {
        AppDatabase db = database();
        Trip2 trip = Trip2.withStartTime(start);
        trip.setEndTime(end);
        // The generated row id has to be on the trip before the points are written, because each
        // TrackPoint is tied to its trip by that id.
        trip.rowId = db.getTripDao().insert(trip);
        for (int i = 0; i < points.length; ++i) {
            // Point i gets time start + i minutes; for example, the third point (i = 2) is stamped
            // start + 120000 ms.
            Location location = location(points[i][0], points[i][1], start + i * 60_000L);
            // The third value of each triple becomes the point's distance, narrowed to float.
            db.getTripPointDao().insert(TrackPoint.fromLocation(trip.rowId, location, (float) points[i][2]));
        }
        return trip;
    }

    /**
     * Only the wall-clock time comes from the argument; accuracy is always 5.
     */
    public static Location location(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAccuracy(5);
        // The elapsed-realtime stamp is always the current clock, whatever time was passed, so
        // code that judges a fix's age by elapsed realtime sees it as new.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Runs the main looper, frames included, until done holds; Room queries run on other threads.
     */
    public static void idleUntil(BooleanSupplier done) {
        // At most 500 rounds of 20 ms looper time plus a 10 ms real sleep, which lets Room's
        // threads run, so about 5 s of real time before giving up. A check that already holds
        // returns at once without idling the looper at all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The check runs once more after the loop, so a condition met in the last round still
        // passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The texts of the shown text views and buttons, one a line, in screen order.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels count too. Empty texts add no blank line. Views
        // are visited depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
