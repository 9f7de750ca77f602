package jbcl.algorithms;

import java.util.ArrayList;

/**
 * Disjoint sets of the integers 0 .. n-1, joined by {@link #union(int, int)}.
 */
public class UnionFind {

    private final int[] parent;

    public UnionFind(int n) {
        parent = new int[n];
    }

    /**
     * Puts every element in a set of its own.
     */
    public void initialFill() {
        for (int i = 0; i < parent.length; i++) parent[i] = i;
    }

    private int find(int i) {
        while (parent[i] != i) i = parent[i] = parent[parent[i]];
        return i;
    }

    /**
     * Joins the sets of the two elements.
     */
    public void union(int a, int b) {
        parent[find(a)] = find(b);
    }

    /**
     * @return the representative of each set
     */
    public int[] getClusters() {
        ArrayList<Integer> roots = new ArrayList<Integer>();
        for (int i = 0; i < parent.length; i++)
            if (find(i) == i) roots.add(i);
        return roots.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * @return the elements of the set whose representative is given
     */
    public int[] getClusterElements(int cluster) {
        ArrayList<Integer> elements = new ArrayList<Integer>();
        int root = find(cluster);
        for (int i = 0; i < parent.length; i++)
            if (find(i) == root) elements.add(i);
        return elements.stream().mapToInt(Integer::intValue).toArray();
    }
}
