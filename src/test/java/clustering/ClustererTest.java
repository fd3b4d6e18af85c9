/*
 * Checks chain joining, a lone far index and empty input against the order Clusterer promises.
 */
package clustering;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class ClustererTest {
    private static Set<Integer> set(Integer... indices) {
        return new TreeSet<>(Arrays.asList(indices));
    }

    @Test
    public void joinsChainsAndKeepsFarPointsApart() {
        // 0 - 3 - 1 form a chain although 0 and 1 are not near; 2 is near nothing.
        double[] x = {0, 2, 10, 1};
        // With a threshold of 1.5, indices 0 and 3 are 1 apart and 3 and 1 are 1 apart, but 0 and
        // 1 are 2 apart, and index 2 is at least 8 from every other.
        Clusterer.Proximity near = (a, b) -> Math.abs(x[a] - x[b]) < 1.5;
        assertEquals(Arrays.asList(set(0, 1, 3), set(2)), Clusterer.cluster(4, near));
        assertEquals(0, Clusterer.cluster(0, near).size());
    }
}
