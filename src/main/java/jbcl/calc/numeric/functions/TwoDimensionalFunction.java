package jbcl.calc.numeric.functions;

/**
 * A real function of two real variables.
 */
public interface TwoDimensionalFunction {

	/**
	 * Evaluates the function at the point (x, y).
	 *
	 * @param x first argument
	 * @param y second argument
	 * @return value of the function at (x, y)
	 */
	public double evaluate(double x, double y);
}
