/*
 * Shows a list of Trip records used as place clusters, one card each with the name, the time, the
 * visit count with the total duration, and a map marker at the cluster's coordinates. The list
 * stays empty until setClusters supplies an array, which replaces the whole set and redraws every
 * row. Each card's toolbar menu offers a rename that edits the Trip in place and passes it to the
 * view model through updateCluster.
 */
package obviren.carlog.places

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import obviren.carlog.R
import obviren.carlog.db.Trip
import obviren.carlog.db.TrackPoint
import obviren.carlog.view.ParkingMarkerLayer
import obviren.carlog.view.StaticMapView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import app.util.UnitFormatter.formatDuration

class PlaceListAdapter(val viewModel: PlacesViewModel) : RecyclerView.Adapter<PlaceListAdapter.PlaceViewHolder>() {
    /**
     * Null until setClusters is first called, so getItemCount reports 0 and onBindViewHolder does
     * nothing.
     */
    private var clusters: Array<Trip>? = null

    override fun getItemCount(): Int = clusters?.size ?: 0

    fun setClusters(value: Array<Trip>) {
        clusters = value
        notifyDataSetChanged()
    }

    /**
     * The OK button copies the text field into cluster.name and passes that same object to
     * viewModel.updateCluster. Closing the dialog without OK leaves the cluster unchanged, and
     * this adapter is not notified either way.
     */
    private fun showRenameDialog(context: Context, cluster: Trip) {
        val builder = AlertDialog.Builder(context)
        val input = EditText(context).also { it.id = android.R.id.edit }
        input.setText(cluster.name)
        builder.setView(input)

        builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                cluster.name = input.text.toString()
                viewModel.updateCluster(cluster)
            }
        })

        builder.create().show()
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        clusters?.let { clusters ->
            val context = holder.itemView.context
            val resources = context.resources
            val cluster = clusters[position]
            holder.nameText.text = cluster.name
            // time, count and duration must all be set, because each `!!` throws on null while
            // binding.
            holder.timeText.text = DateUtils.formatDateTime(
                context,
                cluster.time!!,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
            holder.durationText.text = context.getString(
                R.string.count_duration_fmt,
                resources.getQuantityString(R.plurals.times_fmt, cluster.count!!, cluster.count),
                formatDuration(context, cluster.duration!!)
            )
            // The listener is set again on each bind so that it captures the cluster this recycled
            // holder now shows. It returns true for every item, so all menu clicks count as
            // handled.
            holder.toolbar.setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.menu_rename) {
                    showRenameDialog(context, cluster)
                }
                true
            }
            // The marker layer takes a TrackPoint, so one is built from only the cluster's
            // latitude and longitude.
            val point = TrackPoint()
            point.latitude = cluster.latitude
            point.longitude = cluster.longitude
            holder.mapLayer.showLocation(point)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.place_item, parent, false)
        return PlaceViewHolder(view)
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tv0)
        val timeText: TextView = itemView.findViewById(R.id.tv1)
        val durationText: TextView = itemView.findViewById(R.id.tv2)
        private val mapView: StaticMapView = itemView.findViewById(R.id.mapView)
        val mapLayer: ParkingMarkerLayer = ParkingMarkerLayer(mapView)
        val toolbar: Toolbar = itemView.findViewById(R.id.toolbar)

        /**
         * Runs once per holder, so the menu is inflated a single time however often the holder is
         * rebound.
         */
        init {
            mapView.setMapLayer(mapLayer)
            toolbar.inflateMenu(R.menu.card_menu)
        }
    }
}
