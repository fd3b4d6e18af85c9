/*
 * Drives BTConnectionReceiver with the system's ACL connect and disconnect broadcasts and checks
 * the database and services that result. Each broadcast first puts a new GPS fix into the shadow
 * LocationManager, so the receiver can record a point where the car is, then idles the main looper
 * so the receiver's work is done before the asserts. A connect from the linked device opens a
 * trip; a disconnect closes it, or deletes it when it lasted under thirty seconds.
 */
package obviren.carlog.receiver;

import static obviren.carlog.app.AppTestSupport.app;
import static obviren.carlog.app.AppTestSupport.database;
import static obviren.carlog.app.AppTestSupport.location;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obviren.carlog.algo.AlgoService;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;
import obviren.carlog.service.ForegroundService;

/**
 * The system's ACL broadcasts, through the manifest's BTConnectionReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {
    /**
     * Matches the linked_device value that setUp stores, so broadcasts from this address count as
     * the car.
     */
    private static final String CAR = "00:11:22:33:44:55";

    private AppDatabase db;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("linked_device", CAR).commit();
        db = database();
    }

    /**
     * The device's broadcast, with a fresh GPS fix at the given place ready for SingleLocationFinder.
     */
    private void broadcast(String action, String address, double latitude, double longitude) {
        // The last known fix is set before the broadcast, because the receiver looks up a location
        // while it handles it.
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                location(latitude, longitude, System.currentTimeMillis()));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsATripBetweenConnectAndDisconnect() {
        // A connect should leave an open trip (end time 0), start ForegroundService with the
        // trip's id under ROOM_TRIP_ID, and store a first point at distance 0.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR, 52.5200, 13.4050);
        Trip2 trip = db.getTripDao().getLatest();
        assertEquals(0, trip.getEndTime());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals((long) trip.rowId, service.getLongExtra("ROOM_TRIP_ID", -1));
        TrackPoint[] points = db.getTripPointDao().getAllByParent(trip.rowId);
        assertEquals(1, points.length);
        assertEquals(0f, points[0].distance, 0f);

        // Moving the start ten minutes back keeps the disconnect below from taking the
        // under-thirty-seconds path, which deletes the trip.
        trip.startTime -= 600_000; // the trip began ten minutes ago
        db.getTripDao().update(trip);
        // A disconnect should stamp the end time, add a second point and move the recording from
        // ForegroundService to AlgoService.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR, 52.5300, 13.4050);
        assertTrue(db.getTripDao().findById(trip.rowId).getEndTime() >= trip.startTime + 600_000);
        points = db.getTripPointDao().getAllByParent(trip.rowId);
        assertEquals(2, points.length);
        // The 0.01° step in latitude is about 0.01 × 111.2 km = 1112 m, with 5 m allowed either
        // way.
        assertEquals(1112f, points[1].distance, 5f);
        assertEquals(ForegroundService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(AlgoService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deletesATripUnderThirtySeconds() {
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR, 52.5200, 13.4050);
        long tripId = db.getTripDao().getLatest().rowId;
        // The disconnect comes seconds after the connect, so both the trip and its points should
        // be gone.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR, 52.5300, 13.4050);
        assertNull(db.getTripDao().findById(tripId));
        assertEquals(0, db.getTripPointDao().getAllByParent(tripId).length);
    }

    @Test
    public void ignoresOtherDevices() {
        // A device that differs from linked_device should create no trip and start no service.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, "66:77:88:99:AA:BB", 52.5200, 13.4050);
        assertNull(db.getTripDao().getLatest());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
