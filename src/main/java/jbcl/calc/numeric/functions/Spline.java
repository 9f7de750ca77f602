package jbcl.calc.numeric.functions;

import java.util.Arrays;

/**
 * Cubic spline with first derivatives at both end points equal zero, as
 * RegularSpline, but through points at any spacing: the segment of an
 * argument is found by binary search.
 */
public class Spline extends RegularSpline {

    /**
     * Constructs a cubic spline through the points (x[i], y[i]); x must be
     * in ascending order. The arrays are kept by reference.
     */
    public Spline(double[] x, double[] y) {
        super(x, y);
    }

    @Override
    public Spline clone() {
        return new Spline(x, y);
    }

    /**
     * Finds the segment of an argument by binary search; arguments outside the points use the
     * first or the last segment.
     */
    @Override
    protected int findSegment(double xx) {
        int segment = Arrays.binarySearch(x, xx);
        if (segment < 0) {
            segment = -segment - 2;
        }
        return Math.max(0, Math.min(segment, x.length - 2));
    }
}
