/*
 * Checks the graph helpers on one small undirected graph built by graph(): cycle search from a
 * start vertex for a given cycle length, connected components, subgraph copying and edge lookup.
 * It also checks the clusters kept by UnionFind. Each edge object is the two-letter string naming
 * its ends, so a found edge can be compared with its name.
 */
package jbcl.algorithms.graphs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import jbcl.algorithms.UnionFind;

public class GraphsTest {

    /** Two fused squares a-b-c-d and a-d-e-f, and a separate edge x-y */
    static SimpleGraph<String, String> graph() {
        SimpleGraph<String, String> g = new SimpleGraph<String, String>();
        String[] edges = { "ab", "bc", "cd", "da", "de", "ef", "fa", "xy" };
        // substring splits a name such as "ab" into its end vertices a and b, and the name itself
        // becomes the edge object.
        for (String e : edges) g.addEdge(e.substring(0, 1), e.substring(1), e);
        return g;
    }

    @Test
    void cyclesThroughAVertexAreFoundOnce() {
        // The two cycles of length 4 through a are a-b-c-d and a-d-e-f.
        LinkedList<String[]> four = new FindCycles<String, String>(graph(), "a", 4).getCycles();
        assertEquals(2, four.size());
        for (String[] c : four) {
            // A cycle comes back as its vertex path with the start repeated at the end, so four
            // vertices take five slots.
            assertEquals(5, c.length);
            assertEquals("a", c[0]);
            assertEquals("a", c[4]);
        }
        // the outer ring a-b-c-d-e-f has six atoms
        assertEquals(1, new FindCycles<String, String>(graph(), "a", 6).getCycles().size());
        // x lies only on the edge x-y, so no cycle through it exists.
        assertEquals(0, new FindCycles<String, String>(graph(), "x", 3).getCycles().size());
    }

    @Test
    void componentsAndInducedSubgraph() {
        SimpleGraph<String, String> g = graph();
        ConnectedComponents<String, String> cc = new ConnectedComponents<String, String>(g);
        assertEquals(2, cc.countComponents());
        // The component at index 1 is the one holding x and y, with its vertices listed in order.
        assertEquals(Arrays.asList("x", "y"), cc.getComponentVertices(1));
        // Only edges whose two ends are both listed survive (ab and da), and x stays in as an
        // isolated vertex, giving four vertices.
        SimpleGraph<String, String> sub = g.copySubgraph(new LinkedList<String>(Arrays.asList("a", "b", "d", "x")));
        assertEquals(4, sub.countVertices());
        assertEquals(Arrays.asList("ab", "da"), sub.getEdges());
        assertNull(sub.getEdge("b", "c"));
        // The edge was added as d-a, and the lookup works with its ends in either order.
        assertEquals("da", g.getEdge("a", "d"));
    }

    @Test
    void unionFindClusters() {
        UnionFind uf = new UnionFind(5);
        // initialFill comes before any union call; after joining 0-3 and then 3-4, the five
        // elements form three clusters: {0,3,4}, {1} and {2}.
        uf.initialFill();
        uf.union(0, 3);
        uf.union(3, 4);
        assertEquals(3, uf.getClusters().length);
        // Asking with any member, 4 here, returns the whole cluster in ascending order.
        assertArrayEquals(new int[] { 0, 3, 4 }, uf.getClusterElements(4));
        assertArrayEquals(new int[] { 1 }, uf.getClusterElements(1));
    }
}
