/*
 * Sets up the inherited action button once, in the constructor: its label, and a click handler
 * that starts SettingsActivity. That handler builds an explicit intent from the clicked view's
 * context, so the holder keeps no Activity of its own.
 */
package app.timeline;

import android.content.Intent;
import android.view.View;

import obviren.carlog.R;
import obviren.carlog.settings.SettingsActivity;

/**
 * Error card shown while no car device is linked. Its button opens the settings to choose one.
 */
public class DeviceNotLinkedViewHolder extends ActionViewHolder {
    public DeviceNotLinkedViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        actionButton.setText(R.string.device_is_not_linked);
        actionButton.setOnClickListener(v1 -> v1.getContext().startActivity(
                new Intent(v1.getContext(), SettingsActivity.class)));
    }
}
