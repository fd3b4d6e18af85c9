/*
 * Checks the timeline's cards: a half item at the top, then for each finished trip, newest first,
 * the parking time that followed it and the trip itself. Trips are seeded with addTrip before the
 * activity is built, and the test waits until the RecyclerView has laid out all five cards.
 * Inserting a new, still open trip afterwards should shorten the newest parking while the screen
 * is open.
 */
package obviren.carlog.timeline;

import static obviren.carlog.app.AppTestSupport.addTrip;
import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.idleUntil;
import static obviren.carlog.app.AppTestSupport.screenText;
import static obviren.carlog.app.AppTestSupport.startTileServer;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obviren.carlog.R;
import obviren.carlog.db.Trip2;

import tiles.TileServer;

@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {
    private static final long HOUR = 3_600_000L;

    @Test
    public void showsParkingAndTripCardsOfFinishedTrips() throws Exception {
        // The first trip runs from 5 h ago to 4 h 30 min ago, the second from 3 h ago to 2 h 45
        // min ago.
        long start = System.currentTimeMillis() - 5 * HOUR;
        addTrip(start, start + HOUR / 2, new double[]{52.52, 13.405, 0}, new double[]{52.53, 13.405, 1112});
        addTrip(start + 2 * HOUR, start + 2 * HOUR + HOUR / 4, new double[]{52.53, 13.405, 0},
                new double[]{52.54, 13.405, 1112}, new double[]{52.55, 13.405, 12_400});
        try (TileServer tiles = startTileServer()) {
            TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            idleUntil(() -> list.getChildCount() == 5);
            // The half item, then per trip, newest first, its parking and the trip itself.
            String[] cards = new String[5];
            for (int i = 0; i < 5; ++i) {
                View card = list.getLayoutManager().findViewByPosition(i);
                // Without MULTILINE, ^ anchors only at the start of the text, so this drops just
                // the card's first line, whatever it holds.
                cards[i] = screenText(card).replaceAll("^.*\n", "");
            }
            assertEquals("", cards[0]);
            // The parking after the newest trip runs from its end to now: 5 h − 2 h 15 min = 2 h
            // 45 min.
            assertEquals("2 h 45 min\n", cards[1]);
            // The second trip lasts 15 minutes, and its last distance of 12400 m reads 12.4 km.
            assertEquals("15 min, 12.4 km\n", cards[2]);
            // Parking between the trips: from 30 min to 2 h after start, so 1 h 30 min. The first
            // trip's 1112 m reads 1.1 km.
            assertEquals("1 h 30 min\n", cards[3]);
            assertEquals("30 min, 1.1 km\n", cards[4]);

            // A new trip starts: the newest parking now ends where it begins.
            database().getTripDao().insert(Trip2.withStartTime(start + 4 * HOUR));
            // The new trip starts 4 h after start, so the newest parking now runs from 2 h 15 min
            // to 4 h: 1 h 45 min.
            idleUntil(() -> screenText(list.getLayoutManager().findViewByPosition(1)).endsWith("\n1 h 45 min\n"));
        }
    }
}
