package jbcl.calc.numeric.functions;

/**
 * A real function of one real variable.
 */
public interface Function {

	/**
	 * Evaluates the function at a given point.
	 *
	 * @param x argument
	 * @return value of the function at x
	 */
	public double evaluate(double x);

	/**
	 * Returns a copy of this function.
	 */
	public Object clone() throws CloneNotSupportedException;
}
