package jbcl.algorithms.graphs;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * The connected components of a graph, found when the object is created.
 *
 * @param <V> the type of the vertices
 * @param <E> the type of the edges
 */
public class ConnectedComponents<V, E> {

    private final LinkedList<LinkedList<V>> components = new LinkedList<LinkedList<V>>();

    public ConnectedComponents(SimpleGraph<V, E> graph) {
        HashSet<V> visited = new HashSet<V>();
        for (V v : graph.getVertices()) {
            if (visited.contains(v)) continue;
            LinkedList<V> component = new LinkedList<V>();
            LinkedList<V> queue = new LinkedList<V>();
            queue.add(v);
            visited.add(v);
            while (!queue.isEmpty()) {
                V u = queue.removeFirst();
                component.add(u);
                for (V w : graph.getVertexNeighbours(u))
                    if (visited.add(w)) queue.add(w);
            }
            components.add(component);
        }
    }

    public int countComponents() {
        return components.size();
    }

    /**
     * @return the vertices of the component of the given index (from 0)
     */
    public LinkedList<V> getComponentVertices(int index) {
        return components.get(index);
    }
}
