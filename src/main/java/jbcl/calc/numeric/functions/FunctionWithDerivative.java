package jbcl.calc.numeric.functions;

/**
 * A function of one variable which also gives its first derivative.
 */
public interface FunctionWithDerivative extends Function {

	/**
	 * Evaluates the function and its first derivative at a given point.
	 *
	 * @param x argument
	 * @param deriv array of at least one element; the derivative at x is stored in deriv[0]
	 * @return value of the function at x
	 */
	public double evaluate(double x, double[] deriv);
}
