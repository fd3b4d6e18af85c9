/*
 * Shows the home timeline and keeps its adapter's state current from several sources. Two database
 * streams give the last finished trip, stored as parkingLocation, and the latest trip, stored as
 * drivingTrip; each opens a nested stream of that trip's track points. A Bluetooth state receiver
 * and a LocationClient for the user's position also feed the adapter. Every change writes adapter
 * fields, then rebuilds the card list and notifies the view, all on the main thread. Streams live
 * from onCreateView to onDestroyView, location updates from onStart to onStop, and the receiver
 * from onResume to onPause.
 */
package app.timeline;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obviren.carlog.R;
import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.Trip2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.location.LocationClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class TimelineFragment extends Fragment {
    private RecyclerView recyclerView;
    private LocationClient locationTracker;
    AppDatabase database;
    /**
     * Owns the two trip streams and whichever point streams are active; disposing it in
     * onDestroyView stops them all.
     */
    private CompositeDisposable subscriptions;
    /**
     * Kept so the point stream of a previous trip can be taken out of subscriptions when a new
     * trip arrives.
     */
    private Disposable parkingSubscription;
    private Disposable lastTripSubscription;

    /**
     * The Bluetooth cards depend on BluetoothState, so any state change rebuilds the list.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TimelineAdapter adapter = adapter();
            adapter.rebuildItems();
            adapter.notifyDataSetChanged();
        }
    };

    private TimelineAdapter adapter() {
        return (TimelineAdapter) recyclerView.getAdapter();
    }

    private void updateParkingLocation(Trip2 trip) {
        TimelineAdapter adapter = adapter();
        adapter.parkingLocation = trip;

        if (parkingSubscription != null) {
            // CompositeDisposable.remove also disposes the old stream, so points of a replaced
            // trip stop arriving.
            subscriptions.remove(parkingSubscription);
        }

        if (adapter.parkingLocation != null) {
            // Points of the parking trip. Each emission replaces adapter.trackPoints, whose last
            // element the location and last-trip cards read.
            parkingSubscription = database.getTripPointDao().observeAllByParent(adapter.parkingLocation.rowId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(points -> {
                        adapter.trackPoints = points;
                        adapter.rebuildItems();
                        adapter.notifyDataSetChanged();
                    });
            subscriptions.add(parkingSubscription);
        } else {
            adapter.trackPoints = null;
        }

        // Rebuilt right away so the parking cards show before the first point list arrives.
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    private void updateLastTrip(Trip2 trip) {
        TimelineAdapter adapter = adapter();
        // trip must not be null, since getEndTime is called on it below.
        adapter.drivingTrip = trip;

        if (lastTripSubscription != null) {
            subscriptions.remove(lastTripSubscription);
        }

        // Only a running trip is followed point by point. A finished one shows no driving card, so
        // lastTrackPoint is cleared.
        if (trip.getEndTime() == 0) {
            lastTripSubscription = database.getTripPointDao().observeByParent(trip.rowId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lastTrackPoint -> {
                        adapter.lastTrackPoint = lastTrackPoint;
                        adapter.rebuildItems();
                        adapter.notifyDataSetChanged();
                    });
            subscriptions.add(lastTripSubscription);
        } else {
            // Clearing it means the next call has no stream to remove.
            lastTripSubscription = null;
            adapter.lastTrackPoint = null;
        }

        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection comes first because database is used when the subscriptions are built below.
        CarLogApp.getComponent().injectTimelineFragment(this);
        View v = inflater.inflate(R.layout.recyclerview, container, false);

        // The application context outlives the activity, so the adapter holding it does not retain
        // the activity.
        Context context = getActivity().getApplicationContext();
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TimelineAdapter(context));

        // A new position changes only the distance text, not which cards exist, so no rebuild is
        // needed.
        locationTracker = new LocationClient(context, location -> {
            adapter().currentLocation = location;
            adapter().notifyDataSetChanged();
        }) {
            @Override
            public void onConnected() {
                super.onConnected();
                // Seeds the distance with the last known position as soon as the client connects,
                // before any update arrives.
                Location location = locationTracker.getLastLocation();
                if (location != null) {
                    adapter().currentLocation = location;
                    adapter().notifyDataSetChanged();
                }
            }
        };
        locationTracker.configure(20000L, 105);

        // Both trip streams are observed on the main thread, so the adapter is only touched there.
        subscriptions = new CompositeDisposable(
                database.getTripDao().observeLastFinishedTrip()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateParkingLocation),
                database.getTripDao().observeLatestTrip()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateLastTrip)
        );

        return v;
    }

    @Override
    public void onDestroyView() {
        // Disposes the trip streams and any point streams added under them.
        subscriptions.dispose();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume; the two calls must stay paired.
        getActivity().unregisterReceiver(bluetoothReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        TimelineAdapter adapter = adapter();
        // Permission and linked-device state are read only in rebuildItems, so refreshing on
        // resume picks up changes made while the fragment was not in front.
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects before starting updates; onStop undoes both in reverse order.
        locationTracker.connect();
        locationTracker.startUpdates();
    }

    @Override
    public void onStop() {
        locationTracker.stopUpdates();
        locationTracker.disconnect();
        super.onStop();
    }
}
