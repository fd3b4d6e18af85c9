/*
 * Hosts the timeline list in a two-column vertical staggered grid backed by a new TimelineAdapter.
 * When the activity is destroyed, it releases that adapter's database subscriptions.
 */
package obviren.carlog.timeline

import android.os.Bundle

import obviren.carlog.R

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class TimelineActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView

    /**
     * Reads the adapter back from the RecyclerView, so it can only be used after onCreate has set
     * it.
     */
    private val adapter: TimelineAdapter
        get() = recyclerView.adapter as TimelineAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            it.adapter = TimelineAdapter()
        }
    }

    override fun onDestroy() {
        adapter.dispose()
        super.onDestroy()
    }
}
