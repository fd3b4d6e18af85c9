/*
 * Checks how ForegroundService turns GPS fixes into track points under each tracking_condition
 * setting. setUp inserts an open trip whose id goes to the service in its start intent. drive then
 * advances both the test's clock and the main looper by one minute and delivers a fix 0.01°
 * further north, so the stored points can be checked by count and running distance. The power case
 * also depends on sticky battery broadcasts and on a plug-in broadcast reaching the running
 * service.
 */
package obviren.carlog.service;

import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.location;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    private AppDatabase db;
    /**
     * Trip inserted in setUp and passed to the service; points() reads the points stored for it.
     */
    private long tripId;
    private long time;
    /**
     * Counts the fixes delivered; the next fix lies 0.01° times this count north of 52.52.
     */
    private int fixes;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        db = database();
        time = System.currentTimeMillis();
        tripId = db.getTripDao().insert(Trip2.withStartTime(time));
    }

    private void setCondition(String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("tracking_condition", value).commit();
    }

    private ForegroundService startService() {
        // Builds the service, creates it and delivers the start intent with flags 0 and start id
        // 1.
        return Robolectric.buildService(ForegroundService.class,
                new Intent(app(), ForegroundService.class).putExtra("ROOM_TRIP_ID", tripId))
                .create().startCommand(0, 1).get();
    }

    /**
     * A GPS fix 0.01 degrees (about 1112 m) further north than the last one, a minute later.
     */
    private void drive() {
        time += 60_000;
        // A minute of scheduled main-thread work runs before the fix, matching the minute added to
        // its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The post-increment makes the first fix 52.52 and the second 52.53.
        shadowOf(locationManager).simulateLocation(location(52.52 + 0.01 * fixes++, 13.405, time));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TrackPoint[] points() {
        return db.getTripPointDao().getAllByParent(tripId);
    }

    @Test
    public void alwaysTurnsFixesIntoPointsWithTheRunningDistance() {
        // Value "2" is the case the test name calls always.
        setCondition("2");
        ForegroundService service = startService();
        assertEquals("Driving", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentText());
        drive();
        drive();
        TrackPoint[] points = points();
        // Two fixes give two points: the first at distance 0, the second at about 1112 m.
        assertEquals(2, points.length);
        assertEquals(0f, points[0].distance, 0f);
        assertEquals(1112f, points[1].distance, 5f);
    }

    @Test
    public void neverRecordsNothing() {
        // Value "0" should store nothing, even with a fix delivered.
        setCondition("0");
        startService();
        drive();
        assertEquals(0, points().length);
    }

    @Test
    public void onPowerRecordsWhilePluggedAndFollowsTheSetting() {
        setCondition("1");
        // The sticky battery state says unplugged (EXTRA_PLUGGED 0), so under "1" the first fix is
        // dropped.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        startService();
        drive();
        assertEquals(0, points().length);

        // The sticky battery state changes to AC power, and ACTION_POWER_CONNECTED tells the
        // running service, so the next fix becomes a point.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        drive();
        assertEquals(1, points().length);

        // Switching to "0" while the service runs stops new points without a restart; the count
        // stays 1.
        setCondition("0");
        drive();
        assertEquals(1, points().length);
    }
}
