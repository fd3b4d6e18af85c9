/*
 * Holds the cluster radius, in the length unit of TileMath.EARTH_RADIUS, and the log tag, which is
 * TripDetector's simple name.
 */
package obviren.carlog.algo;

public final class AlgoConstants {
    private static final String TAG = TripDetector.class.getSimpleName();
    private static final double radius = 130;

    public static final double getRadius() {
        return radius;
    }

    public static final String getTag() {
        return TAG;
    }
}
