package jbcl.calc.statistics.kernels;

import jbcl.calc.numeric.functions.FunctionWithDerivative;
import jbcl.calc.statistics.SimpleStatistics;

/**
 * Standard normal kernel for kernel density estimation.
 */
public class NormalKernel implements FunctionWithDerivative
{
	private static final double norm = 1.0 / Math.sqrt(2.0 * Math.PI);

	/**
	 * Kernel value K(u) = exp(-u^2/2) / sqrt(2 pi).
	 */
	public double evaluate(double u)
	{
		return norm * Math.exp(-0.5 * u * u);
	}

	/**
	 * Kernel value; its derivative -u K(u) goes to deriv[0].
	 */
	public double evaluate(double u, double[] deriv)
	{
		double k = evaluate(u);
		deriv[0] = -u * k;
		return k;
	}

	@Override
	public NormalKernel clone()
	{
		return new NormalKernel();
	}

	/**
	 * Bandwidth by the normal-reference rule, h = (4/(3n))^(1/5) * sd, optimal
	 * when the data are normal.
	 *
	 * @param data sample
	 * @return bandwidth
	 */
	public static double findOptimalBandwidth(double[] data)
	{
		double sd = Math.sqrt(SimpleStatistics.variance(data));
		return Math.pow(4.0 / (3.0 * data.length), 0.2) * sd;
	}
}
