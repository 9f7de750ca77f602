/*
 * Builds a BallTree from five balls of radius 0.5 centred at x = 0, 2, 4, 6 and 8, then checks
 * which items or leaves a query ball reaches.
 */
package jbcl.algorithms.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BallTreeTest {

    @Test
    @SuppressWarnings("unchecked")
    void findsTheBallsOverlappingAQuery() {
        // The root's own ball only starts the build; constructKD returns the tree that is used, so
        // its result replaces root.
        BallTree<Integer> root = new BallTree<Integer>(-1, new double[3], 0);
        BallTree<Integer>[] balls = new BallTree[6];
        for (int i = 0; i < 5; i++) balls[i] = new BallTree<Integer>(i, new double[] {i * 2.0, 0, 0}, 0.5);
        root = root.constructKD(balls); // balls[5] stays null
        LinkedList<Integer> found = new LinkedList<Integer>();
        // The query at (4.9, 0.5) with radius 1.5 reaches balls whose centres lie within 2.0. Ball
        // 2 at x=4 is √1.06 ≈ 1.03 away and ball 3 at x=6 is √1.46 ≈ 1.21 away. Ball 1 (≈ 2.94)
        // and ball 4 (≈ 3.14) lie too far.
        root.addIntersectingElements(new BallTree<Integer>(-1, new double[] {4.9, 0.5, 0}, 1.5), found);
        // Sorting makes the check independent of the order in which the tree is walked.
        assertEquals(List.of(2, 3), found.stream().sorted().collect(Collectors.toList()));
        LinkedList<BallTree<Integer>> leaves = new LinkedList<BallTree<Integer>>();
        // A zero-radius query at the origin lies inside ball 0 only; addIntersecting collects tree
        // nodes rather than items, so getItem is read from the node.
        root.addIntersecting(new BallTree<Integer>(-1, new double[] {0, 0, 0}, 0), leaves);
        assertEquals(0, leaves.getFirst().getItem());
        assertEquals(1, leaves.size());
    }
}
