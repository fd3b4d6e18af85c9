/*
 * Checks that the places list shows each stored place with its visit count and time, and that
 * renaming a place from its row's toolbar menu updates both the database and the list. Places are
 * written straight through the cluster DAO before the activity is built, and the tile server runs
 * for the whole test because the rows draw maps.
 */
package obviren.carlog.places;

import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.idleUntil;
import static obviren.carlog.app.AppTestSupport.screenText;
import static obviren.carlog.app.AppTestSupport.startTileServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import obviren.carlog.R;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.Trip;

import tiles.TileServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {
    /**
     * Builds a Trip record used as a place. Longitude and time are fixed, count is the number of
     * visits and duration is in milliseconds.
     */
    private static Trip place(String name, double latitude, int count, long duration) {
        Trip place = new Trip();
        place.name = name;
        place.latitude = latitude;
        place.longitude = 13.405;
        place.time = 1_500_000_000_000L;
        place.count = count;
        place.duration = duration;
        return place;
    }

    @Test
    public void listsPlacesAndRenamesOne() throws Exception {
        AppDatabase db = database();
        // The second place has no name. 125 minutes should read "2 h 5 min", 50 minutes "50 min",
        // and a count of 1 the singular "time".
        db.getClusterDao().insertAll(new Trip[]{place("Home", 52.52, 2, 50 * 60_000L), place(null, 52.6, 1, 125 * 60_000L)});
        try (TileServer tiles = startTileServer()) {
            PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            // The list fills from Room's threads, so the test waits for the second place's line
            // before reading the first.
            idleUntil(() -> screenText(screen).contains("1 time, 2 h 5 min"));
            String text = screenText(screen);
            assertTrue(text, text.contains("Home\n"));
            assertTrue(text, text.contains("2 times, 50 min"));

            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // Row 1 is expected to be the second place inserted; the later check on places[1]
            // relies on the same order.
            Toolbar toolbar = list.getChildAt(1).findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(R.id.menu_rename, 0);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(android.R.id.edit)).setText("Work");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main-thread work the OK click posted, so the new name is written before the
            // DAO is read.
            shadowOf(Looper.getMainLooper()).idle();

            Trip[] places = db.getClusterDao().getAll();
            assertEquals(2, places.length);
            assertEquals("Work", places[1].name);
            // The list is expected to refresh by itself from the database change.
            idleUntil(() -> screenText(screen).contains("Work\n"));
        }
    }
}
