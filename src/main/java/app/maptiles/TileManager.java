/*
 * Serves tile bitmaps from an in-memory LRU cache and, on a miss, schedules a TileFetchTask on a
 * two-thread pool. Each finished task posts back through a Handler. That callback drops the key
 * from the pending set, caches a non-null bitmap and tells the listener to update. A persistent
 * user id and one shared SessionState go to every task. With no source selected, each fetch fails
 * and yields no bitmap.
 */
package app.maptiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LruCache;

import app.maptiles.source.TileSource;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TileManager {

    private final static String TAG = "f";

    /**
     * Core and maximum pool size are both MAX_CONCURRENT_TASKS with an unbounded queue, so at most
     * two fetches run at once and the rest wait in order.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(MAX_CONCURRENT_TASKS, MAX_CONCURRENT_TASKS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Keys whose fetch is queued or running; it prevents a second task for the same tile.
     */
    private final Set<TileKey> pending = new HashSet<>();
    private LruCache<TileKey, TileBitmap> bitmapCache;
    private TileDbHelper database;
    private TileSource source;
    private String userId;
    private static final int MAX_CONCURRENT_TASKS = 2;
    SessionState session = new SessionState();
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the
     * TileManager.
     */
    private Handler mainHandler = new Handler();
    final UpdateListener listener;

    public TileManager(Context context, UpdateListener listener) {
        this.listener = listener;
        database = new TileDbHelper(context);
        loadUserId(context);
        initCache();
    }

    private void initCache() {
        // The cache budget in bytes is one eighth of the heap limit; for example, a 256 MB limit
        // gives 32 MB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        Log.d(TAG, "Init LruCache with size = " + maxMemory);
        bitmapCache = new LruCache<TileKey, TileBitmap>(maxMemory) {
            @Override
            protected int sizeOf(TileKey key, TileBitmap tileBitmap) {
                // Counts each entry by its bitmap's allocated bytes, so the budget above is
                // measured in the same unit.
                return tileBitmap.getBitmap().getAllocationByteCount();
            }
        };
    }

    private void loadUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty value means no id was stored yet. A random UUID is then created and saved with
        // apply, which writes in the background.
        userId = prefs.getString("id", "");
        if (userId.length() == 0) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("id", userId);
            editor.apply();
        }
    }

    public void clearCache() {
        Log.d(TAG, "Clear LruCache, size = " + bitmapCache.size());
        bitmapCache.evictAll();
    }

    public TileBitmap loadTile(final TileKey key) {
        TileBitmap tileBitmap = bitmapCache.get(key);

        if (tileBitmap != null) {
            tileBitmap.markAccessed(true);
            return tileBitmap;
        }
        // Returning null here and after scheduling tells the caller the tile is not ready yet; the
        // listener fires once it is cached.
        if (pending.contains(key)) {
            return null;
        }

        TileFetchTask task = new TileFetchTask(source, key, new TileFetchTask.Callback() {
            @Override
            public void onTileLoaded(final TileKey tile, final Bitmap bitmap, boolean didCreate, boolean fromServer) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed even when bitmap is null, so a failed tile is fetched again on
                        // the next loadTile call.
                        pending.remove(tile);
                        if (bitmap != null) {
                            TileBitmap tileData = new TileBitmap(bitmap);
                            bitmapCache.put(tile, tileData);
                            tile.setLoadTask(null);
                            listener.onUpdate();
                        }
                    }
                });
            }
        }, database, session, userId);

        executor.execute(task);
        // Added after execute. The removal is posted to mainHandler's thread, so it cannot run
        // before this add when loadTile is called on that same thread.
        pending.add(key);
        key.setLoadTask(task);

        return null;
    }

    public boolean selectSource(String sourceId, Context context) {
        // Builds a new source only when the id changes; an unknown id leaves source null and
        // returns false.
        if (source == null || !source.getId().equals(sourceId)) {
            source = TileSource.forId(sourceId, context);
        }
        return source != null;
    }

    public int getTileSize() {
        return source.getTileSize();
    }

    public class TileBitmap {

        private final Bitmap bitmap;

        protected TileBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void markAccessed(boolean fromServer) {

        }
    }

    public interface UpdateListener {

        public void onUpdate();

    }
}
