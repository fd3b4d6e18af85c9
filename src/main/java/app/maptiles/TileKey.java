/*
 * Identifies a tile by its x/y position, zoom, style id and owner, for use as a key in hash-based
 * collections.
 */
package app.maptiles;

import android.graphics.Point;

public class TileKey {

    private final Point tile;
    private final int zoom;
    private final String styleId;
    private final String owner;

    public TileKey(Point tile, int zoom, String styleId, String owner) {
        this.tile = tile;
        this.zoom = zoom;
        this.styleId = styleId;
        this.owner = owner;
    }

    public Point getTile() {
        return tile;
    }

    public String getOwner() {
        return owner;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        TileKey key = (TileKey) obj;
        // Compares the same five fields that hashCode mixes, so equal keys always hash equally;
        // styleId and owner must be non-null.
        return  this.tile.x == key.tile.x &&
                this.tile.y == key.tile.y &&
                this.zoom == key.zoom &&
                this.owner.equals(key.owner) &&
                this.styleId.equals(key.styleId);
    }

    @Override
    public int hashCode() {
        // Multiplies per-field terms offset by 37, so swapping x and y gives the same hash and
        // only equals tells such keys apart.
        return 17 * (37 + styleId.hashCode()) * (37 + owner.hashCode()) * (37 + zoom) * (37 + tile.x) * (37 + tile.y);
    }

    public void setLoadTask(Runnable task) {

    }
}
