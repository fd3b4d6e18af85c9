/*
 * Projects latitude and longitude into Web Mercator tile space and wraps tile indices. It also
 * finds the pixel inside a tile and estimates how many horizontal pixels a distance in meters
 * spans.
 */
package app.maptiles;

import android.graphics.Point;

public final class TileMath {

    /**
     * Used as a radius in meters by metersToPixels.
     */
    public static double EARTH_RADIUS = 6371009;

    // Web Mercator projection into tile coordinates at the given zoom level
    public static WorldPoint toWorldPoint(double latitude, double longitude, int zoom) {
        // Tiles per axis, 2^zoom. At zoom 1 the point lat 0, lon 0 maps to (1.0, 1.0), the world
        // centre.
        double n = 1 << zoom;
        double worldX = (longitude + 180.0) / 360.0 * n;
        double worldY = (1 - (Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI)) / 2 * n;
        return new WorldPoint(worldX, worldY);
    }

    // Wraps tile coordinates into the range [0, 2^zoom)
    public static TileKey tileKey(int x, int y, int zoom, String style, String owner) {
        int n = 1 << zoom;
        // Wraps in both axes; for example, at zoom 2 (n = 4) x = -1 becomes 3 and x = 5 becomes 1.
        while (x < 0) {
            x += n;
        }
        while (x >= n) {
            x -= n;
        }
        while (y < 0) {
            y += n;
        }
        while (y >= n) {
            y -= n;
        }
        return new TileKey(new Point(x, y), zoom, style, owner);
    }

    public static Point toTilePixel(WorldPoint point, int tileSize) {
        int tileX = (int) Math.floor(point.getX());
        int tileY = (int) Math.floor(point.getY());
        // The fractional part times the tile size gives the pixel; (1.25, 3.5) with 256-pixel
        // tiles gives (64, 128).
        double tileFracX = point.getX() - tileX;
        double tileFracY = point.getY() - tileY;
        return new Point((int) (tileFracX * tileSize), (int) (tileFracY * tileSize));
    }

    public static float metersToPixels(double lat, double lon, int zoom, float meters, int tileSize) {
        WorldPoint pointOnLocation = toWorldPoint(lat, lon, zoom);
        // Converts meters to degrees of longitude using πR/180·cos(lat) meters per degree at this
        // latitude. The resulting x offset in tile units, times tileSize, is the pixel length.
        lon += meters / (Math.PI * EARTH_RADIUS / 180 * Math.cos(Math.toRadians(lat)));
        if (lon > 180) {
            lon -= 180;
        }
        if (lon < -180) {
            lon += 180;
        }
        WorldPoint pointPlusMeters = toWorldPoint(lat, lon, zoom);
        return Math.abs((float) ((pointPlusMeters.getX() - pointOnLocation.getX()) * tileSize));
    }

}
