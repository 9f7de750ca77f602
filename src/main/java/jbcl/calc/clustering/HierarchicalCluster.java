package jbcl.calc.clustering;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.algorithms.patterns.Visitor;
import jbcl.algorithms.trees.BinaryNode;
import jbcl.algorithms.trees.DepthFirst;
import jbcl.util.JBCLLogger;

/**
 * A cluster obtained by the agglomerative algorithm of hierarchical clustering.
 */
public class HierarchicalCluster<E>
	extends BinaryNode<E>
	implements Comparable<HierarchicalCluster<E>>
{
	/**
	 * A leaf corresponding to an original instance. In this case the cluster does not have any left 
	 * and right children and does not have any distance.
	 * @param id Id of the object represented by this leaf  
	 * @param obj Object represented by this leaf itself
	 */
	public HierarchicalCluster(int id, E obj) { 
		// A leaf keeps its object as the item and a zero distance; only leaves carry a non-null
		// item, which writeDot uses to draw them as labelled boxes.
		super(obj); 
		clusterId = id;
		distance = 0;
	}
	
	/**
	 * A node corresponding to a cluster composed of two objects represented by children subtrees (and most probably
	 * containing many more objects).
	 * 
	 * @param id Id of the resultant cluster
	 * @param left Cluster to be joined to the one that was specified as the right one to obtain a bigger, 
	 * 			   agglomerative cluster 
	 * @param right Cluster to be joined to the one that was specified as the left one to obtain a bigger, 
	 * 			    agglomerative cluster 
	 * @param dist Distance between the two clusters
	 */
	public HierarchicalCluster(int id, BinaryNode<E> left, BinaryNode<E> right, double dist) { 
		// An inner node has no item of its own, so writeDot draws it as a bare point.
		super(null, left, right); 
		clusterId = id;
		distance = dist;
	}
	
	/**
	 * Clusters are compared by their cluster ids and distance.
	 * @see java.lang.Comparable#
	 */
	public int compareTo(HierarchicalCluster<E> o) {
		// Ordering is by cluster id first; distance only decides between clusters with equal ids.
		if (clusterId < o.clusterId) return -1;
		if (clusterId > o.clusterId) return 1;
		if (distance < o.distance) return -1;
		if (distance > o.distance) return 1;
		return 0;
	}
	
	/**
	 * Distance by which two children clusters are distant from each other. 
	 */
	public final double distance;
	/**
	 * Id assigned to this cluster - should be equal to an index of this cluster in an array of clusters. 
	 */
	public final int clusterId;
	private static final long serialVersionUID = 10001;
	
	@Override
	public void writeDot(PrintWriter out)
	{
		// Levels are assigned in a pre-order pass before printing, because LevelAssigner needs a
		// parent's level set before it visits the children.
		DepthFirst<HierarchicalCluster<E>> clusterTree = new DepthFirst<HierarchicalCluster<E>>(this);
		LevelAssigner levels = new LevelAssigner(); 
		clusterTree.previsitNodes(levels);
		
		try
		{
			out.println("graph Clustering_Results {");
			
			// Print out all nodes
			LinkedList<HierarchicalCluster<E>> clusterQueue = new LinkedList<HierarchicalCluster<E>>();
			HierarchicalCluster<E> curNode;
			clusterQueue.add(this);
			// The queue loop below only defines children, so the root is defined here on its own.
			out.printf("n%d [label=\"root\",shape=point];\n", clusterId);
			while (!clusterQueue.isEmpty())
			{
				curNode = clusterQueue.removeFirst();
				HierarchicalCluster<E> left = (HierarchicalCluster<E>) curNode.getLeft(),
						right = (HierarchicalCluster<E>) curNode.getRight();
				// Only nodes with both children are expanded, and each child is defined by its
				// parent, so every node is printed exactly once.
				if (left != null && right != null)
				{
					// Define the left child
					if (left.getItem() == null)
						out.printf("n%d [shape=point];\n", left.clusterId);
					else
						out.printf("n%d [label=\"%s\",shape=box];\n", 
								left.clusterId,
								left.getItem());
					// Define the right child
					if (right.getItem() == null)
						out.printf("n%d [shape=point];\n", right.clusterId);
					else
						out.printf("n%d [label=\"%s\",shape=box];\n", 
								right.clusterId,
								right.getItem());
					//Define edges to both of them
					out.printf("n%d -- n%d;\n", curNode.clusterId, left.clusterId);
					out.printf("n%d -- n%d;\n", curNode.clusterId, right.clusterId);
					
					// Appending at the tail makes this a breadth-first walk, one tree level after
					// another.
					clusterQueue.addLast(left); clusterQueue.addLast(right);
				}
			}
			// Define ranks
			out.println("{ rank=source; \"n" + clusterId+"\";}"); // root of the tree
			// Ids are scanned from 0 up to the root's id, so any id larger than the root's gets no
			// rank line.
			for (int l = 1; l <= levels.maxLevel; ++l)
			{
				int levelCount = 0;
				String levelRank = "{ rank=same; ";
				for (int i = 0; i <= clusterId; ++i)
				{
					// Ids with no level come back as Integer.MAX_VALUE, so they match no level
					// here.
					if (levels.levelOf(i) == l) { levelRank += "\"n"+i+"\";"; ++levelCount; } 
				}
				
				// A level may hold only nodes that later became leaves (-1); such a level is empty
				// and is skipped.
				if (levelCount > 0) out.println(levelRank+"}");
			}
			String leavesRank = "{ rank=sink; ";
			for (int i = 0; i <= clusterId; ++i)
			{
				// All leaves share the sink rank, whatever their depth.
				if (levels.levelOf(i) == -1) 
					leavesRank += "\"n"+i+"\";";
			}
			out.println(leavesRank+"}");
			
			out.println("}");
		} catch (Exception e)
		{
			// Errors are logged and not rethrown, so the output may stop partway through.
			logger.severe("Error while writing an output file for a tree\n" + e);
			e.printStackTrace();
		}
	}
	
	// Private members
	
	/**
	 * Assigns tree levels to cluster ids; leaves get the level -1.
	 */
	private final class LevelAssigner implements Visitor
	{
		/**
		 * An id never visited has no level; MAX_VALUE keeps it out of every rank.
		 */
		public final int levelOf(Integer id) 
		{ 
			if (levels.containsKey(id))
				return levels.get(id);
			else
				return Integer.MAX_VALUE;
		}
		
		private HashMap<Integer, Integer> levels = new HashMap<Integer, Integer>();
		
		@Override
		public boolean visit(Object element)
		{
			@SuppressWarnings("unchecked")
			HierarchicalCluster<E> curElem = (HierarchicalCluster<E>)element;
			// Returning false stops the walk from descending below a leaf.
			if (curElem.getLeft() == null) // Leaf
			{
				levels.put(curElem.clusterId, -1);
				return false;
			}
			else if (!levels.containsKey(curElem.clusterId)) // Root
				levels.put(curElem.clusterId, 0);
			// Children get the parent's level plus one. For root 5 with children 3 and 4, both get
			// 1 and maxLevel becomes 1. A leaf child is later reset to -1 when it is visited.
			currentLevel = levels.get(curElem.clusterId) + 1;
			if (currentLevel > maxLevel) maxLevel = currentLevel;
			levels.put(((HierarchicalCluster<E>) curElem.getLeft()).clusterId, currentLevel);
			levels.put(((HierarchicalCluster<E>) curElem.getRight()).clusterId, currentLevel);
			return true;
		}
		
		private int currentLevel;
		
		/**
		 * Starts at -1, so a tree that is a single leaf produces no level ranks.
		 */
		public int maxLevel = -1;
	}
	
	private static final Logger logger = JBCLLogger.getLogger();
}
