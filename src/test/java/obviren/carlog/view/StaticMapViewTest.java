/*
 * Checks that StaticMapView draws a parking map from downloaded tiles, then from the tile
 * manager's memory, and after a new manager from the SQLite cache alone. Laying out the view
 * starts the load; tileListener stays set while tiles are pending and is null once the map is
 * drawn. Each startTileServer call gives a server whose request count starts at 0 and a new
 * SdkManager, which is what the second block relies on to rule out the memory.
 */
package obviren.carlog.view;

import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.idleUntil;
import static obviren.carlog.app.AppTestSupport.startTileServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import obviren.carlog.db.TrackPoint;

import tiles.TileServer;

@RunWith(RobolectricTestRunner.class)
public class StaticMapViewTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A parking map of 400 x 300 px, as a card lays it out.
     */
    private StaticMapView parkingMap() {
        StaticMapView map = new StaticMapView(activity, null);
        ParkingMarkerLayer layer = new ParkingMarkerLayer(map);
        map.setMapLayer(layer);
        TrackPoint point = new TrackPoint();
        point.latitude = 52.52;
        point.longitude = 13.405;
        layer.showLocation(point);
        // The layout at 400 x 300 px is what starts the tile load.
        map.layout(0, 0, 400, 300);
        return map;
    }

    private static long cachedTiles() {
        // Opens the cache file a read-only and counts the rows of its table a.
        try (SQLiteDatabase cache = SQLiteDatabase.openDatabase(new File(app().getCacheDir(), "a").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(cache, "a");
        }
    }

    @Test
    public void drawsTilesFromTheServerThenFromTheCaches() throws Exception {
        int downloaded;
        try (TileServer server = startTileServer()) {
            StaticMapView map = parkingMap();
            assertNotNull(map.tileListener);
            idleUntil(() -> map.tileListener == null);
            assertTrue(map.getDrawable() instanceof BitmapDrawable);
            // Kept outside the try, so the second server's cache count can be compared with the
            // first server's downloads.
            downloaded = server.requests.get();
            assertTrue(downloaded >= 4);
            // Every downloaded tile should leave one row in the SQLite cache.
            assertEquals(downloaded, cachedTiles());

            // From memory: drawn whole at once.
            assertEquals(null, parkingMap().tileListener);

            map.performClick();
            Intent geo = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, geo.getAction());
            // Clicking the map should open a geo intent with the marker's coordinates, labelled
            // Parking.
            assertEquals("geo:0,0?q=52.52,13.405(Parking)", geo.getDataString());
        }
        // A new tile manager, as after a restart: from the SQLite cache, no request.
        try (TileServer server = startTileServer()) {
            StaticMapView map = parkingMap();
            idleUntil(() -> map.tileListener == null);
            // The new manager starts with an empty memory, so zero requests shows that the tiles
            // came from the SQLite cache.
            assertEquals(0, server.requests.get());
            assertEquals(downloaded, cachedTiles());
        }
    }
}
