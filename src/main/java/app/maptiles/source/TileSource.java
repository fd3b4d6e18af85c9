/*
 * Abstract tile source that maps an id to an implementation and splits URL building into a path
 * part and a full download URL.
 */
package app.maptiles.source;

import android.content.Context;

import app.maptiles.TileKey;

public abstract class TileSource {

    /**
     * Only "mb1" is known; any other id yields null.
     */
    public static TileSource forId(String id, Context context) {
        if (id.equals("mb1")) {
            return new MapboxTileSource(context);
        }
        return null;
    }

    protected abstract String tilePath(TileKey key);

    public String getTileUrl(TileKey key) {
        // Prefixed with the id, so equal paths from sources with different ids never share a cache
        // entry.
        return getId() + "/" + tilePath(key);
    }

    public abstract String getId();

    public abstract int getTileSize();

    public abstract String buildUrl(TileKey key, String sessionId);

    public String getAccessToken() {
        return null;
    }

}
