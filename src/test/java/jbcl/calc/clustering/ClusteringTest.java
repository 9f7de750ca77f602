/*
 * Clusters numbers on a line, with ON_LINE's absolute difference as the distance. Hierarchical
 * agglomeration is checked for its tree ids and its cuts by distance and by ratio. K-means with
 * medoids is checked for its members and centres. items() turns each cluster root returned by a
 * cut into the list of its leaf items.
 */
package jbcl.calc.clustering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jbcl.algorithms.trees.BinaryNode;

class ClusteringTest {

    static final ObjectDistance<Double> ON_LINE = new ObjectDistance<Double>() {
        public double evaluate(Double a, Double b) {
            // Points on a line need only the absolute difference as their distance.
            return Math.abs(a - b);
        }
    };

    static List<List<Double>> items(HierarchicalAgglomerativeClustering<Double> c, Iterable<BinaryNode<Double>> roots) {
        List<List<Double>> out = new ArrayList<List<Double>>();
        // getClusterItems collects the leaf items under one root, in order.
        for (BinaryNode<Double> r : roots) out.add(c.getClusterItems(r));
        return out;
    }

    @Test
    void agglomerationOnOwnDistanceCutsByDistanceAndByRatio() {
        // The five points are leaves 0 to 4, so merged clusters are numbered from 5 up, one per
        // merge.
        Double[] points = {0.0, 1.0, 5.0, 7.0, 20.0};
        HierarchicalAgglomerativeClustering<Double> c =
                new HierarchicalAgglomerativeClustering<Double>(ON_LINE, points);
        HierarchicalCluster<Double> tree = c.clustering(new ClusteringStrategies<Double>().singleLink(ON_LINE));
        // merges: 5 = {0,1} at 1, 6 = {5,7} at 2, 7 = 5+6 at 4, 8 = 7+{20} at 13
        assertEquals(8, tree.clusterId);
        // A cutoff of 4 keeps the merge made at distance 4, so only the final merge at 13 is cut,
        // leaving two roots.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 1.0, 5.0, 7.0), Arrays.asList(20.0)),
                items(c, c.rootsByCutoff(4.0, tree)));
        // The ratio cut goes deeper, keeping only the merge of 0 and 1 joined.
        assertEquals(Arrays.asList(Arrays.asList(0.0, 1.0), Arrays.asList(5.0), Arrays.asList(7.0),
                Arrays.asList(20.0)), items(c, c.rootsByRatio(0.3, tree)));
    }

    @Test
    void kMeansWithMedoidsSplitsTwoGroups() {
        Double[] points = {0.0, 1.0, 2.0, 10.0, 11.0, 12.0};
        KMeansClustering<Double> k = new KMeansClustering<Double>(points, ON_LINE, new Medoid<Double>());
        // Starting from centres 0 and 1, the first pass assigns {0} and {1,2,10,11,12}, whose
        // medoid is 10 (summed distance 20). The next pass assigns {0,1,2} and {10,11,12}, with
        // medoids 1 and 11, and that assignment then holds.
        Iterable<Double>[] clusters = k.clustering(new Double[]{0.0, 1.0}, 10);
        assertEquals(Arrays.asList(0.0, 1.0, 2.0), clusters[0]);
        assertEquals(Arrays.asList(10.0, 11.0, 12.0), clusters[1]);
        // 1 and 11 each minimise the summed distance within their group of three.
        assertEquals(Arrays.asList(1.0, 11.0), Arrays.asList(k.getMedoids()));
        // a byte cluster index wrapped to -128 past 127 seeds
        Double[] many = new Double[130];
        for (int i = 0; i < many.length; i++) many[i] = (double) i;
        KMeansClustering<Double> m = new KMeansClustering<Double>(many, ON_LINE, new Medoid<Double>());
        // Every one of the 130 points is its own seed, so there are 130 clusters.
        m.clustering(many.clone(), 2);
        assertEquals(129, m.getClusterId(129));
    }
}
