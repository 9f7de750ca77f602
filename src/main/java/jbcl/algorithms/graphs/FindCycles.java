package jbcl.algorithms.graphs;

import java.lang.reflect.Array;
import java.util.LinkedList;

/**
 * Finds the simple cycles of a given size that pass through a given vertex.
 *
 * @param <V> the type of the vertices
 * @param <E> the type of the edges
 */
public class FindCycles<V, E> {

    private final SimpleGraph<V, E> graph;
    private final V start;
    private final int size;
    private final LinkedList<V[]> cycles = new LinkedList<V[]>();
    private final LinkedList<V> neighbours;

    /**
     * Searches for the cycles of <code>size</code> vertices through <code>start</code>.
     */
    public FindCycles(SimpleGraph<V, E> graph, V start, int size) {
        this.graph = graph;
        this.start = start;
        this.size = size;
        neighbours = graph.getVertexNeighbours(start);
        LinkedList<V> path = new LinkedList<V>();
        path.add(start);
        search(path);
    }

    /**
     * @return each cycle once, as an array of its vertices with the start vertex at both ends
     */
    public LinkedList<V[]> getCycles() {
        return cycles;
    }

    private void search(LinkedList<V> path) {
        V last = path.getLast();
        for (V next : graph.getVertexNeighbours(last)) {
            if (next.equals(start) && path.size() == size && size > 2) {
                // A cycle is walked in both directions: keep the one whose second vertex comes
                // first among the neighbours of the start.
                if (neighbours.indexOf(path.get(1)) > neighbours.indexOf(last)) continue;
                path.add(start);
                @SuppressWarnings("unchecked")
                V[] cycle = path.toArray((V[]) Array.newInstance(start.getClass(), 0));
                path.removeLast();
                cycles.add(cycle);
            } else if (path.size() < size && !path.contains(next)) {
                path.add(next);
                search(path);
                path.removeLast();
            }
        }
    }
}
