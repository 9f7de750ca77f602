package jbcl.calc.clustering;

import java.util.List;

/**
 * Distances between clusters used by the agglomerative clustering, each built on a distance between
 * objects.
 *
 * @param <E> type of the clustered objects
 */
public class ClusteringStrategies<E>
{
	/**
	 * Single link: the distance between the closest pair of members.
	 */
	public ClusterDistance<E> singleLink(final ObjectDistance<E> distance)
	{
		return new ClusterDistance<E>()
		{
			public double evaluate(List<E> first, List<E> second)
			{
				double min = Double.MAX_VALUE;
				for (E a : first)
					for (E b : second) min = Math.min(min, distance.evaluate(a, b));
				return min;
			}
		};
	}

	/**
	 * Complete link: the distance between the farthest pair of members.
	 */
	public ClusterDistance<E> completeLink(final ObjectDistance<E> distance)
	{
		return new ClusterDistance<E>()
		{
			public double evaluate(List<E> first, List<E> second)
			{
				double max = -Double.MAX_VALUE;
				for (E a : first)
					for (E b : second) max = Math.max(max, distance.evaluate(a, b));
				return max;
			}
		};
	}

	/**
	 * Average link: the mean distance over all pairs of members.
	 */
	public ClusterDistance<E> averageLink(final ObjectDistance<E> distance)
	{
		return new ClusterDistance<E>()
		{
			public double evaluate(List<E> first, List<E> second)
			{
				double sum = 0;
				for (E a : first)
					for (E b : second) sum += distance.evaluate(a, b);
				return sum / (first.size() * second.size());
			}
		};
	}
}
