/*
 * Picks 512-pixel tiles on screens with density above 1.75 and 256-pixel tiles otherwise. It
 * builds download URLs from a base address read from default SharedPreferences.
 */
package app.maptiles.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import app.maptiles.TileKey;

public class MapboxTileSource extends TileSource {

    /**
     * Setting (default SharedPreferences) that holds the tile server's base address.
     */
    public static final String KEY_TILE_SERVER = "tile_server";

    private final float density;
    private final SharedPreferences preferences;

    protected MapboxTileSource(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String tilePath(TileKey key) {
        // The path is owner/tiles/size/zoom/x/y; for example, owner "o", zoom 3, tile (2, 5) at
        // density 2 gives "o/tiles/512/3/2/5". The size here must match getTileSize.
        return key.getOwner() + "/tiles/" +
                (density > 1.75 ? "512" : "256") + "/" +
                key.getZoom() + "/" +
                key.getTile().x + "/" + key.getTile().y;
    }

    @Override
    public String getId() {
        return "mb1";
    }

    @Override
    public int getTileSize() {
        return density > 1.75 ? 512 : 256;
    }

    @Override
    public String buildUrl(TileKey key, String sessionId) {
        // The base address is read on every call, so a changed setting applies to the next
        // request. It needs a trailing slash because tilePath has none. The session id is not
        // used.
        String url = preferences.getString(KEY_TILE_SERVER, "https://api.mapbox.com/styles/v1/example-user/") +
                tilePath(key);
        url += "?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
        return url;
    }

}
