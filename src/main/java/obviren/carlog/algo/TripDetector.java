/*
 * Groups the stops of all trip summaries into places and rewrites the cluster tables when the
 * current trip has not been clustered yet. checkForNewTrip looks for a cluster point under the
 * current trip's row id, and when none is found, saveClusters loads the summaries and groups
 * nearby ones with Clusterer and NearbyPredicate. It builds one Trip row per group, holding the
 * centroid, latest end time, summed gap time and member count, plus one Checkpoint per member.
 * Names of previously stored clusters move to the nearest new cluster, then old rows are replaced
 * in one transaction. appDatabase must be set, by the constructor's injection or by
 * DatabaseInjector, before checkForNewTrip runs.
 */
package obviren.carlog.algo;

import android.util.Log;

import obviren.carlog.app.CarLogApp;
import obviren.carlog.db.AppDatabase;
import obviren.carlog.db.Checkpoint;
import obviren.carlog.db.Trip;
import obviren.carlog.db.Trip2;
import obviren.carlog.db.TripRepository;
import obviren.carlog.db.TripSummary;

import clustering.Clusterer;
import app.maptiles.TileMath;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;

public final class TripDetector {
    @Inject public AppDatabase appDatabase;

    public TripDetector() {
        // Injection needs CarLogApp's component to be built already, otherwise appDatabase is not
        // set.
        CarLogApp.getComponent().injectTripDetector(this);
    }

    public final void checkForNewTrip() {
        if (hasUnprocessedTrip()) {
            Log.i(AlgoConstants.getTag(), "New trip found");
            saveClusters();
        }
    }
    private boolean hasUnprocessedTrip() {
        TripRepository tripDao = appDatabase.getTripDao();
        Trip2 currentTrip = tripDao != null ? tripDao.getCurrent() : null;
        Long current = currentTrip != null ? currentTrip.rowId : null;
        // False when there is no trip DAO, no current trip or a null row id; otherwise true only
        // when no cluster point is found for that id.
        return current != null && appDatabase.getClusterPointDao().findById(current) == null;
    }

    private void saveClusters() {
        // Points of interest
        final TripSummary[] points = appDatabase.getStatsDao().getSummaries();
        // Cosines of latitude, for converting degree distances to approximate Cartesian distances
        final double[] cosLat = new double[points.length];
        // The cosine shrinks longitude degrees to latitude-equivalent ones; for example, at 60
        // degrees latitude the cosine is 0.5, so one degree of longitude counts as half a degree.
        for (int i = 0; i < cosLat.length; ++i)
            cosLat[i] = Math.cos(Math.toRadians(points[i].latitude));
        // Time between the end of this point and the start of the previous one; zero for the first point
        final long[] durations = new long[points.length];
        // The gap is positive only when summaries are ordered newest first, since index i-1 must
        // be the later trip; a negative gap is logged but still kept and summed below.
        for (int i = 1; i < durations.length; ++i) {
            durations[i] = points[i - 1].startTime - points[i].endTime;
            if (durations[i] < 0) {
                Log.w(AlgoConstants.getTag(), "duration == " + durations[i] + " < 0 for id = " + points[i].tripId);
            }
        }
        // Convert distance to squared degree in latitude
        double radiusSq = AlgoConstants.getRadius() / (TileMath.EARTH_RADIUS * Math.PI / 180);
        radiusSq *= radiusSq;
        // Each set holds indexes into points, and a set's position in the list becomes that
        // cluster's id below.
        final List<Set<Integer>> plist = Clusterer.cluster(points.length, new NearbyPredicate(points, cosLat, radiusSq));
        final Trip[] clusters = new Trip[plist.size()];
        for (int i = 0; i < clusters.length; ++i) {
            clusters[i] = new Trip();
            // Cluster ids are positions in plist, so they are renumbered on every run, and the
            // Checkpoints built below use these same ids.
            clusters[i].tripId = (long) i;
            // These local Function1 classes read the captured points array by index for
            // averageOver and maxOver.
            class CentroidLatitude implements Function1<Integer, Double> {
                double latitudeAt(int index) {
                    return points[index].latitude;
                }
                @Override
                public Double invoke(Integer index) {
                    return latitudeAt(index);
                }
            }
            // The centroid is the plain arithmetic mean of the members' latitudes and longitudes
            // in degrees.
            clusters[i].latitude = averageOver(plist.get(i), new CentroidLatitude());
            class CentroidLongitude implements Function1<Integer, Double> {
                double longitudeAt(int index) {
                    return points[index].longitude;
                }
                @Override
                public Double invoke(Integer index) {
                    return longitudeAt(index);
                }
            }
            clusters[i].longitude = averageOver(plist.get(i), new CentroidLongitude());
            class CentroidEndTime implements Function1<Integer, Long> {
                long endTimeAt(int index) {
                    return points[index].endTime;
                }
                @Override
                public Long invoke(Integer index) {
                    return endTimeAt(index);
                }
            }
            clusters[i].time = maxOver(plist.get(i), new CentroidEndTime());
            long totalDuration = 0;
            // Sums each member's gap up to the start of the summary just before it in the list;
            // index 0 adds zero.
            for (int ix : plist.get(i))
                totalDuration += durations[ix];
            clusters[i].duration = totalDuration;
            clusters[i].count = plist.get(i).size();
        }
        final Checkpoint[][] cpoints = new Checkpoint[plist.size()][];
        for (int i = 0; i < cpoints.length; ++i) {
            Set<Integer> pointCluster = plist.get(i);
            cpoints[i] = new Checkpoint[pointCluster.size()];
            // withIndex numbers members in iteration order, so each Checkpoint fills the next slot
            // and links a summary's tripId to this cluster's id.
            for (IndexedValue<Integer> ix : CollectionsKt.withIndex(pointCluster))
                cpoints[i][ix.getIndex()] = Checkpoint.create(points[ix.getValue()].tripId, clusters[i].tripId);
        }
        // Carry the names of old clusters over to the nearest new ones
        final Trip[] oldClusters = appDatabase.getClusterDao().getAll();
        // Each named old cluster picks the new cluster with the smallest squared latitude and
        // longitude difference, without cosine scaling; unnamed ones are skipped, and with no new
        // clusters idx stays -1 and the name is dropped.
        for (final Trip oldCluster : oldClusters) {
            if (oldCluster.name == null)
                continue;
            double minDist = Double.MAX_VALUE;
            double curDist;
            int idx = -1;
            for (IndexedValue<Trip> it : ArraysKt.withIndex(clusters)) {
                double dx = it.getValue().latitude - oldCluster.latitude;
                double dy = it.getValue().longitude - oldCluster.longitude;
                curDist = dx * dx + dy * dy;
                if (curDist < minDist) {
                    minDist = curDist;
                    idx = it.getIndex();
                }
            }
            if (idx >= 0) {
                // When two old names map to one new cluster, the later one in oldClusters
                // overwrites the earlier.
                if (clusters[idx].name != null)
                    Log.w(AlgoConstants.getTag(), "clusters are combined, name is lost");
                clusters[idx].name = oldCluster.name;
            }
        }
        // Write the clusters
        appDatabase.runInTransaction(new Runnable() {
            @Override
            public void run() {
                appDatabase.getClusterPointDao().deleteAll();
                appDatabase.getClusterDao().deleteAll();
                appDatabase.getClusterDao().insertAll(clusters);
                for (Checkpoint[] pointCluster : cpoints)
                    appDatabase.getClusterPointDao().insertAll(pointCluster);
            }
        });
    }

    /**
     * Mean of f over the set; an empty set gives 0 instead of dividing by zero.
     */
    private double averageOver(Set<Integer> clusterHull, Function1<? super Integer, Double> f) {
        double result = 0;
        if (!clusterHull.isEmpty()) {
            for (int ix : clusterHull)
                result += f.invoke(ix);
            result = result / clusterHull.size();
        }
        return result;
    }

    private long maxOver(Set<Integer> clusterHull, Function1<? super Integer, Long> f) {
        // Assumes all values positive (or zero)
        long result = 0;
        if (!clusterHull.isEmpty()) {
            for (int ix : clusterHull)
                result = Math.max(result, f.invoke(ix));
        }
        return result;
    }

    public final AppDatabase getDatabase() {
        return appDatabase;
    }
}
