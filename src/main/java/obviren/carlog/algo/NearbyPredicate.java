/*
 * Proximity test for the clusterer: two trip summaries are near when their flat-plane distance in
 * degrees, with the longitude difference scaled by the mean cosine of both latitudes, is below the
 * radius; comparing squared values avoids a square root.
 */
package obviren.carlog.algo;

import obviren.carlog.db.TripSummary;

import clustering.Clusterer;

final class NearbyPredicate implements Clusterer.Proximity {
    final TripSummary[] summaries;
    final double[] cosLatitudes;
    final double radiusSquared;

     NearbyPredicate(TripSummary[] summaries, double[] cosLatitudes, double radiusSquared) {
        this.summaries = summaries;
        this.cosLatitudes = cosLatitudes;
        this.radiusSquared = radiusSquared;
    }

    @Override
    public final boolean isNear(int ix, int iy) {
        // Averaging the two cosines keeps the test symmetric, so isNear(a, b) always equals
        // isNear(b, a).
        double dx = (summaries[ix].longitude - summaries[iy].longitude) * ((cosLatitudes[ix] + cosLatitudes[iy]) / 2);
        double dy = summaries[ix].latitude - summaries[iy].latitude;
        return (dx * dx + dy * dy) < radiusSquared;
    }
}
