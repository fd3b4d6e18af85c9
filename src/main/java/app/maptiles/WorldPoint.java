/*
 * Immutable pair of fractional tile-space coordinates, as produced by TileMath.toWorldPoint.
 */
package app.maptiles;

import android.graphics.Point;

public class WorldPoint {

    private final double worldX;
    private final double worldY;

    public WorldPoint(double worldX, double worldY) {
        this.worldX = worldX;
        this.worldY = worldY;
    }

    public double getX() {
        return worldX;
    }

    public double getY() {
        return worldY;
    }

    public Point toTile() {
        // Uses floor, not a cast, so -0.5 goes to tile -1 rather than 0.
        return new Point((int) Math.floor(worldX), (int) Math.floor(worldY));
    }
}
