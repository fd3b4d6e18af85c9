/*
 * Fills the card shown while a trip is running. It shows the time elapsed since the trip started,
 * plus distance and speed from the latest track point.
 */
package app.timeline;

import android.view.View;
import android.widget.TextView;

import obviren.carlog.R;

import app.util.UnitFormatter;

class DrivingViewHolder extends BaseViewHolder {
    private final TextView durationView;
    private final TextView distanceView;
    private final TextView speedView;

    DrivingViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        durationView = v.findViewById(R.id.tvCurrentDuration);
        distanceView = v.findViewById(R.id.tvCurrentDistance);
        speedView = v.findViewById(R.id.tvCurrentSpeed);
    }

    @Override
    void bind() {
        super.bind();
        // drivingTrip is set whenever this card is listed, because the adapter adds InDriving only
        // for a non-null trip with end time 0.
        long duration = System.currentTimeMillis() - adapter.drivingTrip.startTime;
        String durationStr = UnitFormatter.formatDuration(adapter.context, (int)duration);

        // These stay null until a track point arrives, which leaves the distance and speed fields
        // blank.
        String distanceStr = null;
        String speedStr = null;

        if (adapter.lastTrackPoint != null) {
            distanceStr = UnitFormatter.formatDistance(adapter.context, adapter.lastTrackPoint.distance);
            speedStr = UnitFormatter.formatSpeed(adapter.context, adapter.lastTrackPoint.speed);
        }

        durationView.setText(durationStr);
        distanceView.setText(distanceStr);
        speedView.setText(speedStr);
    }
}
