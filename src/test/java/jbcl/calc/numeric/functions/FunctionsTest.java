/*
 * Checks the one- and two-dimensional function classes: Chebyshev fits, numeric derivatives, erf,
 * Fourier series, regular and irregular cubic splines, and the normal and multivariate normal
 * distributions with their estimators. square() and sine() return fresh anonymous functions with
 * known derivatives, which serve as targets for fits. Command-line entry points run inside
 * Capture, which hands back the printed text and an exit status. The assertions on SQ treat that
 * file as samples of x squared.
 */
package jbcl.calc.numeric.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jbcl.calc.numeric.algebra.Matrix;
import jbcl.util.Capture;

class FunctionsTest {

    static final String SQ = "src/test/resources/numeric/sq.txt";

    static Function square() {
        return new ErfFunction() {
            public double evaluate(double x) { return x * x; }
        };
    }

    static Function sine() {
        return new ErfFunction() {
            public double evaluate(double x) { return Math.sin(x); }
        };
    }

    @Test
    void chebyshevApproximatesSquareAndItsDerivative() {
        // Ten Chebyshev terms must reproduce the degree-2 polynomial x^2 on [1, 2] exactly, and
        // its derivative at 1.5 is 2*1.5 = 3.
        ChebyshevApproximation ch = new ChebyshevApproximation(square(), 10, 1.0, 2.0);
        assertEquals(2.25, ch.evaluate(1.5), 1e-12);
        // coefficients were not scaled by 2/(xMax-xMin): 1.5
        assertEquals(3.0, ch.firstDerivative().evaluate(1.5), 1e-9);
    }

    @Test
    void chebyshevTakesItsRangeEdgesAndThrowsOutsideIt() throws Exception {
        // The fitted range starts at 0.1, so evaluating exactly at that edge must map to -1 and
        // not slightly past it.
        ChebyshevApproximation ch = new ChebyshevApproximation(square(), 10, 0.1, 1.0);
        // 0.1 scaled to -1.0000000000000002 and System.exit(0) ended the run
        Capture c = Capture.run(() -> {
            assertEquals(0.01, ch.evaluate(0.1), 1e-12);
            assertThrows(IllegalArgumentException.class, () -> ch.evaluate(1.1));
        });
        assertNull(c.exitStatus);
    }

    @Test
    void chebyshevMainPrintsFitAndDerivativeOfFile() throws Exception {
        // The row printed for x = 1.500 holds x, the fit and its derivative. Expected values are
        // 1.5^2 = 2.25 and 2*1.5 = 3, with looser tolerances because the fit comes from file
        // samples.
        String out = Capture.run(() -> ChebyshevApproximation.main(new String[] {SQ, "8", "0.25"})).out;
        String line = out.lines().filter(l -> l.trim().startsWith("1.500")).findFirst().orElseThrow();
        double[] v = Arrays.stream(line.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
        assertEquals(2.25, v[1], 0.01);
        assertEquals(3.0, v[2], 0.05);
        // a missing file ended with status 0
        assertEquals(1, Capture.run(() -> ChebyshevApproximation.main(new String[] {"none.txt", "8", "0.25"})).exitStatus);
    }

    @Test
    void derivativeAndErf() {
        Derivative d = new Derivative(sine());
        // Both derivative estimates of sin at 1 must match cos(1) to 1e-8.
        assertEquals(Math.cos(1.0), d.evaluate(1.0), 1e-8);
        assertEquals(Math.cos(1.0), d.derivativeRidder(1.0), 1e-8);
        // 0.4795001222 is erf(0.5).
        assertEquals(0.4795001222, ErfFunction.evaluateErf(0.5), 2e-7);
        assertEquals(0.5204998778, SpecialFunctions.erf(0.5), 2e-7);
        assertEquals(0.5 * (1 + 0.5204998778), NormalDistribution.evaluateCdf(1.0, 0.0, Math.sqrt(2)), 2e-7);
    }

    @Test
    void fourierSeriesValueAndDerivatives() {
        // f(x) = 1 + 2 sin(x) + 3 cos(2x)
        FourierSeries fs = new FourierSeries(1.0, 2.0, new double[] {0, 2, 0}, new double[] {0, 0, 3});
        // evaluate(x, d) returns the value and writes the first derivative into d[0]. For 1 + 2
        // sin x + 3 cos 2x that derivative is 2 cos x - 6 sin 2x.
        double[] d = new double[1];
        double x = 0.7;
        assertEquals(1 + 2 * Math.sin(x) + 3 * Math.cos(2 * x), fs.evaluate(x, d), 1e-12);
        assertEquals(2 * Math.cos(x) - 6 * Math.sin(2 * x), d[0], 1e-12);
        // The series from firstDerivative() must agree with the derivative that evaluate(x, d)
        // writes.
        assertEquals(d[0], fs.firstDerivative().evaluate(x), 1e-12);
        // g(x, y) = cos(x) sin(2y)
        double[][] z = new double[3][3], cs = new double[3][3];
        // Only cs[1][2] is nonzero, giving cos(x) sin(2y), so the other three coefficient tables
        // can all be the same zero array z.
        cs[1][2] = 1.0;
        FourierSeries2D f2 = new FourierSeries2D(1.0, z, z, cs, z);
        double[] g = new double[2];
        // g receives d/dx, then d/dy: -sin x sin 2y and 2 cos x cos 2y at (0.3, 0.5).
        assertEquals(Math.cos(0.3) * Math.sin(1.0), f2.evaluate(new double[] {0.3, 0.5}, g), 1e-12);
        assertArrayEquals(new double[] {-Math.sin(0.3) * Math.sin(1.0), 2 * Math.cos(0.3) * Math.cos(1.0)}, g, 1e-12);
    }

    @Test
    void splinesInterpolate() {
        double[] x = new double[101], y = new double[101];
        // 101 points spaced 2pi/100 apart cover [0, 2pi]; each x[i] is set inside the same
        // expression that fills y[i].
        for (int i = 0; i <= 100; i++) y[i] = Math.sin(x[i] = i * 2 * Math.PI / 100);
        assertEquals(Math.sin(1.0), new RegularSpline(x, y).evaluate(1.0), 1e-5);
        // Sampling sine itself over the same range with 101 points must match the spline built
        // from the table.
        assertEquals(Math.sin(1.0), new RegularSpline(sine(), 0, 2 * Math.PI, 101).evaluate(1.0), 1e-5);
        double[] xs = {0, 0.4, 1.0, 1.3, 2.2, 3.0};
        double[] ys = new double[xs.length];
        for (int i = 0; i < xs.length; i++) ys[i] = Math.sin(xs[i]);
        // Spline takes unevenly spaced knots, and at a knot it must return the data value exactly.
        Spline s = new Spline(xs, ys);
        assertEquals(Math.sin(1.3), s.evaluate(1.3), 1e-12);
        // the clamped spline (zero end slopes) through these points, as scipy's CubicSpline gives it
        assertEquals(1.0239572391554383, s.evaluate(1.7), 1e-12);
    }

    @Test
    void regularSplineMainInterpolatesFile() throws Exception {
        // The first printed line is skipped. The next holds x, the value and the derivative
        // separated by single spaces, so 2.25 and about 3 are expected at 1.5.
        String out = Capture.run(() -> RegularSpline.main(new String[] {SQ, "1.5", "0.5", "1.5"})).out;
        String[] v = out.lines().skip(1).findFirst().orElseThrow().split(" ");
        assertEquals(2.25, Double.parseDouble(v[1]), 1e-9);
        assertEquals(3.0, Double.parseDouble(v[2]), 0.01);
    }

    @Test
    void regularSpline2DFollowsFunctionUpToUpperEdges() {
        // g(x, y) = cos(x) cos(y)
        double[][] z = new double[2][2], cc = new double[2][2];
        cc[1][1] = 1.0;
        // Each axis is given 0, 0.25 and 2. Points with a coordinate of exactly 2.0 must still
        // interpolate within 1e-4 of cos x cos y.
        RegularSpline2D sp = new RegularSpline2D(new FourierSeries2D(1.0, z, z, z, cc), 0, 0.25, 2, 0, 0.25, 2);
        assertEquals(Math.cos(0.6) * Math.cos(1.1), sp.evaluate(0.6, 1.1), 1e-4);
        // the cell index ran past the grid at the upper edges
        assertEquals(Math.cos(0.5) * Math.cos(2.0), sp.evaluate(0.5, 2.0), 1e-4);
        assertEquals(Math.cos(2.0) * Math.cos(0.5), sp.evaluate(2.0, 0.5), 1e-4);
    }

    @Test
    void regularSpline2DsFittedInParallelMatchASerialFit() throws Exception {
        double[][] z = new double[2][2], cc = new double[2][2];
        cc[1][1] = 1.0;
        FourierSeries2D f = new FourierSeries2D(1.0, z, z, z, cc);
        // The single-threaded fit is the reference; each thread then builds the same spline and
        // writes only its own slot of sp.
        RegularSpline2D serial = new RegularSpline2D(f, 0, 0.05, 2, 0, 0.05, 2);
        RegularSpline2D[] sp = new RegularSpline2D[2];
        Thread[] t = new Thread[2];
        for (int k = 0; k < 2; k++) {
            final int i = k;
            (t[k] = new Thread(() -> sp[i] = new RegularSpline2D(f, 0, 0.05, 2, 0, 0.05, 2))).start();
        }
        // join waits for both fits and makes their writes to sp visible before the comparison.
        for (Thread th : t) th.join();
        // the fitting buffers were static, so the two fits overwrote each other's cells
        for (RegularSpline2D s : sp)
            for (double x = 0.01; x < 2; x += 0.05)
                for (double y = 0.01; y < 2; y += 0.05) assertEquals(serial.evaluate(x, y), s.evaluate(x, y), 1e-12);
    }

    @Test
    void normalDistributionEstimates() {
        // At the mean, the density with sigma 2 is 1 / (2 sqrt(2 pi)).
        NormalDistribution nd = new NormalDistribution(0, 2);
        assertEquals(1 / (2 * Math.sqrt(2 * Math.PI)), nd.evaluate(0.0), 1e-12);
        // For {1, 3, 1, 3} the mean is 2, and the squared deviations sum to 4 over n - 1 = 3,
        // giving sigma = sqrt(4/3).
        nd.estimate(new double[] {1, 3, 1, 3});
        assertEquals(2.0, nd.getMean(), 1e-12);
        assertEquals(Math.sqrt(4 / 3.0), nd.getStandardDeviation(), 1e-12);
        // sigma2 and the normaliser were left stale: 0.3989
        assertEquals(1 / Math.sqrt(2 * Math.PI * 4 / 3.0), nd.evaluate(2.0), 1e-12);
        double[] d = new double[1];
        nd.evaluate(3.0, d);
        // The derivative in d[0] is -f(x)(x - mu)/sigma^2, here -f(3) * 1 / (4/3).
        assertEquals(-nd.evaluate(3.0) * 1.0 / (4 / 3.0), d[0], 1e-12);
        // Weight 0 drops the 10, and the remaining 0 and 2 give mean 1 and sigma 1.
        nd.estimate(new double[] {0, 10, 2}, new double[] {1, 0, 1});
        assertEquals(1.0, nd.getMean(), 1e-12);
        assertEquals(1.0, nd.getStandardDeviation(), 1e-12);
    }

    @Test
    void robustEstimateUsesRightThresholdDensity() {
        NormalDistribution nd = new NormalDistribution(0, 1);
        // The plain mean of these four values is 0.125, yet the robust mean must be 0.
        nd.estimateRobust(new double[] {-0.3, 0.3, -1.0, 1.5}, 0.5);
        assertEquals(0.0, nd.getMean(), 1e-12);
        // with the left threshold's density in the right term: 0.9066
        assertEquals(0.6419668993, nd.getStandardDeviation(), 1e-7);
    }

    @Test
    void robustEstimateDoesNotDependOnWhereTheDataLie() {
        NormalDistribution nd = new NormalDistribution(10, 1);
        // The same data shifted by 10 must give the same sigma and a mean of 10.
        nd.estimateRobust(new double[] {9.7, 10.3, 9.0, 11.5}, 0.5);
        assertEquals(10.0, nd.getMean(), 1e-12);
        // the thresholds entered uncentred: 0.3087
        assertEquals(0.6419668993, nd.getStandardDeviation(), 1e-7);
    }

    @Test
    void klDistanceIsZeroForEqualNormals() {
        NormalDistribution a = new NormalDistribution(0, 1);
        // In the symmetric sum the log terms of the two directions cancel, leaving only the
        // variance-ratio and mean-gap terms.
        assertEquals(0.0, a.distanceKL(new NormalDistribution(0, 1)), 1e-12);
        // KL(a||b) + KL(b||a) for N(0,1) and N(1,2): 0.25 + 1.5; was 2.75
        assertEquals(1.75, a.distanceKL(new NormalDistribution(1, 2)), 1e-12);
    }

    @Test
    void multivariateNormalEstimatesObservationRows() {
        // Rows are observations. Deviations from (1, 1) are x: -1, 1, -1, 1, 0 and y: -1, 0, 0, 1,
        // 0; dividing by n - 1 = 4 gives var x = 1, var y = 0.5 and cov = 0.5. The determinant is
        // then 0.25, which the density at the mean uses.
        double[][] obs = {{0, 0}, {2, 1}, {0, 1}, {2, 2}, {1, 1}};
        MultivariateNormal mv = new MultivariateNormal(2);
        mv.estimate(obs);
        assertArrayEquals(new double[] {1.0, 1.0}, mv.getMean(), 1e-12);
        assertArrayEquals(new double[] {1.0, 0.5}, mv.getCovariance()[0], 1e-12);
        assertArrayEquals(new double[] {0.5, 0.5}, mv.getCovariance()[1], 1e-12);
        // the normaliser kept the identity's determinant
        assertEquals(1 / (2 * Math.PI * Math.sqrt(0.25)), mv.evaluate(new double[] {1, 1}), 1e-12);
        // w starts from another mean and covariance. Unit weights must reproduce the unweighted
        // fit, checked here at (0.5, 1.5).
        MultivariateNormal w = new MultivariateNormal(new double[] {0, 0}, new Matrix(new double[][] {{2, 0}, {0, 2}}));
        w.estimate(obs, new double[] {1, 1, 1, 1, 1});
        assertEquals(mv.evaluate(new double[] {0.5, 1.5}), w.evaluate(new double[] {0.5, 1.5}), 1e-12);
    }

    @Test
    void multivariateNormalTakesItsDimensionFromTheEstimatedData() {
        // Three-column rows are fed to models built for 2 dimensions, so estimate must adopt the
        // data's dimension to match the 3-dimensional reference.
        double[][] obs = {{0, 0, 1}, {2, 1, 0}, {0, 1, 2}, {2, 2, 1}, {1, 1, 0}};
        double[] x = {1, 1, 1};
        MultivariateNormal ref = new MultivariateNormal(3);
        ref.estimate(obs);
        MultivariateNormal mv = new MultivariateNormal(2);
        mv.estimate(obs);
        // diff kept two entries: ArrayIndexOutOfBoundsException
        assertEquals(ref.evaluate(x), mv.evaluate(x), 1e-12);
        MultivariateNormal w = new MultivariateNormal(2);
        w.estimate(obs, new double[] {1, 1, 1, 1, 1});
        // the dimension stayed 2, so the point was refused with NaN
        assertEquals(ref.evaluate(x), w.evaluate(x), 1e-12);
    }

    @Test
    void multivariateNormalMainFitsFileColumns() throws Exception {
        // With mean (1, 1) and unit covariance, exp(-1)/(2 pi) is the density at squared distance
        // 2 from the mean, as at (0, 0).
        String out = Capture.run(() -> MultivariateNormal.main(new String[] {"src/test/resources/numeric/mv.txt"})).out;
        // columns (0,2,0,2,1), (0,0,2,2,1): mean (1,1), unit covariance
        assertEquals(Math.exp(-1) / (2 * Math.PI), Double.parseDouble(out.split("\\s+")[0]), 1e-9);
        assertEquals(Math.exp(-0.5) / (2 * Math.PI), Double.parseDouble(out.split("\s+")[100]), 1e-6);
        // a missing file ended with status 0
        assertEquals(1, Capture.run(() -> MultivariateNormal.main(new String[] {"none.txt"})).exitStatus);
    }
}
