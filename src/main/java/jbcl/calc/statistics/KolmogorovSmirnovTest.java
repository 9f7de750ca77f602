package jbcl.calc.statistics;

import java.util.Arrays;

import jbcl.calc.numeric.functions.Function;
import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;

/**
 * Kolmogorov-Smirnov and two-dimensional two sample Kolmogorov-Smirnov tests
 * 
 */
public class KolmogorovSmirnovTest {
	
	/**
	 * This method calculates the Kolmogorov-Smirnov statisic D of empirical 
	 * distribution of measured sample <strong>x</strong> and some theoretical 
	 * distribution <it>f</strong> normalized in the range [0,1], i.e. 
	 * a cumulative probability density function. The result is a pair of
	 * statistic D and probability P.
	 * 
	 * @param f
	 *            Theoretical value of cumulative probability distribution
	 *            function.
	 * @param sample
	 *            The sample to be tested.
	 * @return Pair of calculated statistic D and p-value P.
	 *         P>0.05 indicate correct hypothesis, while P< 0.05 indicates a
	 *         wrong hypothesis.
	 */
	public static TwoTuple<Double, Double> test(double[] sample, Function f) {
		double previous = 0.0;
		double dvalue = 0.0;

		// Sorts the caller's array in place.
		Arrays.sort(sample);
		int dataLength = sample.length;

		for (int i = 0; i < sample.length; ++i) {
			double d = (double) (i + 1) / dataLength;
			double fExpected = f.evaluate(sample[i]);
			// First time the loop executes this will compare the expected value with the
			// empirical distribution function just below (0.0) and at (1/n) the first point
			double dt = Math.max(Math.abs(previous - fExpected), Math.abs(d
					- fExpected));
			if (dt > dvalue)
				dvalue = dt;
			previous = d;
		}

		// p-value Evaluation
		double sqrt = Math.sqrt((double) dataLength);
		// Scales D by an effective sample size. Example: n = 100 gives 10 + 0.12 + 0.011 = 10.131.
		double p = kolmogorovProbability((sqrt + 0.12 + 0.11 / sqrt)
				* dvalue);

		return Tuple.tuple(dvalue, p);
	}

	/**
	 * This method calculates the two sample Kolmogorov-Smirnov statisic D
	 * of two empirical probability distributions. The result is a pair of the
	 * statistic D and probability P.
	 * 
	 * @param sample1
	 *            The first sample to be tested.
	 * @param sample2
	 *            The second sample to be tested.
	 * @return Pair of calculated statistic D and p-value P.
	 *         P>0.05 indicate correct hypothesis, while P< 0.05 indicates a
	 *         wrong hypothesis.
	 */
	public static TwoTuple<Double, Double> test(double[] sample1, double[] sample2) {
		int i = 0;
		int j = 0;
		double fd1 = .0;
		double fd2 = .0;

		// Both caller arrays are sorted in place.
		Arrays.sort(sample1);
		Arrays.sort(sample2);
		double dd = 0.0;

		int n1 = sample1.length;
		int n2 = sample2.length;

		while (i < sample1.length && j < sample2.length) {
			double d1 = sample1[i];
			double d2 = sample2[j];
			// On equal values both indices advance, so ties step both empirical functions
			// together. The loop stops once either sample is used up.
			if (d1 <= d2) {
				fd1 = (double) ++i / (double) n1;
			}
			if (d2 <= d1) {
				fd2 = (double) ++j / (double) n2;
			}
			double dt = Math.abs(fd2 - fd1);
			if (dt > dd)
				dd = dt;
		}
		// Effective size n1*n2/(n1+n2). Example: 100 and 100 give sqrt(50), about 7.07.
		double d = Math.sqrt((double) n1 * n2 / (double) (n1 + n2));

		return Tuple.tuple(dd, kolmogorovProbability((d + 0.12 + 0.11 / d) * dd));
	}

	
	// Kolmogorov-Smirnov probability function evaluated as an alternating
	// series; returns 1.0 if the series does not converge.
	private static double kolmogorovProbability(double d) {
		double sign = 2.0;
		double Fd = 0;
		double prevTerm = 0;
		double e = d * -2.0 * d;

		// Maximum number of iteration is 100.
		for (int i = 1; i <= 100; i++) {
			// Terms of 2 * sum (-1)^(k-1) exp(-2 k^2 d^2). Example: d = 1 gives 0.2707 - 0.00067 +
			// ..., about 0.27.
			double term = sign * Math.exp(e * i * i);
			Fd += term;
			// Kolmogorov-Smirnov convergence criterion
			if (Math.abs(term) <= prevTerm * 0.001 || Math.abs(term) <= Fd * 1.0E-8)
				return Fd;
			sign = -sign;
			prevTerm = Math.abs(term);
		}
		return 1.0;
	}

	/**
	 * This method calculates the two dimensional two sample Kolmogorov-Smirnov
	 * statisic D of two empirical probability densities. The result is a pair
	 * of the statistic D and probability P.
	 * 
	 * @param x1
	 *            Values of the first variable (first sample), measured for the
	 *            first probability density distribution.
	 * @param y1
	 *            Values of the second variable (first sample), measured for the
	 *            first probability density distribution.
	 * @param x2
	 *            Values of the first variable (second sample), measured for the
	 *            second probability density distribution.
	 * @param y2
	 *            Values of the second variable (second sample), measured for
	 *            the second probability density distribution.
	 * @return Pair of calculated statistics D and p-value P. Estimated
	 *         probability above 0.05 indicates true hypothesis.
	 */
	public static TwoTuple<Double, Double> test(double[] x1, double[] y1,
			double[] x2, double[] y2) {
		int n1 = x1.length;
		int n2 = x2.length;
		double[] d1, d2;
		d1 = new double[4];
		d2 = new double[4];
		double d = 0.0;

		for (int i = 0; i < n1; i++) {
			// d1 and d2 are overwritten by each call. Every point of each sample serves as the
			// origin in turn.
			countQuadrants(x1[i], y1[i], x1, y1, n1, d1);
			countQuadrants(x1[i], y1[i], x2, y2, n2, d2);
			d = Math.max(d, Math.abs(d1[0] - d2[0]));
			d = Math.max(d, Math.abs(d1[1] - d2[1]));
			d = Math.max(d, Math.abs(d1[2] - d2[2]));
			d = Math.max(d, Math.abs(d1[3] - d2[3]));
		}

		double dd = 0.0;
		for (int i = 0; i < n2; i++) {
			countQuadrants(x2[i], y2[i], x1, y1, n1, d1);
			countQuadrants(x2[i], y2[i], x2, y2, n2, d2);
			dd = Math.max(dd, Math.abs(d1[0] - d2[0]));
			dd = Math.max(dd, Math.abs(d1[1] - d2[1]));
			dd = Math.max(dd, Math.abs(d1[2] - d2[2]));
			dd = Math.max(dd, Math.abs(d1[3] - d2[3]));
		}

		// Averages the maximum quadrant gaps found from the origins of both samples.
		d = 0.5 * (d + dd);
		double fsteq = Math.sqrt(((double) n1 * n2) / (double) (n1 + n2));
		double r1 = SimpleStatistics.correlation(x1, y1);
		double r2 = SimpleStatistics.correlation(x2, y2);

		double sq = Math.sqrt(1.0 - 0.5 * (r1 * r1 + r2 * r2));

		// The correlations of both samples reduce the statistic before the probability is
		// evaluated.
		double Z = d * fsteq / (1.0 + sq * (0.25 - 0.75 / fsteq));
		return Tuple.tuple(d, kolmogorovProbability(Z));
	}

	// count number of points in each quadrant (used in two dimensional two
	// sample Kolmogorov-Smirnov statistic calculation.
	private static void countQuadrants(final double xi, final double yi,
			double[] x, double[] y, int n, double[] d) {
		int n1 = 0, n2 = 0, n3 = 0, n4 = 0;

		for (int i = 0; i < n; i++) {
			// Points on the origin's lines, and the origin itself, fall into the lower or left
			// quadrants (n2, n3, n4). n = 0 gives NaN fractions.
			if (y[i] > yi) {
				if (x[i] > xi) {
					n1++;
				} else {
					n2++;
				}
			} else {
				if (x[i] > xi) {
					n4++;
				} else {
					n3++;
				}
			}
		}

		d[0] = (double) n1 / (double) n;
		d[1] = (double) n2 / (double) n;
		d[2] = (double) n3 / (double) n;
		d[3] = (double) n4 / (double) n;
	}

}
