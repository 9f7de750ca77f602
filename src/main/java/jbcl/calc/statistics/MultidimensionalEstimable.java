package jbcl.calc.statistics;

/**
 * A distribution whose parameters can be estimated from multidimensional data.
 */
public interface MultidimensionalEstimable {

	/**
	 * Estimates the parameters from data.
	 *
	 * @param data observations, data[observation][variable]
	 */
	public void estimate(double[][] data);

	/**
	 * Estimates the parameters from weighted data.
	 *
	 * @param data observations, data[observation][variable]
	 * @param weights weight of each observation
	 */
	public void estimate(double[][] data, double[] weights);
}
