package jbcl.algorithms.graphs;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * An undirected graph with at most one edge between two vertices. Vertices are kept in the order
 * they were added.
 *
 * @param <V> the type of the vertices
 * @param <E> the type of the edges
 */
public class SimpleGraph<V, E> {

    private final LinkedHashMap<V, LinkedHashMap<V, E>> adjacency = new LinkedHashMap<V, LinkedHashMap<V, E>>();
    private final LinkedList<E> edges = new LinkedList<E>();

    public void addVertex(V v) {
        if (!adjacency.containsKey(v)) adjacency.put(v, new LinkedHashMap<V, E>());
    }

    /**
     * Adds an edge between two vertices, adding the vertices when they are not in the graph yet.
     */
    public void addEdge(V a, V b, E edge) {
        addVertex(a);
        addVertex(b);
        E old = adjacency.get(a).put(b, edge);
        adjacency.get(b).put(a, edge);
        if (old != null) edges.remove(old);
        edges.add(edge);
    }

    /**
     * @return the edge between the two vertices, or null when there is none
     */
    public E getEdge(V a, V b) {
        Map<V, E> n = adjacency.get(a);
        return (n == null) ? null : n.get(b);
    }

    public LinkedList<V> getVertexNeighbours(V v) {
        return new LinkedList<V>(adjacency.get(v).keySet());
    }

    public LinkedList<E> getEdges(V v) {
        return new LinkedList<E>(adjacency.get(v).values());
    }

    public LinkedList<E> getEdges() {
        return new LinkedList<E>(edges);
    }

    /**
     * @return the vertices in the order they were added
     */
    public LinkedList<V> getVertices() {
        return new LinkedList<V>(adjacency.keySet());
    }

    public int countVertices() {
        return adjacency.size();
    }

    public int countEdges() {
        return edges.size();
    }

    /**
     * @return the subgraph induced by the given vertices: those vertices and every edge between
     *         two of them
     */
    public SimpleGraph<V, E> copySubgraph(LinkedList<V> vertices) {
        SimpleGraph<V, E> g = new SimpleGraph<V, E>();
        for (V v : vertices) g.addVertex(v);
        for (V v : vertices)
            for (Map.Entry<V, E> e : adjacency.get(v).entrySet())
                if (g.adjacency.containsKey(e.getKey()) && g.getEdge(v, e.getKey()) == null)
                    g.addEdge(v, e.getKey(), e.getValue());
        return g;
    }
}
