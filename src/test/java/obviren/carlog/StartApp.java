/*
 * Makes no assertions and passes unless launching throws; its result is the printed screen text.
 * The tile server is opened in try-with-resources, so it closes after printing, even on failure.
 */
package obviren.carlog;

import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.screenText;
import static obviren.carlog.app.AppTestSupport.startTileServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import tiles.TileServer;

/**
 * The README's start command, not a test (the test run leaves it out): launches the manifest's
 * launcher activity as a user would, with the tile server stand-in serving, runs the main looper
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (TileServer tiles = startTileServer()) {
            Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            // The activity class is loaded by name from the launch intent, so a change of launcher
            // activity in the manifest needs no edit here. setup then drives it through create,
            // start, resume and visible.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Advances the paused main looper by one second of simulated time, running posted and
            // delayed tasks that fall due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("--- " + launch.getComponent().getShortClassName() + " shows:\n"
                    + screenText(activity.getWindow().getDecorView()) + "---");
        }
    }
}
