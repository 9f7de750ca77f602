package jbcl.calc.clustering;

import java.util.List;

/**
 * Distance between two clusters, given as the lists of their members; the agglomerative
 * clustering joins the pair of clusters for which it is the smallest.
 *
 * @param <E> type of the clustered objects
 */
public interface ClusterDistance<E>
{
	/**
	 * @return the distance between the two clusters
	 */
	public double evaluate(List<E> first, List<E> second);
}
