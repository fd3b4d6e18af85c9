/*
 * Builds a timeline that alternates parking stops and completed trips, with a static map and
 * formatted times on each card. Two database streams feed it: completed trips replace the trips
 * array and the latest trip sets lastTrip, and each assignment redraws the whole list. The
 * ViewType enum supplies the layout and the holder type, and its ordinal serves as the
 * RecyclerView view type. Holders read trips, lastTrip and their track points at bind time, and
 * dispose must be called to end the subscriptions.
 */
package obviren.carlog.timeline

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import obviren.carlog.R
import obviren.carlog.app.CarLogApp
import obviren.carlog.db.AppDatabase
import obviren.carlog.db.Trip2
import obviren.carlog.view.ParkingMarkerLayer
import obviren.carlog.view.RouteLayer
import obviren.carlog.view.StaticMapView

import androidx.recyclerview.widget.RecyclerView

import app.util.UnitFormatter.formatDistance
import app.util.UnitFormatter.formatDuration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class TimelineAdapter : RecyclerView.Adapter<TimelineAdapter.ItemViewHolder>() {
    private val disposables: CompositeDisposable

    private var trips: Array<Trip2> = arrayOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var lastTrip: Trip2? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    @Inject lateinit var appDatabase: AppDatabase

    /**
     * Injection has to come first, because the stream setup below reads the lateinit appDatabase.
     */
    init {
        CarLogApp.getComponent().injectTimeline(this)
        // Both streams deliver on the main thread, where setting trips or lastTrip triggers
        // notifyDataSetChanged.
        disposables = CompositeDisposable(
            appDatabase.tripDao.getCompletedTrips().observeOn(AndroidSchedulers.mainThread()).subscribe((::trips)::set),
            appDatabase.tripDao.observeLatestTrip().observeOn(AndroidSchedulers.mainThread()).subscribe((::lastTrip)::set)
        )
    }

    /**
     * Trip and Parking share one layout but build different holders. The factory receives the
     * adapter because the inner holder classes need it to reach trips and the database.
     */
    enum class ViewType(val layoutId: Int, val factory: (TimelineAdapter, View) -> ItemViewHolder) {
        Half(R.layout.timeline_half_item, { _, itemView -> HalfViewHolder(itemView) }),
        Trip(R.layout.timeline_item, { adapter, itemView -> adapter.TripViewHolder(itemView) }),
        Parking(R.layout.timeline_item, { adapter, itemView -> adapter.ParkingViewHolder(itemView) });
    }

    /**
     * One leading half item, plus a parking card and a trip card for each completed trip. For
     * example, 3 trips give 7 items, and an empty array gives just the half item.
     */
    override fun getItemCount(): Int = trips.size * 2 + 1

    // Position 0 is the half item; after it parkings and trips alternate.
    override fun getItemViewType(position: Int): Int {
        // For example, position 3 gives (3 - 1) % 2 == 0, which is a parking card, and position 4
        // gives a trip card. The holders map both of these to trip index 1.
        val viewType = when {
            position == 0 -> ViewType.Half
            (position - 1) % 2 == 0 -> ViewType.Parking
            else -> ViewType.Trip
        }
        return viewType.ordinal
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Reverses getItemViewType, which returned the enum ordinal.
        val viewType = ViewType.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(viewType.layoutId, parent, false)
        return viewType.factory(this, view)
    }

    fun dispose() {
        disposables.dispose()
    }

    /**
     * Has nothing to bind, because the half item shows only what its layout holds.
     */
    class HalfViewHolder(itemView: View) : TimelineAdapter.ItemViewHolder(itemView) {
        override fun bind(position: Int) {}
    }

    inner class ParkingViewHolder(itemView: View) : TimelineAdapter.ItemViewHolder(itemView) {
        private val mapView: StaticMapView = itemView.findViewById(R.id.mapView)
        private val titleText: TextView = itemView.findViewById(R.id.tv0)
        private val detailText: TextView = itemView.findViewById(R.id.tv1)
        private val mapLayer: ParkingMarkerLayer = ParkingMarkerLayer(mapView)

        init {
            mapView.setMapLayer(mapLayer)
        }

        override fun bind(position: Int) {
            // The parking card at position 1 and the trip card at position 2 both use index 0, and
            // the parking card covers the stop after that trip ended.
            val index = (position - 1) / 2
            val trip = trips[index]
            // If rowId is null or there are no points, the map is set INVISIBLE, so the card keeps
            // its space. Otherwise the marker goes on the last point.
            val points = trip.rowId?.let { appDatabase.tripPointDao.getAllByParent(it) }
            if (points?.isNotEmpty() == true) {
                mapLayer.showLocation(points.last())
                mapView.visibility = View.VISIBLE
            } else {
                mapView.visibility = View.INVISIBLE
            }
            // The trip at index - 1 is taken as the one that followed this stop. For index 0,
            // lastTrip takes that role unless it has the same rowId as trips[0].
            val nextTrip = if (index > 0) trips[index - 1] else {
                lastTrip?.let { if (it.rowId != trips[0].rowId) it else null }
            }
            val context = itemView.context
            // With no following trip, the range starts and ends at trip.endTime, and the duration
            // below runs up to the current time.
            titleText.text = DateUtils.formatDateRange(
                context, trip.endTime, nextTrip?.startTime ?: trip.endTime,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
            detailText.text = formatDuration(itemView.context, (nextTrip?.startTime ?: System.currentTimeMillis())
                    - trip.endTime)
        }
    }

    inner class TripViewHolder(itemView: View) : TimelineAdapter.ItemViewHolder(itemView) {
        private val mapView: StaticMapView = itemView.findViewById(R.id.mapView)
        private val titleText: TextView = itemView.findViewById(R.id.tv0)
        private val detailText: TextView = itemView.findViewById(R.id.tv1)
        private val mapLayer: RouteLayer = RouteLayer(mapView)

        init {
            mapView.setMapLayer(mapLayer)
        }

        override fun bind(position: Int) {
            val trip = trips[(position - 1) / 2]
            val points = trip.rowId?.let { appDatabase.tripPointDao.getAllByParent(it) }
            if (points?.isNotEmpty() == true) {
                mapLayer.setRoute(points)
                mapView.visibility = View.VISIBLE
            } else {
                mapView.visibility = View.INVISIBLE
            }
            val context = itemView.context
            // startTime must be set; `!!` throws otherwise.
            titleText.text = DateUtils.formatDateRange(
                context, trip.startTime!!, trip.endTime,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
            val duration = formatDuration(itemView.context, trip.endTime - trip.startTime!!)
            // The distance is the last point's distance, and it is left empty when there
            // are no points.
            val distance = if (points?.isNotEmpty() == true)
                formatDistance(itemView.context, points.last().distance!!) else ""
            detailText.text = itemView.context.getString(R.string.trip_fmt, duration, distance)
        }
    }

    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(position: Int)
    }

    /**
     * Static accessors that CompletedTripsProperty and LastTripProperty read and write through.
     */
    companion object {
        @JvmStatic
        fun getTrips(adapter: TimelineAdapter): Array<Trip2> = adapter.trips

        /**
         * Goes through the trips setter, so it also calls notifyDataSetChanged; setLastTrip does
         * the same through lastTrip.
         */
        @JvmStatic
        fun assignTrips(adapter: TimelineAdapter, value: Array<Trip2>) {
            adapter.trips = value
        }

        @JvmStatic
        fun getLastTrip(adapter: TimelineAdapter): Trip2? = adapter.lastTrip

        @JvmStatic
        fun setLastTrip(adapter: TimelineAdapter, value: Trip2?) {
            adapter.lastTrip = value
        }
    }
}
