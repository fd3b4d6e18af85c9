/*
 * Finds the connected components of a graph that is given only as a pairwise test. It uses an
 * iterative depth-first search with an explicit stack instead of recursion.
 */
package clustering;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Groups the indices 0..n-1 into clusters: two indices share a cluster when a chain of near pairs
 * joins them.
 */
public final class Clusterer {
    /**
     * Called with ix already in a cluster and iy not yet assigned. Only that direction is ever
     * asked, so a non-symmetric test is used as given.
     */
    public interface Proximity {
        boolean isNear(int ix, int iy);
    }

    /**
     * Clusters in the order of their smallest index, each with its indices in ascending order.
     */
    public static List<Set<Integer>> cluster(int n, Proximity proximity) {
        final List<Set<Integer>> clusters = new ArrayList<>();
        // An index is marked when it is pushed, not when it is popped, so it is never pushed
        // twice.
        final boolean[] assigned = new boolean[n];
        for (int first = 0; first < n; ++first) {
            if (assigned[first]) {
                continue;
            }
            final Set<Integer> cluster = new TreeSet<>();
            final List<Integer> toVisit = new ArrayList<>();
            assigned[first] = true;
            toVisit.add(first);
            while (!toVisit.isEmpty()) {
                // Taking from the end makes the list a stack.
                final int ix = toVisit.remove(toVisit.size() - 1);
                cluster.add(ix);
                // Each popped index is tested against all n indices, so a run costs up to n
                // squared isNear calls.
                for (int iy = 0; iy < n; ++iy) {
                    if (!assigned[iy] && proximity.isNear(ix, iy)) {
                        assigned[iy] = true;
                        toVisit.add(iy);
                    }
                }
            }
            clusters.add(cluster);
        }
        // For n of 0 the loop never runs and the list is empty.
        return clusters;
    }
}
