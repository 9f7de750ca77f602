package jbcl.calc.numeric.functions;

import java.util.Arrays;

/**
 * Cubic spline with first derivatives at both end points equal zero, as
 * RegularSpline, but through points at any spacing: the segment of an
 * argument is found by binary search.
 */
public class Spline implements Function {

    /**
     * Constructs a cubic spline through the points (x[i], y[i]); x must be
     * in ascending order. The arrays are kept by reference.
     */
    public Spline(double[] x, double[] y) {

        npoints = x.length;
        this.x = x;
        this.y = y;

        // find second derivatives, as in RegularSpline
        double[] d = new double[npoints - 1];
        u = new double[npoints];

        double sig;
        double md;

        u[0] = -0.5;
        d[0] = (3.0 / (x[1] - x[0])) * ((y[1] - y[0]) / (x[1] - x[0]));
        for (int i = 1; i <= npoints - 2; i++) {
            sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            md = sig * u[i - 1] + 2.0;

            u[i] = (sig - 1.0) / md;
            d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) -
                    (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            d[i] = (6.0 * d[i] / (x[i + 1] - x[i - 1]) -
                    sig * d[i - 1]) / md;
        }

        sig = 3.0 / (x[npoints - 1] - x[npoints - 2]) *
                (0.0 - (y[npoints - 1] - y[npoints - 2]) / (x[npoints - 1] -
                        x[npoints - 2]));
        u[npoints - 1] = (sig - 0.5 * d[npoints - 2]) /
                (0.5 * u[npoints - 2] + 1.0);

        for (int i = npoints - 2; i >= 0; i--) {
            u[i] = u[i] * u[i + 1] + d[i];
        }
    }

    @Override
    public Spline clone() {
        return new Spline(x, y);
    }

    /**
     * Evaluates the spline at xx. Arguments outside the points use the first
     * or the last segment.
     */
    public double evaluate(double xx) {

        int segment = Arrays.binarySearch(x, xx);
        if (segment < 0) {
            segment = -segment - 2;
        }
        segment = Math.max(0, Math.min(segment, npoints - 2));
        int next = segment + 1;

        double h = x[next] - x[segment];
        double xa = (x[next] - xx) / h;
        double xb = (xx - x[segment]) / h;

        return xa * y[segment] + xb * y[next] +
                ((xa * xa * xa - xa) * u[segment] +
                 (xb * xb * xb - xb) * u[next]) * (h * h) / 6.0;
    }

    /** Number of points. */
    private final int npoints;
    /** Second derivatives at the points. */
    private final double[] u;
    /** x-coordinates. */
    private final double[] x;
    /** y-coordinates. */
    private final double[] y;
}
