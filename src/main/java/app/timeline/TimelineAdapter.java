/*
 * Builds the home timeline's list from state the fragment writes into its package-private fields.
 * rebuildItems turns that state into an ordered array of card types. Each view type is the type's
 * enum ordinal, and onCreateViewHolder maps it back to inflate the layout and call the type's
 * factory. Holders read the same fields in bind, so every state change needs rebuildItems followed
 * by notifyDataSetChanged.
 */
package app.timeline;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obviren.carlog.R;
import obviren.carlog.db.TrackPoint;
import obviren.carlog.db.Trip2;
import obviren.carlog.settings.SettingsPrefs;

import androidx.recyclerview.widget.RecyclerView;

import app.common.bluetooth.BluetoothState;

import common.permissions.PermissionHelper;

import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The fields below are set by TimelineFragment and read directly by the view holders.
     */
    final Context context;
    Trip2 parkingLocation;
    Trip2 drivingTrip;
    TrackPoint[] trackPoints;
    TrackPoint lastTrackPoint;
    Location currentLocation;

    private ItemType[] items = new ItemType[0];

    /**
     * Each card type pairs its layout with a holder factory; the three error types share one
     * layout and differ only in holder.
     */
    private enum ItemType {
        PermissionIsDisabled(R.layout.main_error_item, PermissionErrorViewHolder::new),
        BluetoothIsDisabled(R.layout.main_error_item, BluetoothDisabledViewHolder::new),
        BluetoothDeviceIsNotLinked(R.layout.main_error_item, DeviceNotLinkedViewHolder::new),
        NoDataToShow(R.layout.main_no_data_item, BaseViewHolder::new),
        InDriving(R.layout.main_driving_item, DrivingViewHolder::new),
        ParkingLocation(R.layout.main_location_item, ParkingLocationViewHolder::new),
        LastTrip(R.layout.main_trip_item, LastTripViewHolder::new);

        final int layoutRes;
        final BiFunction<View, TimelineAdapter, BaseViewHolder> factory;

        ItemType(int layoutRes, BiFunction<View, TimelineAdapter, BaseViewHolder> factory) {
            this.layoutRes = layoutRes;
            this.factory = factory;
        }
    }

    public TimelineAdapter(Context context) {
        this.context = context;
        rebuildItems();
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, so onCreateViewHolder can recover the ItemType from
        // ItemType.values().
        return items[position].ordinal();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemType itemType = ItemType.values()[viewType];

        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemType.layoutRes, parent, false);

        try {
            // RxJava's BiFunction.apply declares a checked Exception, so it is rethrown unchecked.
            return itemType.factory.apply(v, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void rebuildItems() {
        // Cards are listed in a fixed order: permission error, Bluetooth error, driving, then
        // parking location and last trip.
        List<ItemType> itemList = new ArrayList<>(items.length);

        // The permission card does not set hasError, so it can appear together with NoDataToShow.
        if (!PermissionHelper.hasRequiredPermissions(context)) {
            itemList.add(ItemType.PermissionIsDisabled);
        }

        boolean hasContent = false;

        boolean hasError = false;

        if (BluetoothState.isEnabled()) {
            if (SettingsPrefs.getLinkedDevice(context) == null) {
                hasError = true;
                itemList.add(ItemType.BluetoothDeviceIsNotLinked);
            }
        } else {
            hasError = true;
            itemList.add(ItemType.BluetoothIsDisabled);
        }

        if (drivingTrip != null && drivingTrip.getEndTime() == 0) {
            hasContent = true;
            itemList.add(ItemType.InDriving);
        }

        if (parkingLocation != null) {
            hasContent = true;
            itemList.add(ItemType.ParkingLocation);
            itemList.add(ItemType.LastTrip);
        }

        // Example: Bluetooth on with a linked device and no trips gives [NoDataToShow]; Bluetooth
        // off with a parking trip gives [BluetoothIsDisabled, ParkingLocation, LastTrip].
        if (!hasContent && !hasError) {
            itemList.add(ItemType.NoDataToShow);
        }

        items = itemList.toArray(new ItemType[itemList.size()]);
    }
}
