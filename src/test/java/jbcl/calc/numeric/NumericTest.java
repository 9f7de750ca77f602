/*
 * Checks numeric routines against values that can be worked out by hand: Simpson integration,
 * bisection, a moving-average filter, the forward and backward FFT, and the Fourier series that
 * fftPolynomial builds from a spectrum. Each test builds its own integrand or signal, as an
 * anonymous ErfFunction or a sampled array, so no state is shared between tests.
 */
package jbcl.calc.numeric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jbcl.calc.numeric.functions.ErfFunction;
import jbcl.calc.numeric.functions.FourierSeries;
import jbcl.calc.numeric.functions.FourierSeries2D;

class NumericTest {

    @Test
    void simpsonIntegratesSineAndCountsTheRightEndOnce() {
        ErfFunction sin = new ErfFunction() {
            public double evaluate(double x) { return Math.sin(x); }
        };
        // The integral of sin over [0, pi] is exactly 2, and 100 intervals leave Simpson's error
        // far below the 1e-6 tolerance.
        assertEquals(2.0, SimpsonIntegration.integrate(sin, 0, Math.PI, 100), 1e-6);
        // A constant integrand must give exactly the interval length, 1, so a wrong endpoint
        // weight shows up directly.
        ErfFunction one = new ErfFunction() {
            public double evaluate(double x) { return 1.0; }
        };
        // f(r) was added twice: 1.1667
        assertEquals(1.0, SimpsonIntegration.integrate(one, 0, 1, 4), 1e-7);
        // Simpson's rule is exact for cubics, so even 2 intervals must give 4: with h = 1 the sum
        // is (f(0) + 4 f(1) + f(2)) / 3 = (0 + 4 + 8) / 3 = 4.
        ErfFunction cube = new ErfFunction() {
            public double evaluate(double x) { return x * x * x; }
        };
        // 4/3 and 2/3 were truncated decimals: 3.9999999967
        assertEquals(4.0, SimpsonIntegration.integrate(cube, 0, 2, 2), 1e-12);
    }

    @Test
    void bisectionFindsSquareRootOfTwo() {
        ErfFunction f = new ErfFunction() {
            public double evaluate(double x) { return x * x - 2; }
        };
        // f(0) = -2 and f(2) = 2 bracket the root, so bisection on [0, 2] must close in on
        // sqrt(2).
        assertEquals(Math.sqrt(2), RootFinder.bisection(f, 0, 2), 1e-6);
    }

    @Test
    void averagingFilterAveragesWindowAndZeroesEdges() {
        // With a window of 3, index 1 gets (1+2+3)/3 = 2. The first and last entries have no full
        // window and come out 0.
        double[] out = new AveragingFilter(3).filter(new double[] {1, 2, 3, 4, 5}, new double[5]);
        assertArrayEquals(new double[] {0, 2, 3, 4, 0}, out, 1e-12);
    }

    @Test
    void fftOfCosineHasTwoLinesAndBackwardRestoresSignal() {
        int n = 8;
        double[] re = new double[n], im = new double[n], fr = new double[n], fi = new double[n];
        // One full cosine cycle over 8 samples puts its energy in bins 1 and n-1, with magnitude
        // n/2 = 4 each. Every other bin must be 0.
        for (int j = 0; j < n; j++) re[j] = Math.cos(2 * Math.PI * j / n);
        FFT.fft(re, im, fr, fi);
        for (int k = 0; k < n; k++)
            assertEquals(k == 1 || k == n - 1 ? n / 2.0 : 0.0, Math.hypot(fr[k], fi[k]), 1e-12);
        double[] br = new double[n], bi = new double[n];
        // The forward transform is unscaled, as its peaks of n/2 show, so the backward transform
        // has to divide by n to give back re exactly.
        FFT.fftBackward(fr, fi, br, bi);
        assertArrayEquals(re, br, 1e-12);
    }

    @Test
    void fftPolynomialPassesThroughSamples() {
        // a Nyquist component makes the k = N/2 term count
        int n = 8;
        double[] re = new double[n];
        for (int j = 0; j < n; j++) re[j] = 1 + Math.cos(2 * Math.PI * j / n) + 0.5 * Math.cos(Math.PI * j);
        // In the returned series one sample step is 1/n, so evaluate(j / n) must return sample j.
        FourierSeries fs = FFT.fftPolynomial(re, new double[n]);
        double[][] re2 = new double[4][4];
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++) re2[x][y] = 1 + Math.cos(Math.PI * x) + 0.5 * Math.cos(Math.PI * y) + 0.1 * x * y;
        FourierSeries2D fs2 = FFT.fftPolynomial(re2, new double[4][4]);
        for (int j = 0; j < n; j++) assertEquals(re[j], fs.evaluate(j / (double) n), 1e-12);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++) assertEquals(re2[x][y], fs2.evaluate(x / 4.0, y / 4.0), 1e-12);
    }
}
