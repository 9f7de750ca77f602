package jbcl.calc.numeric.functions;

import java.util.Arrays;
import java.util.Comparator;

import jbcl.calc.statistics.Estimable;
import jbcl.calc.statistics.SimpleStatistics;

/**
 * Implements a normal one-dimensional distribution. Can estimate its parameters
 * from data and calculate measures between such distributions. Implements
 * FunctionWithDerivative, MultidimensionalFunction and Estimable.
 *
 * @noinspection WeakerAccess
 */

public class NormalDistribution implements
        FunctionWithDerivative, MultidimensionalFunction,
		Estimable
{
    private final static double sqrtTwo = Math.sqrt(2.0);

    /**
     * Evaluates normal function.
     * @param x Point of evaluation.
     * @param expected Expectation.
     * @param standardDeviation StandardDeviation.
     * @return Value of normal function at point x.
     *
     * @noinspection WeakerAccess
     */
    public static double evaluate(double x,
                           double expected,
                           double standardDeviation) {

        double mx;

        // mx is assigned in the left operand; Java evaluates left to right, so the following mx
        // reads x - expected and the product is -(x - expected)^2.
        return Math.exp(-(mx = (x - expected)) * mx /
                (2.0 * standardDeviation * standardDeviation)
        ) / (standardDeviation * Math.sqrt(2.0 * Math.PI));
    }

    /**
     * Evaluates cumulative distribution function (cdf) of normal distribution.
     * @param x Point of evaluation.
     * @param expected Expectation.
     * @param standardDeviation Standard deviation.
     * @return Valued of cdf at point x.
     *
     * @noinspection WeakerAccess
     */
    public static double evaluateCdf(double x,
                           double expected,
                           double standardDeviation) {

        // cdf = 0.5 * (1 + erf(z / sqrt(2))) with z the standardised distance; x equal to expected
        // gives 0.5.
        return 0.5 * (1.0 + SpecialFunctions.erf((x - expected) / (standardDeviation *
                sqrtTwo))
        );
    }

    // ////////////////////////////////////////////////////////////////////
    // Public methods

    /**
     * Constructs normal function using given expectation value and standard
     * deviation.
     * @param e Expectation.
     * @param sdev StandardDeviation.
     *
     * @noinspection WeakerAccess
     */
    public NormalDistribution(double e, double sdev) {

        m = e;
        sigma = sdev;
        sigma2 = sigma * sigma;
        // sqrt(2*pi)*sigma, the denominator of the density; sigma 1 gives about 2.5066.
        sqrt2PiSigma = Math.sqrt(2.0 * Math.PI) * sigma;
    }

    /**
     * Estimates parameters of normal distribution from data.
     * @param data Data.
     *
     * @noinspection WeakerAccess
     */
    public final void estimate(double[] data) {

        m = SimpleStatistics.average(data);
        sigma2 = SimpleStatistics.variance(data);
        sigma = Math.sqrt(sigma2);
        sqrt2PiSigma = Math.sqrt(2.0 * Math.PI) * sigma;
    }

    /**
     *  Estimates parameters of normal distribution using weighted data.
     * @param data Data.
     * @param weights Weights.
     */

    public final void estimate(double[] data, double[] weights) {

        m = SimpleStatistics.average(data, weights);

        double sum2 = 0.0;
        double sum = 0.0;

        for (int i = 0; i < data.length; i++) {

            double dm = data[i] - m;
            // Weights need not sum to 1, as the sum is divided by their total below; a zero total
            // gives no finite variance.
            sum2 += dm * dm * weights[i];
            sum += weights[i];
        }

        sigma2 = sum2 / sum;
        sigma = Math.sqrt(sigma2);
        sqrt2PiSigma = Math.sqrt(2.0 * Math.PI) * sigma;
    }

    /**
     * Estimates parameters of normal distribution using data with given top fraction.
     * @param data Data.
     * @param top Fraction.
     *
     * @noinspection WeakerAccess, unchecked
     */
    public final void estimateRobust(double[] data, double top) {

        // robust estimation
        double[][] d = new double[data.length][2];
        for (int k = 0; k < data.length; k++) {
            // Each point is scored by its density under the parameters held before this call.
            d[k][0] = evaluate(data[k]);
            d[k][1] = data[k];
        }

        // posortuj malejaco po pierwszej skladowej
        Arrays.sort(d, new DescendingByFirstComparator());

        // take the top fraction of the sorted points
        double[] smalld =
                new double[(int) (data.length * top)];

        for (int i = 0; i < smalld.length; i++)
            smalld[i] = d[i][1];

        // find the first rejected points below and above the current mean
        double th2mpsigma_left = m;
        double th2ppsigma_right = m;

        // Scans only the rejected points, in order of decreasing density, and takes the first one
        // below the mean.
        for (int i = smalld.length; i < d.length; i++) {
            if (d[i][1] < th2mpsigma_left) {
                th2mpsigma_left = d[i][1];
                break;
            }
        }

        for (int i = smalld.length; i < d.length; i++) {
            if (d[i][1] > th2ppsigma_right) {
                th2ppsigma_right = d[i][1];
                break;
            }
        }

        // now estimate m and sigma2
        m = SimpleStatistics.average(smalld);

        // correction factor for the truncated distribution
        double dens = 1.0 + ( // licznik
                ((th2mpsigma_left - m) * evaluate(th2mpsigma_left, m, sigma)) -
                        ((th2ppsigma_right - m) * evaluate(th2ppsigma_right, m, sigma))
        ) / ( // mianownik
                evaluateCdf(th2ppsigma_right, m, sigma) -
                        evaluateCdf(th2mpsigma_left, m, sigma));

        // correct obciazonej estymacji sprzed odciecia
        for (int k = 0; k < smalld.length; k++)
            smalld[k] -= m;

        sigma2 = SimpleStatistics.variance(smalld) / dens;
        sigma = Math.sqrt(sigma2);
        sqrt2PiSigma = Math.sqrt(2.0 * Math.PI) * sigma;

    }

    /**
     * @noinspection CloneDoesntCallSuperClone
     */
    @Override
    public final NormalDistribution clone() {
        // Rebuilt through the constructor so sigma2 and sqrt2PiSigma are derived again from sigma.
        return new NormalDistribution(m, sigma);
    }

    /**
     * Evaluates normal function value at point x.
     */

    @Override public final double evaluate(double x) {

        double mx;

        return Math.exp(-(mx = (x - m)) * mx / (2.0 * sigma2)) / sqrt2PiSigma;
    }

    /**
     * Evaluates the function and stores its derivative in fdev[0].
     */

    @Override public final double evaluate(double x, double[] fdev) {

        double mx;
        final double fx = Math.exp(-(mx = (x - m)) * mx / (2.0 * sigma2)) / sqrt2PiSigma;

        // Derivative of the density: -f(x) * (x - m) / sigma2.
        fdev[0] = -fx / sigma2 * mx;
        return fx;
    }

    /**
     * Wrapper for evaluation of multidimensional functions.
     * The type of evaluation is identical to evaluate(double).
     */
    @Override public final double evaluate(double[] x) {
        // Only x[0] is read; further components are ignored.
        return evaluate(x[0]);
    }

    /**
     * Evaluates cumulative distribution function (cdf) of the instance of
     * normal function.
     */

    public final double evaluateCdf(double x) {
        return evaluateCdf(x, m, sigma);
    }

    /**
     * Returns expectation value.
     */

    public final double getMean() {
        return m;
    }

    /**
     * Returns standard deviation.
     */

    public final double getStandardDeviation() {
        return sigma;
    }

    /**
     * Calculates the KL distance between this distribution and other
     * distribution.
     */

    public final double distanceKL(NormalDistribution f) {

        double md = m - f.m;

        // The expression is symmetric: swapping this and f gives the same value.
        return (sigma2 * sigma2 + f.sigma2 * f.sigma2 +
                (md * md) * (sigma2 + f.sigma2)
        ) / (2.0 * sigma2 * f.sigma2) - 1.0;
    }

    /**
     * Converts expenctation value and standard deviation to one-row string.
     */

    @Override public final String toString() {
        return "avg: " + m + " sdev: " + sigma;
    }

    /**
     * Converts an expectation value and standard deviation to an R function
     * definition using dnorm.
     */

    public final String toStringR() {
        // Numbers are concatenated with Double.toString, so the decimal point does not depend on
        // the locale.
        return "f<-function(x) { return(0.5*dnorm(x,mean=" + m + ",sd=" + sigma +
        ")) }";
    }

    /**
     * Converts an expectation value and standard deviation to an R function
     * definition using dnorm, assigned to the given name.
     */
    public final String toStringR(String name) {
        return (name + "<-function(x) { return(0.5*dnorm(x,mean=" + m +
        ",sd=" + sigma + ")) }");
    }

    // ////////////////////////////////////////////////////////////////////
    // Variables

    private double sqrt2PiSigma = Math.sqrt(2 * Math.PI);
    private double m = 0.0;
    //    m = expectation
    private double sigma = 1.0;
    //    sigma = standardDeviation
    private double sigma2 = 1.0;
    //    sigma2 = variance

    /**
     *  Inner class used for sorting descending by the first element. Used
     *  in robust estimation.
     */
    private final class DescendingByFirstComparator implements Comparator<double[]> {

        public final int compare(double[] x, double[] y) {
            // Negated so larger densities come first; Double.compare orders NaN above all values,
            // so NaN scores sort to the front.
            return -Double.compare(x[0], y[0]);
        }

    }

}
