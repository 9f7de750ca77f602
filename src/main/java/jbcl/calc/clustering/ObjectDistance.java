package jbcl.calc.clustering;

/**
 * Distance between two objects.
 *
 * @param <E> type of the objects
 */
public interface ObjectDistance<E>
{
	/**
	 * @return the distance between the two objects
	 */
	public double evaluate(E first, E second);
}
