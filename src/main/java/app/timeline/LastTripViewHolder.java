/*
 * Fills the card for the last finished trip: its time span, duration, covered distance and its
 * route drawn on a static map. All values come from the adapter's parkingLocation and trackPoints,
 * and the button opens the timeline through TimelineLauncher.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import obviren.carlog.R;
import obviren.carlog.timeline.TimelineLauncher;
import obviren.carlog.view.RouteLayer;
import obviren.carlog.view.StaticMapView;

import app.util.UnitFormatter;

class LastTripViewHolder extends BaseViewHolder {
    private final TextView timeStartView;
    private final TextView durationView;
    private final TextView distanceView;
    private final StaticMapView mapView;
    private final RouteLayer mapLayer;

    LastTripViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        timeStartView = v.findViewById(R.id.tvTimeStart);
        durationView = v.findViewById(R.id.tvTimeDuration);
        distanceView = v.findViewById(R.id.tv2);
        mapView = v.findViewById(R.id.mapView);
        mapLayer = new RouteLayer(mapView);
        mapView.setMapLayer(mapLayer);
        v.findViewById(R.id.btnAction).setOnClickListener(v1 -> TimelineLauncher.start(v1.getContext()));
    }

    @Override
    void bind() {
        super.bind();
        Context context = itemView.getContext();
        String startTime = null;
        String duration = null;

        // An end time of 0 marks a trip still running; in that case time and duration stay blank.
        if (adapter.parkingLocation.getEndTime() != 0) {
            startTime = DateUtils.formatDateRange(context, adapter.parkingLocation.startTime,
                    adapter.parkingLocation.getEndTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
            duration = UnitFormatter.formatDuration(context,
                    (int) (adapter.parkingLocation.getEndTime() - adapter.parkingLocation.startTime));
        }

        String distance = null;

        if (adapter.trackPoints != null && adapter.trackPoints.length > 0) {
            // Each point carries the cumulative distance, so the last point holds the trip total.
            distance = UnitFormatter.formatDistance(context, adapter.trackPoints[adapter.trackPoints.length - 1].distance);
        }

        timeStartView.setText(startTime);
        durationView.setText(duration);
        distanceView.setText(distance);
        // Black text needs more than two points; with one or two points the distance is shown in
        // gray.
        distanceView.setTextColor(adapter.trackPoints != null && adapter.trackPoints.length > 2 ? Color.BLACK : Color.GRAY);

        if (adapter.trackPoints != null && adapter.trackPoints.length > 0) {
            mapView.setVisibility(View.VISIBLE);
            mapLayer.setRoute(adapter.trackPoints);
        } else {
            // INVISIBLE rather than GONE keeps the card's layout size when there is no route.
            mapView.setVisibility(View.INVISIBLE);
        }
    }
}
