package jbcl.calc.clustering;

/**
 * Finds the medoid of a set of objects: the object with the smallest sum of distances to all the
 * others.
 *
 * @param <E> type of the objects
 */
public class Medoid<E>
{
	/**
	 * @param items the objects, all of type E
	 * @param distance distance function between objects
	 * @return the medoid; the first one when several objects have the same sum
	 */
	@SuppressWarnings("unchecked")
	public E find(Object[] items, ObjectDistance<E> distance)
	{
		E best = null;
		double bestSum = Double.MAX_VALUE;
		for (Object candidate : items)
		{
			double sum = 0;
			for (Object other : items) sum += distance.evaluate((E) candidate, (E) other);
			if (sum < bestSum)
			{
				bestSum = sum;
				best = (E) candidate;
			}
		}
		return best;
	}
}
