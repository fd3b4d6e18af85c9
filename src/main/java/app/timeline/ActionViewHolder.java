/*
 * Holds a timeline card with one button, kept package-visible so subclasses can set its label and
 * behavior.
 */
package app.timeline;

import android.view.View;
import android.widget.Button;

import obviren.carlog.R;

public class ActionViewHolder extends BaseViewHolder {
    Button actionButton;

    public ActionViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        this.actionButton = v.findViewById(R.id.btn);
    }
}
