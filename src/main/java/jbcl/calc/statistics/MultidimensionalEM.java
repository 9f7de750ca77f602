package jbcl.calc.statistics;

import java.util.logging.Logger;

import jbcl.calc.numeric.functions.MultidimensionalFunction;
import jbcl.util.JBCLLogger;

/**
 * Algorithm for expectation maximization of mixtures of multidimensional
 * distributions.
 *
 */
public class MultidimensionalEM {
	// Maximum number of iterations of expectation maximization algorithm. 
	public static int MAX_ITERATIONS = 50;
	// Convergence criterion
	public static double MAX_EPSILON = 1e-6;
	//Log likelihood of last calculated distribution mixture
	public double logLikelihood;

	private double[] fractions;
	private int distributionCount;
	private int pointCount;
	private MultidimensionalFunction[] distributions;
	private double[][] points;
	private double[][] responsibilities;

	/**
	 * Creates an expectation maximization algorithm for given set of points
	 * drawn from probability mixture of distributions.
	 * 
	 * @param distr
	 *            distributions in the mixture
	 * @param points
	 *            points (arrays of values) drawn with respect to distribution
	 *            mixture
	 */
	public MultidimensionalEM(MultidimensionalFunction[] distr, double[][] points) {
		// Only the first distribution is checked. A later one that is not
		// MultidimensionalEstimable fails with ClassCastException in maximizationStep.
		if (!(distr[0] instanceof MultidimensionalEstimable)) {
			logger
					.severe("A given distribution function do not implement MultidimensionalEstimable interface\n"
							+ "\tCannot create an EM optimizer.");
			throw new ClassCastException();
		}
		distributionCount = distr.length;
		pointCount = points.length;
		distributions = distr;
		responsibilities = new double[distributionCount][pointCount];
		fractions = new double[distributionCount];
		for (int i = 0; i < fractions.length; i++)
			fractions[i] = 1.0 / distributionCount;
		this.points = points;
		// -Double.MAX_VALUE keeps the first convergence check from passing.
		logLikelihood = -Double.MAX_VALUE;
	}

	/**
	 * Restarts maximization step of EM algorithm. After that new call od
	 * computeDistributions() will restart EM algorithm without information
	 * about previous distributions and responsibilities.
	 */
	public void restartMaximization() {
		randomizeResponsibilities();
		maximizationStep();
	}

	/**
	 * Restarts expectation step of EM algorithm. After that new call od
	 * computeDistributions() will restart EM algorithm with information about
	 * previous distributions but without information about previous
	 * responsibilities.
	 */
	public void restartExpectation() {
		expectationStep();
	}

	/**
	 * Returns i-th distribution from distribution mixture computed in last
	 * performed estimation.
	 * 
	 * @param i
	 *            the number of distribution
	 * @return function describing last calculated probability distribution of 
	 * 		<code>i</code>-th distribution
	 */
	public MultidimensionalFunction getDistribution(int i) {
		return distributions[i];
	}

	/**
	 * Returns fraction (<code>w<sub>i</sub></code> of i-th distribution in the
	 * mixture from last performed estimation.
	 * 
	 * @param i
	 *            the number of distribution
	 * @return w<sub>i</sub> (fraction) of i-th distribution
	 */
	public double getFraction(int i) {
		return fractions[i];
	}

	/**
	 * Computes distribution that describes given set of points.
	 * @return computed distributions
	 */
	public MultidimensionalFunction[] computeDistributions() {
		int counter = 0;
		while (counter < MAX_ITERATIONS) {
			expectationStep();
			maximizationStep();
			for (int i = 0; i < distributionCount; i++)
				System.err.println("# Iteration " + counter + " "
						+ fractions[i] + "\n" + distributions[i]);
			counter++;
			// previousLogLikelihood is set in expectationStep, so this compares the last two E
			// steps. Each iteration also prints every component to stderr.
			if (Math.abs(previousLogLikelihood - logLikelihood) < MAX_EPSILON) {
				break;
			}
		}
		logger.finest("Converged after " + counter + " iterations");
		sortDistributions();
		return distributions;
	}

	/**
	 * Computes distribution that describes given set of points. Results are
	 * choosen in the procedure that perform many estimations with different
	 * starting responsibilities.
	 * 
	 * @param restarts
	 *            number of runs with different starting responsibilities
	 * @return computed distributions
	 */
	public MultidimensionalFunction[] computeDistributions(int restarts) {
		MultidimensionalFunction[] bestDistributions = new MultidimensionalFunction[distributions.length];
		MultidimensionalFunction[] initialDistributions = new MultidimensionalFunction[distributions.length];
		double bestLogLikelihood = -Double.MAX_VALUE;
		double[] bestFractions = new double[distributions.length];
		for (int i = 0; i < distributions.length; i++)
			bestDistributions[i] = initialDistributions[i] = (MultidimensionalFunction) distributions[i]
					.clone();
		for (int j = 0; j < restarts; j++) {
			for (int i = 0; i < distributions.length; i++)
				distributions[i] = (MultidimensionalFunction) initialDistributions[i]
						.clone();
			restartMaximization();
			computeDistributions();
			if (this.logLikelihood > bestLogLikelihood) {
				for (int i = 0; i < distributions.length; i++) {
					bestDistributions[i] = (MultidimensionalFunction) distributions[i]
							.clone();
					bestFractions[i] = getFraction(i);
				}
				bestLogLikelihood = this.logLikelihood;
			}
		}
		// With restarts = 0 this installs clones of the starting distributions, all fractions 0
		// and a log-likelihood of -Double.MAX_VALUE.
		for (int i = 0; i < distributions.length; i++) {
			distributions[i] = bestDistributions[i];
			fractions[i] = bestFractions[i];
		}
		logLikelihood = bestLogLikelihood;
		sortDistributions();
		return distributions;
	}

	// Log likelihood of previous estimation step
	private double previousLogLikelihood = -Double.MAX_VALUE;

	private static final Logger logger = JBCLLogger.getLogger();

	// Calculates responsibilities of distributions in the distribution mixture
	private void expectationStep() {
		previousLogLikelihood = logLikelihood;
		logLikelihood = 0;
		double[] tmp = new double[distributionCount];
		double[] sumOfResponsibilities = new double[distributionCount];
		double sum;
		for (int i = 0; i < pointCount; i++) {
			sum = 0;
			for (int j = 0; j < distributionCount; j++) {
				tmp[j] = distributions[j].evaluate(points[i]) * fractions[j];
				// Negative function values are clipped so responsibilities stay in [0, 1]. If all
				// are 0 for a point, sum is 0, the log-likelihood becomes -infinity and that
				// point's responsibilities are NaN.
				if (tmp[j] < 0.0)
					tmp[j] = 0.0;
				sum += tmp[j];
			}
			logLikelihood += Math.log(sum);
			for (int j = 0; j < distributionCount; j++) {
				responsibilities[j][i] = tmp[j] / sum;
				sumOfResponsibilities[j] += responsibilities[j][i];
			}
		}
		double norma = 0.0;
		for (int i = 0; i < distributionCount; i++)
			norma += sumOfResponsibilities[i];
		// Each point's responsibilities sum to 1, so norma equals pointCount. Each fraction is
		// then the mean responsibility of its component.
		for (int i = 0; i < distributionCount; i++)
			fractions[i] = sumOfResponsibilities[i] / norma;
	}

	// Randomizes response array (making some kind of "guessing" of initial
	// point responsibilities).
	private void randomizeResponsibilities() {
		for (int i = 0; i < pointCount; i++) {
			double s = 0.0;
			for (int j = 0; j < distributionCount; j++) {
				responsibilities[j][i] = RandGenerator.randUniform();
				s += responsibilities[j][i];
			}
			for (int j = 0; j < distributionCount; j++)
				responsibilities[j][i] /= s;
		}
	}

	// Calculates the maximum likelihood distribution in all distributions in
	// the distribution mixture
	private void maximizationStep() {
		for (int i = 0; i < distributionCount; i++) {
			MultidimensionalEstimable f = (MultidimensionalEstimable) distributions[i];
			f.estimate(points, responsibilities[i]);
		}
	}

	/**
	 * Sorts distributions (with their fractions) in descending order of their
	 * fractions.
	 */
	private void sortDistributions() {
		boolean swapped;
		do {
			swapped = false;
			for (int i = 1; i < distributionCount; i++) {
				// Swaps fraction and distribution together so they stay paired. Equal fractions
				// keep their order.
				if (fractions[i - 1] < fractions[i]) {
					double tmpf = fractions[i];
					MultidimensionalFunction tmpd = distributions[i];
					fractions[i] = fractions[i - 1];
					distributions[i] = distributions[i - 1];
					distributions[i - 1] = tmpd;
					fractions[i - 1] = tmpf;
					swapped = true;
				}
			}
		} while (swapped);
	}
}
