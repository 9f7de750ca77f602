package jbcl.algorithms.patterns;

/**
 * A visitor called for every element that a walk reaches.
 *
 * @param <T> type of the visited elements
 */
public interface Visitor<T> {

	/**
	 * Visits an element.
	 *
	 * @param element the element reached by a walk
	 * @return false when the walk should not go below this element
	 */
	public boolean visit(T element);
}
