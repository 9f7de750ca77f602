package jbcl.calc.numeric.functions;

/**
 * A function of a vector argument which also gives its gradient.
 */
public interface FunctionWithGradient extends MultidimensionalFunction {

	/**
	 * Evaluates the function and its gradient at a given point.
	 *
	 * @param x coordinates of the point
	 * @param grad array of x.length elements where the gradient at x is stored
	 * @return value of the function at x
	 */
	public double evaluate(double[] x, double[] grad);
}
