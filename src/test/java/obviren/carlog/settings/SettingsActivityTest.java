/*
 * Checks SettingsActivity's preferences: picking the linked car from the bonded devices, opening
 * the system Bluetooth settings, and backing up and restoring the trip database. Preferences are
 * tapped the way the list view would tap them, and any dialog they open is read with
 * ShadowAlertDialog after the main looper idles. Trip counts are read straight from the database
 * file, not through the app's DAOs.
 */
package obviren.carlog.settings;

import static obviren.carlog.app.AppTestSupport.addTrip;
import static obviren.carlog.app.AppTestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    /**
     * Gets the adapter's device for the address and gives it a name through its shadow, for the
     * picker's entries.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Taps the preference with this key, as in the list the screen shows.
     */
    private AlertDialog click(String key) {
        // Uses the preference's order as its list position, so this only finds the right row while
        // order and position agree.
        PreferenceScreen screen = activity.getPreferenceScreen();
        screen.onItemClick(activity.getListView(), null, screen.findPreference(key).getOrder(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Opens the preference's dialog, presses OK and runs the work that the press posts.
     */
    private void confirm(String key) {
        click(key).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int tripCount() {
        // Opens the file dbr read-only with its own connection and counts the rows of table t, so
        // the count shows what is on disk after a restore.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("dbr").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor trips = db.rawQuery("SELECT COUNT(*) FROM t", null)) {
            trips.moveToFirst();
            return trips.getInt(0);
        }
    }

    @Test
    public void linksABondedDevice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A LinkedHashSet keeps the insertion order, so the entries are expected as Car, then
        // Headset.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:55", "Car"));
        bonded.add(device("66:77:88:99:AA:BB", "Headset"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ListPreference devices = (ListPreference) activity.findPreference("linked_device");
        assertArrayEquals(new CharSequence[]{"Car", "Headset"}, devices.getEntries());
        click("linked_device");
        // The first item is Car, so its address should become the linked device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:55", SettingsPrefs.getLinkedDevice(app()));

        // The system_settings preference should open the Bluetooth page of the system settings.
        click("system_settings");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backsUpAndRestoresTheDatabase() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No points are passed, so this trip has none.
        addTrip(1_500_000_000_000L, 1_500_000_600_000L);

        // Nothing backed up yet: the failure is shown.
        confirm("restore");
        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
                .getText().toString();
        assertTrue(message, message.contains("dbr"));

        // The backup holds one trip. After a second trip is added, the restore should bring the
        // count back from 2 to 1.
        confirm("backup");
        addTrip(1_500_003_600_000L, 1_500_004_200_000L);
        assertEquals(2, tripCount());
        confirm("restore");
        assertEquals(1, tripCount());
    }
}
