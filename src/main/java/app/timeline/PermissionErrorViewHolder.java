/*
 * Error card whose button text says a permission is disabled; it adds no click handling of its
 * own.
 */
package app.timeline;

import android.view.View;

import obviren.carlog.R;

public class PermissionErrorViewHolder extends ActionViewHolder {
    public PermissionErrorViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        actionButton.setText(R.string.permission_is_disabled);
    }
}
