/*
 * Checks the statistics code: one- and multi-dimensional kernel density estimates, bandwidth
 * choice, Kolmogorov-Smirnov statistics, EM fitting of normal mixtures, simple moments and
 * medians, random numbers and permutations, block variance and the 2D histogram. phi is the
 * standard normal density used to build expected values by hand, and GAUSS2, a product of two phi
 * factors, serves as a 2D kernel. Tests that draw random numbers call RandGenerator.seed first so
 * their results repeat.
 */
package jbcl.calc.statistics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.calc.numeric.functions.ErfFunction;
import jbcl.calc.numeric.functions.FunctionWithGradient;
import jbcl.calc.numeric.functions.MultidimensionalFunction;
import jbcl.calc.numeric.functions.MultivariateNormal;
import jbcl.calc.numeric.functions.NormalDistribution;
import jbcl.calc.statistics.kernels.NormalKernel;
import jbcl.util.Capture;

class StatisticsTest {

    static double phi(double u) {
        return Math.exp(-0.5 * u * u) / Math.sqrt(2 * Math.PI);
    }

    @Test
    void kdeValueDerivativeAndSpline() {
        // Points at 1 and 0 with bandwidth 0.5. At x = 0.3 the scaled distances are -1.4 and 0.6,
        // phi is even, and the kernel sum is divided by n*h = 1.
        OneDimKDE kde = new OneDimKDE(new double[] {1.0, 0.0}, 0.5, new NormalKernel());
        double x = 0.3;
        assertEquals((phi(0.6) + phi(1.4)) / (2 * 0.5), kde.evaluate(x), 1e-12);
        double[] g = new double[1];
        // Each kernel term's slope is -u phi(u) / h, so the gradient is the sum of -u phi(u) over
        // n*h^2 = 0.5.
        kde.evaluate(x, g);
        // the last kernel derivative was added instead of scaling the sum: 0.2193
        assertEquals((-0.6 * phi(0.6) + 1.4 * phi(1.4)) / (2 * 0.5 * 0.5), g[0], 1e-12);
        // the last grid point (x = 2.0) was left at 0
        assertEquals(kde.evaluate(2.0), kde.constructSpline(2.0).evaluate(2.0), 1e-12);
    }

    @Test
    void kdeMainIsTheKernelSumAndAdaptiveIgnoresFileOrder(@TempDir Path dir) throws Exception {
        String file = "src/test/resources/numeric/kde.txt";
        Path sorted = dir.resolve("sorted.txt");
        Files.write(sorted, List.of("-0.2", "0.1", "0.5"));
        // At x = 0 with bandwidth 0.4 the expected value sums kernels at 0.5, -0.2 and 0.1, the
        // values the sorted file holds.
        String out = Capture.run(() -> OneDimKDE.main(new String[] {file, "0", "0.5", "0.5", "0.4"})).out;
        String line = out.lines().filter(l -> l.trim().startsWith("0.000")).findFirst().orElseThrow();
        double expected = (phi(-0.5 / 0.4) + phi(0.2 / 0.4) + phi(-0.1 / 0.4)) / (3 * 0.4);
        assertEquals(expected, Double.parseDouble(line.trim().split("\\s+")[1]), 1e-6);
        // band factors were paired with the observations in file order
        String outSorted = Capture.run(() -> OneDimKDE.main(new String[] {sorted.toString(), "0", "0.5", "0.5", "0.4"})).out;
        // The same values in sorted order must print identical output.
        assertEquals(outSorted, out);
        // a missing file ended with the success status
        assertEquals(1, Capture.run(() -> OneDimKDE.main(new String[] {dir.resolve("none").toString(), "0", "0.5", "0.5"})).exitStatus);
    }

    @Test
    void normalReferenceBandwidth() {
        // The normal reference rule gives h = (4 sigma^5 / (3n))^(1/5). For {-1, 0, 1}, sigma = 1
        // with the n - 1 divisor, so h = (4/9)^0.2.
        double[] x = {-1, 0, 1};
        assertEquals(Math.pow(4 / 9.0, 0.2), NormalKernel.findOptimalBandwidth(x), 1e-12);
    }

    /**
     * The gradient form does not fill grad, and clone returns the same instance, since the kernel
     * holds no state.
     */
    static final FunctionWithGradient GAUSS2 = new FunctionWithGradient() {
        public double evaluate(double[] v) {
            return phi(v[0]) * phi(v[1]);
        }

        public double evaluate(double[] v, double[] grad) {
            return evaluate(v);
        }

        public Object clone() {
            return this;
        }
    };

    @Test
    void multidimensionalKdeIsKernelSumWithPerPointBandwidth() {
        double[][] sample = {{0, 0}, {1, 0}, {0, 1}};
        double[] h = {0.5, 0.5, 0.25};
        MultidimensionalKDE kde = new MultidimensionalKDE(sample, h, GAUSS2);
        double[] p = {0.2, 0.1};
        double expected = 0;
        for (int i = 0; i < 3; i++)
            expected += phi((p[0] - sample[i][0]) / h[i]) * phi((p[1] - sample[i][1]) / h[i]) / (h[i] * h[i]);
        assertEquals(expected / 3, kde.evaluate(p), 1e-12);
    }

    @Test
    void kolmogorovSmirnovStatistics() {
        // For {0.1, 0.9} the empirical CDF steps to 0.5 at 0.1, so the largest gap is at 0.9: 0.9
        // - 0.5 = 0.4.
        ErfFunction uniformCdf = new ErfFunction() {
            public double evaluate(double x) { return x; }
        };
        // the empirical CDF was one step behind: 0.9 and 0.667
        assertEquals(0.4, KolmogorovSmirnovTest.test(new double[] {0.1, 0.9}, uniformCdf).first, 1e-12);
        // Samples that do not overlap give the largest possible statistic, 1.
        assertEquals(1.0, KolmogorovSmirnovTest.test(new double[] {1, 2, 3}, new double[] {4, 5, 6}).first, 1e-12);
        double[] x = {0, 1, 2}, y = {0, 2, 1};
        // Copies of the same two samples must give 0.
        assertEquals(0.0, KolmogorovSmirnovTest.test(x, y, x.clone(), y.clone()).first, 1e-12);
    }

    /**
     * Two groups of four unit-square corners, centred on (0.5, 0.5) and (5.5, 5.5).
     */
    static final double[][] CLUSTERS = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {5, 5}, {6, 5}, {5, 6}, {6, 6}};

    @Test
    void emFitsTwoClusters() {
        double[][] unit = {{1, 0}, {0, 1}};
        // The second component starts at (1, 1) but must move to (5.5, 5.5). Its corners {5, 6}
        // give variance 4 * 0.25 / 3 = 1/3 per axis and zero covariance.
        MultidimensionalEM em = new MultidimensionalEM(new MultidimensionalFunction[] {
                new MultivariateNormal(new double[] {0, 0}, unit), new MultivariateNormal(new double[] {1, 1}, unit)}, CLUSTERS);
        MultidimensionalFunction[] d = em.computeDistributions();
        assertArrayEquals(new double[] {0.5, 0.5}, ((MultivariateNormal) d[0]).getMean(), 1e-6);
        assertArrayEquals(new double[] {5.5, 5.5}, ((MultivariateNormal) d[1]).getMean(), 1e-6);
        assertArrayEquals(new double[] {1 / 3.0, 0}, ((MultivariateNormal) d[1]).getCovariance()[0], 1e-6);
        assertEquals(0.5, em.getFraction(0), 1e-6);
    }

    @Test
    void emRestartStartsFromRandomResponsibilities() {
        // Both components start identical, so only random starting responsibilities can pull their
        // means apart; the seed makes that repeatable.
        RandGenerator.seed(7);
        MultidimensionalEM em = new MultidimensionalEM(
                new MultidimensionalFunction[] {new MultivariateNormal(2), new MultivariateNormal(2)}, CLUSTERS);
        MultidimensionalFunction[] d = em.computeDistributions(1);
        // the first expectation step overwrote them, so identical starts stayed identical
        double[] m0 = ((MultivariateNormal) d[0]).getMean(), m1 = ((MultivariateNormal) d[1]).getMean();
        assertTrue(Math.abs(m0[0] - m1[0]) > 1e-4);
    }

    @Test
    void simpleStatisticsAndRandomNumbers() {
        double[] x = {1, 2, 3, 4};
        assertEquals(2.5, SimpleStatistics.average(x), 1e-12);
        // The squared deviations of {1, 2, 3, 4} sum to 5, and the variance divides by n - 1 = 3.
        assertEquals(5 / 3.0, SimpleStatistics.variance(x), 1e-12);
        assertEquals(1.0, SimpleStatistics.correlation(x, new double[] {2, 4, 6, 8}), 1e-12);
        // int sums wrapped and the int mean was truncated (-1.0); int squares wrapped (-3.6e9)
        assertEquals(Integer.MAX_VALUE - 0.5, SimpleStatistics.average(new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE - 1}), 0);
        assertEquals(50000, SimpleStatistics.average(new int[] {50000}, new int[] {50000}), 0);
        // Each deviation squared is 2.5e9, already past the int range; 5e9 over n - 1 = 1 gives
        // 5e9.
        assertEquals(5e9, SimpleStatistics.variance(new int[] {50000, -50000}), 0);
        assertEquals(5e9, SimpleStatistics.covariance(new int[] {50000, -50000}, new int[] {50000, -50000}), 0);
        // even medians gave the upper middle value (3.0)
        assertEquals(2.5, SimpleStatistics.median(new int[] {4, 1, 3, 2}), 1e-12);
        // An even-length median averages its two middle values, 2 and 3.
        assertEquals(2.5, SimpleStatistics.median(x), 1e-12);
        assertEquals(2.0, SimpleStatistics.median(new double[] {3, 1, 2}), 1e-12);
        RandGenerator.seed(1);
        double[] r = new double[20000];
        // The mean and variance of 20000 standard normal draws must fall within 0.03 of 0 and 1.
        RandGenerator.randNormal(r);
        assertEquals(0.0, SimpleStatistics.average(r), 0.03);
        assertEquals(1.0, SimpleStatistics.variance(r), 0.03);
        NormalDistribution nd = new NormalDistribution(0, 1);
        nd.estimate(r);
        // NormalDistribution.estimate must use the same n - 1 variance as SimpleStatistics.
        assertEquals(Math.sqrt(SimpleStatistics.variance(r)), nd.getStandardDeviation(), 1e-12);
    }

    @Test
    void randomPermutationsReachAllOrders() {
        // Three elements have 3! = 6 orders, and 300 seeded draws must reach every one.
        RandGenerator.seed(3);
        RandPermutations<Integer> rp = new RandPermutations<Integer>(new Integer[] {1, 2, 3});
        Integer[] out = new Integer[3];
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < 300; i++) {
            rp.getRandomPermutation(out);
            seen.add(Arrays.toString(out));
        }
        // only the cyclic shifts came out
        assertEquals(6, seen.size());
    }

    @Test
    void varianceOfBlocksMain(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("alt.txt");
        StringBuilder sb = new StringBuilder();
        // 200 alternating values of 1 and -1. Blocks of 1 have variance 1.0, and blocks of 2
        // average to 0, giving 0.0.
        for (int i = 0; i < 200; i++) sb.append(i % 2 == 0 ? "1.0\n" : "-1.0\n");
        Files.writeString(f, sb.toString());
        String out = Capture.run(() -> VarianceOfBlocks.main(new String[] {f.toString()})).out;
        assertEquals("1 1.0\n2 0.0\n", out);
    }

    @Test
    void histogram2D(@TempDir Path dir) throws Exception {
        // the largest point fell past the last bin
        Histogram2D h = new Histogram2D(new double[] {0, 1, 2, 3}, new double[] {0, 1, 2, 3}, 2, 2);
        // With two bins per axis over 0..3, the points (2, 2) and (3, 3) both land in bin (1, 1),
        // the maximum included.
        assertArrayEquals(new double[] {0, 2}, h.getArray()[1], 0);
        // a value on a bin's lower edge went to the bin below
        Histogram2D e = new Histogram2D(5, 0, 5, 5, 0, 5);
        e.insert(new double[] {1, 5}, new double[] {2, 5});
        assertEquals(1, e.checkBin(1, 2), 0);
        assertEquals(1, e.checkBin(5.0, 5.0), 0);
        // a missing input or an unwritable output ended the JVM with the success status
        assertThrows(RuntimeException.class, () -> Capture.run(() -> new Histogram2D(2, 0, 2, 2, 0, 2, dir.resolve("none").toString(), 0, 1)));
        assertThrows(RuntimeException.class, () -> Capture.run(() -> e.write(dir.resolve("no/out.txt").toString())));
        // With no arguments, main prints 400 lines whose third column sums to 100000, starting at
        // x = -10.000.
        String out = Capture.run(() -> Histogram2D.main(new String[0])).out;
        List<String> lines = out.lines().toList();
        assertEquals(400, lines.size());
        assertEquals(100000, lines.stream().mapToDouble(l -> Double.parseDouble(l.trim().split("\\s+")[2])).sum(), 0);
        assertTrue(lines.get(0).trim().startsWith("-10.000"));
    }
}
