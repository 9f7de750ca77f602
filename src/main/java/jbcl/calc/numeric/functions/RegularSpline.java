package jbcl.calc.numeric.functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import jbcl.data.basic.BufferedMulticolumn;
import jbcl.util.JBCLLogger;

/**
 * Class represents a cubic spline function with first derivatives at both
 * end points equal zero.
 * This implementation is quite fast (comparing to other spline implementations
 * in this package), as it uses a regular distance among interpolation points
 * in x-axis.
 *
 */

@SuppressWarnings({"WeakerAccess", "RedundantFieldInitialization", "UnusedDeclaration"})
public class RegularSpline implements Function {

    /**
     * Constructs spline interpolating a function which is evaluated in
     * pointCount points between start_x and end_x. The points are distributed at
     * equal distances from start_x to end_x. The user should guarantee
     * that distance between points is greater than zero.
     * @param f Function to be interpolated.
     * @param startX Start interval.
     * @param endX End interval.
     * @param pointCount Number of points inside interval [startX,endX].
     * */

    public RegularSpline(Function f, double startX, double endX, int pointCount) {

        this.startx = startX;
        this.endx = endX;
        // Step between samples; pointCount must be at least 2. startX 0, endX 1 and 11 points give
        // h = 0.1.
        this.h = (this.endx - this.startx) / (pointCount - 1.0);
        this.npoints = pointCount;

        double[] d;
        int i;

        // allocate double arrays
        x = new double[npoints];
        y = new double[npoints];

        // evaluate on input function
        for (i = 0; i < npoints; i++) {
            // Nodes are computed from startx and h, so evaluate can locate a segment by division.
            x[i] = startx + i * h;
            y[i] = f.evaluate(x[i]);
        }

        // build an interpolating spline
        d = new double[npoints - 1];
        u = new double[npoints]; // the u's are the second derivatives!

        double wx;
        double sig;
        double md;

        // Start condition for a zero first derivative: the zero slope is subtracted implicitly,
        // leaving 3/h times the first secant slope.
        u[0] = -0.5;
        d[0] = (3.0 / (x[1] - x[0])) * ((y[1] - y[0]) / (x[1] - x[0]));
        for (i = 1; i <= npoints - 2; i++) {
            // For regular spacing sig is 0.5 and md = 0.5*u[i-1] + 2.
            sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            md = sig * u[i - 1] + 2.0;

            u[i] = (sig - 1.0) / md;
            d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) -
                    (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            d[i] = (6.0 * d[i] / (x[i + 1] - x[i - 1]) -
                    sig * d[i - 1]) / md;
        }

        wx = 0.5;
        // End condition for a zero first derivative: the 0.0 is the required slope at the last
        // point.
        sig = 3.0 / (x[npoints - 1] - x[npoints - 2]) *
                (0.0 - (y[npoints - 1] - y[npoints - 2]) / (x[npoints - 1] -
                        x[npoints - 2]));
        u[npoints - 1] = (sig - wx * d[npoints - 2]) /
                (wx * u[npoints - 2] + 1.0);

        // Back substitution; only after this loop does u hold second derivatives.
        for (i = npoints - 2; i >= 0; i--) {
            u[i] = u[i] * u[i + 1] + d[i];
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Public methods

    /**
     * Constructs a cubic spline for the given
     * x-coordinates and y-coordinates. The length of x and y are always the same,
     * and the user should make sure that the x-coordinates are distributed
     * regularly.
     */

    public RegularSpline(double[] x, double[] y) {

        // construct a regular spline

        npoints = x.length;

        // The arrays are kept by reference, not copied; changing them afterwards changes the
        // spline without updating u.
        this.x = x;
        this.y = y;

        startx = x[0];
        endx = x[x.length - 1];

        // h is taken from the end points alone, so evaluate finds the right segment only if x is
        // regularly spaced.
        h = (endx - startx) / (npoints - 1.0);

        // find second derivatives
        double[] d = new double[npoints - 1];
        u = new double[npoints]; // the u's are the second derivatives!


        double wx;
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

        wx = 0.5;
        sig = 3.0 / (x[npoints - 1] - x[npoints - 2]) *
                (0.0 - (y[npoints - 1] - y[npoints - 2]) / (x[npoints - 1] -
                        x[npoints - 2]));
        u[npoints - 1] = (sig - wx * d[npoints - 2]) /
                (wx * u[npoints - 2] + 1.0);

        for (int i = npoints - 2; i >= 0; i--) {
            u[i] = u[i] * u[i + 1] + d[i];
        }
    }


    /**
     * Constructs the regular spline from a file, which was saved
     * by the toFile() operator.
     * Parameter file is the name of a file.
     */

    public RegularSpline(String file) {
        fromFile(file);
    }

    // ////////////////////////////////////////////////////////////////////
    // Standard functions: clone, equals, toString and others

    /**
     * @noinspection CloneDoesntCallSuperClone
     */
    @Override
    public RegularSpline clone() {
        // The clone shares the x and y arrays and recomputes u from them.
        return new RegularSpline(x, y);
    }

    /**
     * Evaluate value of spline function for given argument. The segment is
     * found directly from the regular step; arguments past the last point
     * use the last segment.
     * */
    public double evaluate(double xx) {

        double a, b, h2, xa, xb;

        segment = findSegment(xx);

        // segment and nextSegment are fields, so concurrent evaluate calls on one instance
        // interfere.
        nextSegment = segment + 1;
        // A zero-width segment is logged and yields 0.
        if ((h2 = (x[nextSegment] - x[segment])) == 0.0) {
            logger.warning("Execution error for x = " + xx);
            return 0.0;
        }

        // xa and xb sum to 1; at xx = x[segment] xa is 1, so the result is y[segment].
        xa = (x[nextSegment] - xx) / h2;
        xb = (xx - x[segment]) / h2;

        a = xa * y[segment] + xb * y[nextSegment];
        // Cubic correction from the second derivatives; both terms vanish at the two nodes, where
        // xa and xb are 0 or 1.
        b = ((xa * xa * xa - xa) * u[segment] +
             (xb * xb * xb - xb) * u[nextSegment]) * (h2 * h2) / 6.0;

        return (a + b);
    }

    /**
     * Finds the segment of an argument directly from the regular step.
     */
    protected int findSegment(double xx) {
        // The cast truncates toward zero: startx 0, h 0.1, xx 0.35 gives segment 3. Arguments past
        // the end are clamped to the last segment; arguments below startx - h give a negative
        // index.
        int index = (int) ((xx - startx) / h);
        if (index >= npoints - 1) {
            index = npoints - 2;
        }
        return index;
    }

    /**
     * Saves data file with spline. The file is saved in a human-readable
     * form and can be loaded using the fromFile() method.
     */
    public void toFile(String file) {

        // save spline parameters to a file
        PrintWriter out;
        int i;

        try {
            out = new PrintWriter(new FileOutputStream(file));
            // File layout: npoints, segment, nextSegment; then startx, endx, h; then u, x and y,
            // one value per line. fromFile reads the same order.
            out.println(npoints + " " + segment + " " + nextSegment);
            out.println(startx + " " + endx + " " + h);
            for (i = 0; i < u.length; i++) {
                out.println(u[i]);
            }
            for (i = 0; i < x.length; i++) {
                out.println(x[i]);
            }
            for (i = 0; i < y.length; i++) {
                out.println(y[i]);
            }

            out.close();

        } catch (FileNotFoundException e) {
            // Only a failure to open is reported; the file is then not written.
            System.err.println("Spline::toFile: Can't write to a file: " + file);
        }
    }

    /**
     * Loads the spline from data file saved by toFile() method.
     */

    public void fromFile(String file) {

        // read spline parameters from a file
        BufferedReader in;
        String line;
        int i;

        try {

            in = new BufferedReader(new FileReader(new File(file)));

            // read basics
            if ((line = in.readLine()) != null) {
                String[] tokens;

                tokens = line.trim().split("\\s+");
                npoints = Integer.parseInt(tokens[0]);
                segment = Integer.parseInt(tokens[1]);
                nextSegment = Integer.parseInt(tokens[2]);

                // Only IOException is caught; a missing second line or a malformed number
                // propagates as an unchecked exception.
                tokens = in.readLine().trim().split("\\s+");
                startx = Double.valueOf(tokens[0]);
                endx = Double.valueOf(tokens[1]);
                h = Double.valueOf(tokens[2]);

                // Existing arrays of the right length are reused and overwritten; after
                // RegularSpline(double[], double[]) those are the caller's arrays.
                if (u == null) {
                    u = new double[npoints];
                }
                if (x == null) {
                    x = new double[npoints];
                }
                if (y == null) {
                    y = new double[npoints];
                }

                if (u.length != npoints) {
                    u = new double[npoints];
                }
                if (x.length != npoints) {
                    x = new double[npoints];
                }
                if (y.length != npoints) {
                    y = new double[npoints];
                }

                // Values are read in the order toFile wrote them: u, then x, then y.
                for (i = 0; i < npoints; i++) {
                    u[i] = Double.parseDouble((in.readLine()).trim());
                }
                for (i = 0; i < npoints; i++) {
                    x[i] = Double.parseDouble((in.readLine()).trim());
                }
                for (i = 0; i < npoints; i++) {
                    y[i] = Double.parseDouble((in.readLine()).trim());
                }

            } // first if: read basics

            // An empty file reads nothing, leaving every field as it was.
            in.close();

        } catch (IOException e2) {
            System.out.println("Spline::fromFile: Can't find file: " + file);
        }
    }

    /**
     * Main method for testing.
     */

    public static void main(String[] args) {
        if (args.length == 0) {

            // make input data
            double pi = Math.PI;

            // Demo data: 1000 samples of sin over [0, 2*pi] with step 2*pi/999, so the last sample
            // is exactly at 2*pi.
            double[] x = new double[1000];
            double[] y = new double[1000];

            for (int i = 0; i < 1000; i++) {
                x[i] = i * pi * 2.0 / 999;
                y[i] = Math.sin(x[i]);
            }

            // build an interpolating spline
            RegularSpline f = new RegularSpline(x, y);

            // check spline
            f.toFile("spline_test");
            Derivative df = new Derivative(f);
            Derivative ddf = new Derivative(df);

            System.out.println("#  x   sin(x)  spline(x)   spline'(x)  spline''(x)");
            for (int i = 0; i < 1000; i++) {
                double xx = i * pi * 2.0 / 999.0;
                System.out.println(xx + " " + Math.sin(xx) + " " + f.evaluate(xx) +
                        " " + df.evaluate(xx) + " " + ddf.evaluate(xx));
            }

        }

        // check how the interpolation works...
        if (args.length == 4) {
            // Arguments are file, from, delta, to: delta is the third, to the fourth.
            double from = Double.parseDouble(args[1]);
            double to = Double.parseDouble(args[3]);
            double delta = Double.parseDouble(args[2]);

            BufferedMulticolumn inputFile = new BufferedMulticolumn(2);

            try {
                inputFile.read(args[0]);

            } catch (Exception e) {
                System.err.println("Spline::main: Error while reading an input file: " +
                        args[0]);
                System.err.println(e);
                System.exit(0);
            }


            inputFile.nRows();
            double[] x, y;
            x = inputFile.getColumn(0);
            y = inputFile.getColumn(1);

            // build an interpolating spline
            Spline f = new Spline(x, y);

            // check spline
            Derivative df = new Derivative(f);
            Derivative ddf = new Derivative(df);

            System.out.println("#  x    spline(x)  spline'(x)  spline''(x)");
            for (double xx = from; xx <= to; xx += delta) {
                    System.out.println(xx + " " + f.evaluate(xx) + " " +
                            df.evaluate(xx) + " " + ddf.evaluate(xx));

            }

        }
    }

    /**
     * Index of the segment start point used by the last evaluation.
     */
    private int segment = -1;
    /**
     * Index of the segment end point used by the last evaluation.
     */
    private int nextSegment = -1;
    /** Number of  points in interpolation. */
    private int npoints = 0;
    /** Start dataset point. */
    private double startx;
    /** End point. */
    private double endx;
    /** Regular step. */
    private double h;
    /** Second derivatives at the interpolation points.*/
    private double[] u;
    /** Array of x-coordinates. */
    protected double[] x;
    /** Array of y-coordinates.*/
    protected double[] y;

    private static final Logger logger = JBCLLogger.getLogger();
}
