/*
 * Shows the settings screen and ties it to the Bluetooth adapter state, closing the screen when
 * Bluetooth is off at creation, on resume, or after a state-change broadcast. The linked-device
 * list is filled from the adapter's bonded devices, with addresses as stored values and names as
 * labels. It is refilled on each state-change broadcast that finds Bluetooth still on. The
 * receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * screen is in front. Other preferences open the system Bluetooth settings, or back up or restore
 * the database after a confirming dialog, showing any exception message in a second dialog.
 */
package obviren.carlog.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import obviren.carlog.R;
import obviren.carlog.db.AppDatabase;

import app.common.bluetooth.BluetoothState;

import java.util.Set;

public class SettingsActivity extends PreferenceActivity {
    private ListPreference devicePreference;
    /**
     * Non-null only between an onResume that found Bluetooth on and the next onPause, which uses
     * null to know there is nothing to unregister.
     */
    private BroadcastReceiver stateReceiver;

    /**
     * Fills both arrays in one pass over the bonded set, so index i of the values and of the
     * labels always describe the same device; with no bonded devices the list offers no choices.
     */
    private void populateDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        String[] deviceAddresses = new String[devices.size()];
        String[] deviceNames = new String[devices.size()];
        int index = 0;
        for(BluetoothDevice device : devices) {
            deviceAddresses[index] = device.getAddress();
            deviceNames[index] = device.getName();
            index++;
        }
        // The stored value is the address, so SettingsPrefs.getLinkedDevice returns an address
        // rather than a name.
        devicePreference.setEntryValues(deviceAddresses);
        devicePreference.setEntries(deviceNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        devicePreference = (ListPreference) findPreference(SettingsPrefs.getLinkedDeviceKey(this));
        if (BluetoothState.isEnabled()) {
            populateDevices();
        } else {
            // finish only schedules closing; the rest of onCreate still runs and attaches the
            // click listeners.
            finish();
        }
        findPreference(getString(R.string.key_system_settings)).setOnPreferenceClickListener((preference) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        });
        // The backup runs only when OK is pressed; dismissing the dialog does nothing, and a
        // failure is reported only by its exception message.
        findPreference(getString(R.string.key_backup)).setOnPreferenceClickListener((preference) -> {
            (new AlertDialog.Builder(this))
                .setMessage("File will be replaced")
                .setPositiveButton(android.R.string.ok, (DialogInterface di, int i) -> {
                    try {
                        AppDatabase.backupDatabase(getApplicationContext());
                    } catch (Exception e) {
                        (new AlertDialog.Builder(this))
                            .setMessage(e.getMessage())
                            .show();
                    }
                })
            .show();
            return true;
        });
        findPreference(getString(R.string.key_restore)).setOnPreferenceClickListener((preference) -> {
            (new AlertDialog.Builder(this))
            .setMessage("All data will be replaced")
            .setPositiveButton(android.R.string.ok, (DialogInterface di, int i) -> {
                try {
                    AppDatabase.restoreDatabase(getApplicationContext());
                } catch (Exception e) {
                    (new AlertDialog.Builder(this))
                    .setMessage(e.getMessage())
                    .show();
                }
            })
            .show();
            return true;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws, and onResume registers none
        // when Bluetooth is off.
        if(stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth may have been switched off while the screen was paused, so the state is
        // checked again before listening.
        if(BluetoothState.isEnabled()) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        if(BluetoothState.isEnabled()) {
                            // Any state change that leaves Bluetooth enabled rebuilds the list
                            // from the current bonded set.
                            populateDevices();
                        } else {
                            finish();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(stateReceiver, filter);
        } else {
            finish();
        }
    }
}
