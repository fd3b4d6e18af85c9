/*
 * Fills the card that shows where the car was left, taken as the last track point of the last
 * finished trip. It shows when that trip ended and how far the user currently is from that point.
 * It also places a marker on a static map and shows a street address looked up in the background
 * by Geocoder. The button opens PlacesActivity.
 */
package app.timeline;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import obviren.carlog.R;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.places.PlacesActivity;
import obviren.carlog.view.ParkingMarkerLayer;
import obviren.carlog.view.StaticMapView;

import app.util.UnitFormatter;

import java.io.IOException;
import java.util.List;

class ParkingLocationViewHolder extends BaseViewHolder {
    private final static String logTag = "x";

    private final StaticMapView mapView;
    private final ParkingMarkerLayer mapLayer;
    private final TextView addressView;
    private final TextView timeView;
    private final TextView distanceView;

    ParkingLocationViewHolder(View v, TimelineAdapter adapter) {
        super(v, adapter);
        addressView = v.findViewById(R.id.tvAddress);
        timeView = v.findViewById(R.id.tv0);
        distanceView = v.findViewById(R.id.tv2);
        mapView = v.findViewById(R.id.mapView);
        mapLayer = new ParkingMarkerLayer(mapView);
        mapView.setMapLayer(mapLayer);
        v.findViewById(R.id.btnAction).setOnClickListener(v1 -> {
            Context context = v1.getContext();
            context.startActivity(new Intent(context, PlacesActivity.class));
        });
    }

    @Override
    void bind() {
        super.bind();
        Context context = itemView.getContext();
        String time = null;
        String distance = null;

        // Time is shown only for a trip with a nonzero end time.
        if (adapter.parkingLocation.getEndTime() != 0) {
            time = DateUtils.formatDateTime(context, adapter.parkingLocation.getEndTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
        }

        TrackPoint location = null;

        // The final point of the route is treated as the parked position.
        if (adapter.trackPoints != null && adapter.trackPoints.length > 0) {
            location = adapter.trackPoints[adapter.trackPoints.length - 1];
        }

        if (location != null) {
            // Distance needs both positions; without a current fix the distance field is cleared
            // but the map is still shown.
            if (adapter.currentLocation != null) {
                float[] results = new float[1];
                // distanceBetween writes the distance in meters into results[0], which is why a
                // one-element array is passed.
                Location.distanceBetween(adapter.currentLocation.getLatitude(), adapter.currentLocation.getLongitude(), location.latitude, location.longitude, results);
                distance = UnitFormatter.formatDistance(context, results[0]);
            }

            distanceView.setText(distance);

            mapView.setVisibility(View.VISIBLE);
            mapLayer.showLocation(location);
        } else {
            distanceView.setText(null);
            mapView.setVisibility(View.INVISIBLE);
        }

        timeView.setText(time);

        // Each bind starts its own lookup; when no point exists or the platform has no geocoder,
        // the address is cleared at once.
        if (location != null && Geocoder.isPresent()) {
            new AsyncTask<TrackPoint, Void, String>() {
                @Override
                protected String doInBackground(TrackPoint... params) {
                    try {
                        TrackPoint location = params[0];
                        Geocoder geocoder = new Geocoder(context);
                        List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);

                            String result = null;

                            // Joins up to the first two address lines, so lines A and B give "A,
                            // B"; an address with no lines yields null.
                            if (address.getMaxAddressLineIndex() >= 0) {
                                result = address.getAddressLine(0);
                                if (address.getMaxAddressLineIndex() >= 1) {
                                    result += ", " + address.getAddressLine(1);
                                }
                            }
                            return result;
                        }
                    } catch (IOException e) {
                        // A failed lookup is logged and returns null, which blanks the address.
                        Log.e(logTag, "Geocoder", e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    addressView.setText(s);
                }
            }.execute(location);
        } else {
            addressView.setText(null);
        }
    }
}
