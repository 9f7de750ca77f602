package jbcl.calc.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import jbcl.algorithms.patterns.Visitor;
import jbcl.algorithms.trees.BinaryNode;
import jbcl.algorithms.trees.DepthFirst;

/**
 * Hierarchical agglomerative clustering: starting from single objects, the two closest clusters
 * are joined until one cluster holds all the objects. The result is a binary tree of clusters.
 *
 * @param <E> type of the clustered objects
 */
public class HierarchicalAgglomerativeClustering<E>
{
	/**
	 * @param distance distance function between objects; the cluster distance given to
	 *                 <code>clustering</code> is built on it
	 * @param objects objects to be clustered
	 */
	public HierarchicalAgglomerativeClustering(ObjectDistance<E> distance, E[] objects)
	{
		this.objects = objects;
	}

	/**
	 * Clusters the objects. Leaves get the ids 0..n-1 of the objects, each merge the next free id,
	 * so the root of n objects has the id 2n-2.
	 *
	 * @param measure distance between clusters; the closest pair is merged at every step
	 * @return the root of the tree of clusters
	 */
	public HierarchicalCluster<E> clustering(ClusterDistance<E> measure)
	{
		int n = objects.length;
		ArrayList<HierarchicalCluster<E>> clusters = new ArrayList<HierarchicalCluster<E>>(n);
		ArrayList<List<E>> members = new ArrayList<List<E>>(n);
		for (int i = 0; i < n; ++i)
		{
			clusters.add(new HierarchicalCluster<E>(i, objects[i]));
			List<E> items = new ArrayList<E>();
			items.add(objects[i]);
			members.add(items);
		}
		// distances between the current clusters, computed once for each pair
		double[][] d = new double[n][n];
		for (int i = 0; i < n; ++i)
			for (int j = 0; j < i; ++j) d[i][j] = d[j][i] = measure.evaluate(members.get(i), members.get(j));

		// a merged cluster takes the place of its left part; the place of its right part is emptied
		HierarchicalCluster<E> root = (n == 0) ? null : clusters.get(0);
		for (int nextId = n; nextId < 2 * n - 1; ++nextId)
		{
			int best_i = -1, best_j = -1;
			for (int i = 0; i < n; ++i)
				for (int j = i + 1; j < n; ++j)
					if (clusters.get(i) != null && clusters.get(j) != null
							&& (best_i < 0 || d[i][j] < d[best_i][best_j])) { best_i = i; best_j = j; }

			root = new HierarchicalCluster<E>(nextId, clusters.get(best_i), clusters.get(best_j), d[best_i][best_j]);
			List<E> items = new ArrayList<E>(members.get(best_i));
			items.addAll(members.get(best_j));
			clusters.set(best_i, root);
			members.set(best_i, items);
			clusters.set(best_j, null);
			for (int k = 0; k < n; ++k)
				if (k != best_i && clusters.get(k) != null)
					d[best_i][k] = d[k][best_i] = measure.evaluate(items, members.get(k));
		}
		return root;
	}

	/**
	 * Cuts the tree by a distance: returns the largest subtrees whose merge distance is not above
	 * the cutoff. A leaf is a cluster of its own.
	 *
	 * @param cutoff the largest merge distance within a cluster
	 * @param tree the tree of clusters
	 * @return the clusters, left to right
	 */
	public Collection<BinaryNode<E>> rootsByCutoff(final double cutoff, HierarchicalCluster<E> tree)
	{
		return cut(tree, node -> node.distance > cutoff);
	}

	/**
	 * Cuts the tree after a number of merges: the merges are taken in the order of their ids until
	 * the given share of the objects belongs to clusters of two or more objects.
	 *
	 * @param ratio the share of clustered objects, e.g. 0.35
	 * @param tree the tree of clusters
	 * @return the clusters, left to right
	 */
	public Collection<BinaryNode<E>> rootsByRatio(double ratio, HierarchicalCluster<E> tree)
	{
		final ArrayList<HierarchicalCluster<E>> merges = new ArrayList<HierarchicalCluster<E>>();
		new DepthFirst<HierarchicalCluster<E>>(tree).previsitNodes(new Visitor<HierarchicalCluster<E>>()
		{
			public boolean visit(HierarchicalCluster<E> node)
			{
				if (node.getLeft() != null) merges.add(node);
				return true;
			}
		});
		Collections.sort(merges);
		int n = getClusterItems(tree).size(), clustered = 0, lastId = -1;
		for (HierarchicalCluster<E> merge : merges)
		{
			if (clustered >= ratio * n) break;
			lastId = merge.clusterId;
			if (merge.getLeft().getLeft() == null) ++clustered;
			if (merge.getRight().getLeft() == null) ++clustered;
		}

		final int maxId = lastId;
		return cut(tree, node -> node.clusterId > maxId);
	}

	/**
	 * The largest subtrees that are leaves or whose merge is not split; the walk goes down
	 * through every split merge.
	 */
	private Collection<BinaryNode<E>> cut(HierarchicalCluster<E> tree, final Predicate<HierarchicalCluster<E>> split)
	{
		final LinkedList<BinaryNode<E>> roots = new LinkedList<BinaryNode<E>>();
		new DepthFirst<HierarchicalCluster<E>>(tree).previsitNodes(new Visitor<HierarchicalCluster<E>>()
		{
			public boolean visit(HierarchicalCluster<E> node)
			{
				if (node.getLeft() != null && split.test(node)) return true;
				roots.add(node);
				return false;
			}
		});
		return roots;
	}

	/**
	 * @param cluster a cluster of the tree
	 * @return the objects of the cluster, as its leaves go from left to right
	 */
	public List<E> getClusterItems(BinaryNode<E> cluster)
	{
		final List<E> items = new ArrayList<E>();
		new DepthFirst<BinaryNode<E>>(cluster).previsitNodes(new Visitor<BinaryNode<E>>()
		{
			public boolean visit(BinaryNode<E> node)
			{
				if (node.getLeft() == null) items.add(node.getItem());
				return true;
			}
		});
		return items;
	}

	/**
	 * Hands the nodes of a tree to a printer, every node after both of its children, so that the
	 * lines printed can be read back one by one.
	 *
	 * @param tree the tree of clusters
	 * @param printer prints a single node
	 */
	public void writeClusteringTree(BinaryNode<E> tree, Visitor<BinaryNode<E>> printer)
	{
		// pre-order taken backwards puts every node after its subtrees
		final LinkedList<BinaryNode<E>> nodes = new LinkedList<BinaryNode<E>>();
		new DepthFirst<BinaryNode<E>>(tree).previsitNodes(new Visitor<BinaryNode<E>>()
		{
			public boolean visit(BinaryNode<E> node)
			{
				nodes.addFirst(node);
				return true;
			}
		});
		for (BinaryNode<E> node : nodes) printer.visit(node);
	}

	private final E[] objects;
}
