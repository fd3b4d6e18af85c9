/*
 * Sets up the action button inherited from ActionViewHolder once, in the constructor: its label,
 * and a click handler that sends the system's enable-Bluetooth request through the clicked view's
 * context.
 */
package app.timeline;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import obviren.carlog.R;

/**
 * Error card shown while Bluetooth is off. Its button asks the system to turn it on.
 */
public class BluetoothDisabledViewHolder extends ActionViewHolder {
    public BluetoothDisabledViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        actionButton.setText(R.string.bluetooth_is_disabled);
        actionButton.setOnClickListener(v1 -> v1.getContext().startActivity(
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
    }
}
