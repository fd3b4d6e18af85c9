/*
 * Reports whether the default Bluetooth adapter exists and is switched on, so callers need no null
 * check of their own.
 */
package app.common.bluetooth;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothState {
    /**
     * False on a device without Bluetooth, as when it is turned off.
     */
    public static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
