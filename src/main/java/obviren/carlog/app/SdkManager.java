/*
 * getInstance creates one instance lazily, using double-checked locking over a volatile field, so
 * only the first Context passed in is kept. The constructor builds the TileManager with an update
 * callback that fans out to the registered listeners. It then selects the source named by
 * tileSourceId and registers memory callbacks on that Context. Listeners are held weakly, so one
 * that is no longer strongly referenced elsewhere is dropped silently during the next add, remove
 * or update pass.
 */
package obviren.carlog.app;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import app.maptiles.TileKey;
import app.maptiles.TileManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder of the single TileManager instance; relays its updates
 * to weakly referenced listeners and clears its cache when memory runs low.
 */
public class SdkManager {
	private static final String TAG = "e";
	/**
	 * This is read only in the constructor, so changing it after the first getInstance call does
	 * not switch the tile source.
	 */
	public static String tileSourceId = "mb1";
	public static String tileOwner = "YOUR_SECONDARY_KEY";
	static volatile SdkManager instance;
	List<WeakReference<TileManager.UpdateListener>> listeners = new ArrayList<>();
	TileManager tileManager;

	/**
	 * Get the manager; the first call also creates the TileManager
	 */
	public static SdkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SdkManager.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// building a manager and a TileManager.
				if (instance == null) {
					instance = new SdkManager(context);
				}
			}
		}
		return instance;
	}

	private SdkManager(Context context) {
		tileManager = new TileManager(context, new TileManager.UpdateListener() {
			@Override
			public void onUpdate() {
				// The loop uses an explicit iterator so cleared references can be removed mid-loop
				// without a ConcurrentModificationException.
				for (Iterator<WeakReference<TileManager.UpdateListener>>
				     iterator = listeners.iterator(); iterator.hasNext(); ) {
					TileManager.UpdateListener l = iterator.next().get();
					if (l != null) {
						l.onUpdate();
					} else {
						iterator.remove();
					}
				}

			}
		});
		tileManager.selectSource(tileSourceId, context);
		context.registerComponentCallbacks(new ComponentCallbacks2() {
			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void onLowMemory() {

			}

			@Override
			public void onTrimMemory(int level) {
				Log.d(TAG, "onTrimMemory, level = " + level);
				// Every standard trim level is at or above TRIM_MEMORY_RUNNING_MODERATE, so in
				// practice any trim callback empties the tile cache.
				if (level >= TRIM_MEMORY_RUNNING_MODERATE) {
					tileManager.clearCache();
				}
			}
		});
	}

	/**
	 * Add a listener for events
	 */
	public void addListener(TileManager.UpdateListener listener) {
		for (Iterator<WeakReference<TileManager.UpdateListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
			TileManager.UpdateListener l = iterator.next().get();
			// The comparison is by identity, so adding the same listener object twice keeps one
			// entry, while an equal but distinct object gets its own entry.
			if (l == listener) {
				return;
			} else if (l == null) {
				iterator.remove();
			}
		}
		listeners.add(new WeakReference<>(listener));
	}

	/**
	 * Load a tile
	 */
	public TileManager.TileBitmap request(TileKey key) {
		return tileManager.loadTile(key);
	}

	/**
	 * @return the tile size reported by the tile manager
	 */
	public int getTileSize() {
		return tileManager.getTileSize();
	}

	/**
	 * Remove a given listener
	 */
	public void removeListener(TileManager.UpdateListener listener) {
		for (Iterator<WeakReference<TileManager.UpdateListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
			TileManager.UpdateListener l = iterator.next().get();
			// The loop stops at the first match. Because addListener keeps no identical
			// duplicates, there is at most one such entry.
			if (l == listener) {
				iterator.remove();
				return;
			} else if (l == null) {
				iterator.remove();
			}
		}
	}


}
