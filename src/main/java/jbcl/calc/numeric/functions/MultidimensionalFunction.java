package jbcl.calc.numeric.functions;

/**
 * A real function of a vector argument.
 */
public interface MultidimensionalFunction {

	/**
	 * Evaluates the function at a given point.
	 *
	 * @param x coordinates of the point
	 * @return value of the function at x
	 */
	public double evaluate(double[] x);

	/**
	 * Returns a copy of this function.
	 */
	public Object clone();
}
