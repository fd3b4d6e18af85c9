/*
 * Reacts to Bluetooth ACL connect and disconnect broadcasts, but only for the device saved as
 * linked in settings. It passes the connection state to a TripController that it creates on first
 * use.
 */
package obviren.carlog.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import obviren.carlog.settings.SettingsPrefs;

public class BTConnectionReceiver extends BroadcastReceiver {

    private TripController tripController;

    /**
     * Returns the broadcast device's address when it equals the linked address, and null
     * otherwise. A missing device and an unset linked device both give null.
     */
    private String matchesConnectedDevice(Context context, Intent intent) {
        String btAddress = SettingsPrefs.getLinkedDevice(context);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (null != device) {
            String address = device.getAddress();
            return address.equals(btAddress) ? address : null;
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (matchesConnectedDevice(context, intent) != null) {
            String action = intent.getAction();
            boolean connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
            boolean disconnected = BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action);
            // Any other action from the linked device is ignored.
            if (connected || disconnected) {
                if (tripController == null) {
                    tripController = new TripController();
                }
                tripController.handleConnection(context, connected);
            }
        }
    }
}
