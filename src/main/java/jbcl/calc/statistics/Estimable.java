package jbcl.calc.statistics;

/**
 * A distribution whose parameters can be estimated from one-dimensional data.
 */
public interface Estimable {

	/**
	 * Estimates the parameters from data.
	 *
	 * @param data observations
	 */
	public void estimate(double[] data);

	/**
	 * Estimates the parameters from weighted data.
	 *
	 * @param data observations
	 * @param weights weight of each observation
	 */
	public void estimate(double[] data, double[] weights);
}
