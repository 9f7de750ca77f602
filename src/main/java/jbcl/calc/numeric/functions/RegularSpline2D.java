package jbcl.calc.numeric.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

import jbcl.calc.numeric.algebra.Matrix;
import jbcl.util.JBCLLogger;

/**
 * Class which models 2D real-valued function bi-cubic spline. The spline is
 * built on a regular grid on some rectangle of 2D plane.
 * Each cell of the grid is fitted by a polynome in two variables with
 * sixteen coefficients <i>a0 ... a15</i>:
 *
 * <pre>
 *		f(x, y) = a0*x^3y^3 + a1*x^3y^2 + a2*x^3y + a3*x^3
 *		        + a4*x^2y^3 + a5*x^2y^2 + a6*x^2y + a7*x^2
 *		        + a8*xy^3   + a9*xy^2   + a10*xy  + a11*x
 *		        + a12*y^3   + a13*y^2   + a14*y   + a15
 * </pre>
 *
 * The coefficients of a cell are found from the values, the first partial
 * derivatives and the mixed second derivative of the approximated function
 * in the four corners of the cell.
 */
public class RegularSpline2D
        implements Serializable, FunctionWithGradient, TwoDimensionalFunction {

    /**
     * Constructs a spline which approximates a specified two-variable function
     * with given gradient. The values and gradient of the function are used for
     * accurate approximation. The spline is built on a regular grid. In other words,
     * stepX and stepY are constant among <i>Ox</i> and <i>Oy</i> axes.
     *
     * @param function function whose values and gradient are approximated by the
     * spline in the specified rectangle on the plane.
     *
     * @param xMin lowest allowed <i>x</i> value.
     * @param stepX distance between integer <i>x</i> coordinates (e.g. <i>x = 0, 1,
     * 2 ...</i>)
     * @param xMax highest allowed <i>x</i> value.
     * @param yMin lowest allowed <i>y</i> value.
     * @param stepY distance between integer <i>y</i> coordinates (e.g.
     * <i>y = 0,1,2,...</i>)
     * @param yMax highest allowed <i>y</i> value.
     */
    public RegularSpline2D(FunctionWithGradient function, double xMin, double stepX, double xMax, double yMin, double stepY, double yMax) {
        // initialize all fields

        this.maxX = xMax;
        this.stepX = stepX;
        this.minX = xMin;
        this.maxY = yMax;
        this.stepY = stepY;
        this.minY = yMin;


        // set the number of columns

        this.cellCountX = (int) ((xMax - xMin) / stepX);
        // Both counts truncate toward zero. E.g. xMin = 0, xMax = 1, stepX = 0.3 gives 3 cells,
        // whose corners reach 0.9.
        this.cellCountY = (int) ((yMax - yMin) / stepY);

        logger.finest("Creating a spline on a " + this.cellCountX + "x" + this.cellCountY + " grid");

        // create an object which computes the derivative with respect to <i>y</i>
        // of the x-partial derivative of our <code>function</code>

        PartialDerivativeFunction diffFunction = new PartialDerivativeFunction(function);

        // create a grid

        this.patches = new double[this.cellCountX * this.cellCountY][];

        // fit each cell separately by calling the <code>fitCell()</code> method

        for (int i = 0; i < this.cellCountX; i++) {
            for (int j = 0; j < this.cellCountY; j++) {
                // Cells are stored row-major with y varying fastest, the same index formula
                // evaluate() uses. E.g. with cellCountY = 5, cell (2, 3) goes to slot 13.
                this.patches[i * this.cellCountY + j] = fitCell(i, j, function, diffFunction);
            }
        }
    }

    /**
     * A functionally identical constructor. Differs from the previous one by the
     * number of arguments. This constructor allows building the spline when the
     * mixed second derivative of a bivariate function is given explicitly.
     *
     * <p><b>Important.</b> The mixed derivative should be computed in the same way
     * as the partial derivatives returned by the first argument; otherwise the
     * bi-cubic spline may be fitted very badly.
     *
     * @param gradient two-dimensional function whose values and first partial
     * derivatives are approximated by the spline in the specified rectangle on
     * the plane.
     * @param xMin lowest allowed <i>x</i> value.
     * @param stepX distance between integer <i>x</i> coordinates (e.g. <i>x = 0,
     * 1, 2 ...</i>)
     * @param xMax highest allowed <i>x</i> value.
     * @param yMin lowest allowed <i>y</i> value.
     * @param stepY distance between integer <i>y</i> coordinates (e.g. <i>y = 0, 1,
     * 2, ...</i>)
     * @param yMax highest allowed <i>y</i> value.
     * @param diffFunction mixed second derivative (with respect to <i>x</i> and
     * <i>y</i>) of the approximated function, used in the fitting procedure.
     */
    public RegularSpline2D(FunctionWithGradient gradient, double xMin, double stepX, double xMax, double yMin, double stepY, double yMax, TwoDimensionalFunction diffFunction) {
        // initialize all fields

        this.maxX = xMax;
        this.stepX = stepX;
        this.minX = xMin;
        this.maxY = yMax;
        this.stepY = stepY;
        this.minY = yMin;


        // set the number of columns

        this.cellCountX = (int) ((xMax - xMin) / stepX);
        this.cellCountY = (int) ((yMax - yMin) / stepY);

        logger.finest("Creating a spline on a " + this.cellCountX + "x" + this.cellCountY + " grid");

        // create a grid

        this.patches = new double[this.cellCountX * this.cellCountY][];

        // fit each cell separately by calling the fitCell() method

        for (int i = 0; i < this.cellCountX; i++) {
            for (int j = 0; j < this.cellCountY; j++) {
                // The supplied diffFunction replaces the numerically differentiated mixed
                // derivative. It is evaluated at all four corners of every cell, so an interior
                // grid node is evaluated by each cell sharing it.
                this.patches[i * this.cellCountY + j] = fitCell(i, j, gradient, diffFunction);
            }
        }
    }

    /**
     * Computes the value of the bi-cubic spline at the point (x, y).
     *
     * pre: point belongs to the specified rectangle of the plane. i.e. methods
     * {@code indexX()} and {@code indexY()} return valid indices.
     */
    @Override
    public double evaluate(double[] point) {
        // Only point[0] and point[1] are read, so point needs at least two entries.
        return this.evaluate(point[0], point[1]);
    }

    /**
     * Computes spline value at point with coordinates (x, y)
     */
    public double evaluate(double x, double y) {
        // Powers of the raw coordinates, because the coefficients were fitted in absolute
        // coordinates.
        double x2 = x * x, y2 = y * y, x3 = x * x2, y3 = y * y2;

        // indexX and indexY throw IllegalArgumentException for coordinates outside [min, max]
        // before any array access.
        double[] bi = patches[indexX(x) * cellCountY + indexY(y)];

        return bi[15] + x3 * y3 * bi[0] + x3 * y2 * bi[1] + x3 * y * bi[2] + x3 * bi[3] + x2 * y3 * bi[4] + x2 * y2 * bi[5] + x2 * y * bi[6] + x2 * bi[7] + x * y3 * bi[8] + x * y2 * bi[9] + x * y * bi[10] + x * bi[11] + y3 * bi[12] + y2 * bi[13] + y * bi[14];
    }

    /**
     * Computes spline's value and gradient at point with coordinates (x, y). Value
     * is returned, and the gradient is put into <i>gradient</i>.
     *
     * pre	 2 == gradient.length;
     */
    @Override
    public double evaluate(double[] point, double[] gradient) {
        double x = point[0], y = point[1];
        double x2 = x * x, y2 = y * y, x3 = x * x2, y3 = y * y2;

        double[] bi = patches[indexX(x) * cellCountY + indexY(y)];

        double value = bi[15] + x3 * y3 * bi[0] + x3 * y2 * bi[1] + x3 * y * bi[2] + x3 * bi[3] + x2 * y3 * bi[4] + x2 * y2 * bi[5] + x2 * y * bi[6] + x2 * bi[7] + x * y3 * bi[8] + x * y2 * bi[9] + x * y * bi[10] + x * bi[11] + y3 * bi[12] + y2 * bi[13] + y * bi[14];

        // get the x-partial derivative

        gradient[0] = bi[11];
        // Each term is the x-derivative of the matching term of value, e.g. d/dx(x^3 y^3) = 3x^2
        // y^3 for bi[0]. bi[11], the coefficient of x alone, is the constant part.
        gradient[0] += x * x * 3 * y3 * bi[0];
        gradient[0] += x * x * 3 * y2 * bi[1];
        gradient[0] += x * x * 3 * y * bi[2];
        gradient[0] += x * x * 3 * bi[3];
        gradient[0] += x * 2 * y3 * bi[4];
        gradient[0] += x * 2 * y2 * bi[5];
        gradient[0] += x * 2 * y * bi[6];
        gradient[0] += x * 2 * bi[7];
        gradient[0] += y3 * bi[8];
        gradient[0] += y2 * bi[9];
        gradient[0] += y * bi[10];

        // get the y-partial derivative

        gradient[1] = bi[14];
        // Likewise with respect to y. The terms whose monomial has no y (bi[3], bi[7], bi[11],
        // bi[15]) drop out, and bi[14] is the constant part.
        gradient[1] += x3 * 3 * y2 * bi[0];
        gradient[1] += x3 * 2 * y * bi[1];
        gradient[1] += x3 * bi[2];
        gradient[1] += x2 * 3 * y2 * bi[4];
        gradient[1] += x2 * 2 * y * bi[5];
        gradient[1] += x2 * bi[6];
        gradient[1] += x * 3 * y2 * bi[8];
        gradient[1] += x * 2 * y * bi[9];
        gradient[1] += x * bi[10];
        gradient[1] += y2 * 3 * bi[12];
        gradient[1] += y * 2 * bi[13];

        return value;
    }

    @Override
    public RegularSpline2D clone() {

        // The private constructor skips fitting, and every field is copied below instead.
        RegularSpline2D result = new RegularSpline2D();

        result.cellCountX = this.cellCountX;
        result.cellCountY = this.cellCountY;
        result.minX = this.minX;
        result.minY = this.minY;
        result.stepX = this.stepX;
        result.stepY = this.stepY;
        result.maxX = this.maxX;
        result.maxY = this.maxY;

        // Every row has 16 entries from fitCell. Values are copied one by one, so the clone shares
        // no arrays with this spline.
        result.patches = new double[this.patches.length][this.patches[0].length];

        for (int i = 0; i < this.patches.length; i++) {
            for (int j = 0; j < this.patches[i].length; j++) {
                result.patches[i][j] = patches[i][j];
            }
        }

        return result;

    }

    /**
     * restores spline from a serialized file.
     *
     * @return deserialized spline.
     */
    public static RegularSpline2D deserialize(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
        ObjectInputStream oArchive = null;
        RegularSpline2D result = null;

        File file = new File(fileName);

        oArchive = splineInputStream(new FileInputStream(file));

        result = (RegularSpline2D) oArchive.readObject();
        // Closing the object stream also closes the FileInputStream it wraps.
        oArchive.close();

        return result;
    }

    /**
     * restore serialized object from InputStream.
     *
     */
    public static RegularSpline2D deserialize(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream oArchive = null;
        RegularSpline2D result = null;

        oArchive = splineInputStream(in);

        result = (RegularSpline2D) oArchive.readObject();
        // Closing the object stream also closes the caller's InputStream.
        oArchive.close();

        return result;
    }

    /**
     * Creates an object stream which resolves only the classes a serialized
     * spline consists of.
     */
    private static ObjectInputStream splineInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The class is resolved first, then arrays are unwrapped to their element type, so
                // double[] and double[][] pass as primitive arrays.
                Class<?> resolved = super.resolveClass(desc);
                Class<?> component = resolved;
                while (component.isArray()) {
                    component = component.getComponentType();
                }
                // Only primitives and RegularSpline2D or its subclasses are accepted, so
                // readObject fails with InvalidClassException on any other class in the stream. A
                // new serialized field of another type would have to be admitted here.
                if (!component.isPrimitive() && !RegularSpline2D.class.isAssignableFrom(component)) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in serialized spline");
                }
                return resolved;
            }
        };
    }

    /**
     * serializes spline to a file. Such a spline may be restored via
     * {@code deserialize(String fileName)} method.
     *
     * @param spline the spline to serialize.
     * @param fileName name of the output file.
     */
    public static void serialize(RegularSpline2D spline, String fileName) throws FileNotFoundException, IOException {
        ObjectOutput oArchive = null;
        oArchive = new ObjectOutputStream(new FileOutputStream(fileName));

        oArchive.writeObject(spline);
        oArchive.close();
    }

    /**
     * serialize spline to OutputStream.
     *
     */
    public static void serialize(RegularSpline2D spline, OutputStream out) throws IOException {
        ObjectOutput oArchive = null;
        oArchive = new ObjectOutputStream(out);

        oArchive.writeObject(spline);
        // Closing the object stream also closes the caller's OutputStream, so nothing more can be
        // written to it afterwards.
        oArchive.close();
    }

    /**
     * Creates an empty spline; used by {@code clone()}.
     */
    private RegularSpline2D() {
    }

    /**
     * Helper function to fit a cell.
     */
    private double[] fitCell(int i, int j, FunctionWithGradient function, TwoDimensionalFunction diffFunction) {
        // a helper array for computing powers of the variable x

        double[] powerX = new double[4];
        double[] powerXext = new double[4];

        // a helper array for computing powers of the variable y

        double[] powerY = new double[4];
        double[] powerYext = new double[4];

        // a helper array for computing derivatives of the powers of the variable x

        double[] diffX = new double[4];
        double[] diffXext = new double[4];

        // a helper array for computing derivatives of the powers of the variable y

        double[] diffY = new double[4];
        double[] diffYext = new double[4];

        // compute powers of x and y

        powerX[1] = minX + stepX * i;
        // The cell polynomial is fitted in absolute coordinates, not in coordinates local to the
        // cell, which is why evaluate() raises the raw x and y to powers. Corner (i, j) lies at
        // (minX + i*stepX, minY + j*stepY).
        powerXext[1] = minX + stepX * (i + 1);
        powerY[1] = minY + stepY * j;
        powerYext[1] = minY + stepY * (j + 1);


        powerX[0] = 1.0;
        powerXext[0] = 1.0;
        powerY[0] = 1.0;
        powerYext[0] = 1.0;

        powerX[2] = powerX[1] * powerX[1];
        powerXext[2] = powerXext[1] * powerXext[1];
        powerY[2] = powerY[1] * powerY[1];
        powerYext[2] = powerYext[1] * powerYext[1];

        powerX[3] = powerX[2] * powerX[1];
        powerXext[3] = powerXext[2] * powerXext[1];
        powerY[3] = powerY[2] * powerY[1];
        powerYext[3] = powerYext[2] * powerYext[1];


        // definitions of derivatives

        diffY[0] = 0;
        diffYext[0] = 0;
        diffXext[0] = 0;
        diffX[0] = 0;

        diffY[1] = 1.0;
        diffYext[1] = 1.0;
        diffXext[1] = 1.0;
        diffX[1] = 1.0;

        // diffX[2] and diffY[2] must hold the plain coordinate while the cube derivatives 3x^2 and
        // 3y^2 are built from them. Only after that are they doubled to 2x and 2y, the derivatives
        // of the squares. Doubling first would give 12x^2 for the cube. E.g. x = 1.5 gives
        // diffX[3] = 6.75 and diffX[2] = 3.0.
        diffX[2] = powerX[1];
        diffXext[2] = powerXext[1];
        diffY[2] = minY + stepY * j;
        diffYext[2] = minY + stepY * (j + 1);

        diffX[3] = 3.0 * diffX[2] * diffX[2];
        diffXext[3] = 3.0 * diffXext[2] * diffXext[2];
        diffY[3] = 3.0 * diffY[2] * diffY[2];
        diffYext[3] = 3.0 * diffYext[2] * diffYext[2];

        diffX[2] *= 2.0;
        diffXext[2] *= 2.0;
        diffYext[2] *= 2.0;
        diffY[2] *= 2.0;


        // stores function value at the corner (x, y)

        double value;

        // create a new point on the plane

        double[] point = new double[2];

        // create gradient, corresponding to the point

        double[] gradient = new double[2];

        // get the value and gradient at the point (x0, y0)

        point[0] = powerX[1];
        // The point changes one coordinate per step, so the corners are visited as (x0,y0),
        // (x0,y1), (x1,y1), (x1,y0). Each group of four rows in coeff and basis (values,
        // x-derivatives, y-derivatives, mixed) lists its corners in this same order.
        point[1] = powerY[1];
        value = function.evaluate(point, gradient);

        // Every fitCell call overwrites what the previous call stored in coeff and basis. Their
        // contents only hold one cell's system during a single call.
        coeff[0] = value;

        coeff[4] = gradient[0]; // x-gradient
        coeff[8] = gradient[1]; // y-gradient
        coeff[12] = diffFunction.evaluate(powerX[1], powerY[1]); // cross(xy)-gradient

        // get the value and gradient at the point (x0, yext)

        point[1] = powerYext[1];
        value = function.evaluate(point, gradient);

        coeff[1] = value;
        coeff[5] = gradient[0]; // x-gradient
        coeff[9] = gradient[1]; // y-gradient
        coeff[13] = diffFunction.evaluate(powerX[1], powerYext[1]); // cross-gradient

        // get the value and gradient at the point (xext, yext)

        point[0] = powerXext[1];
        value = function.evaluate(point, gradient);

        coeff[2] = value;
        coeff[6] = gradient[0]; // x-gradient
        coeff[10] = gradient[1]; // y-gradient
        coeff[14] = diffFunction.evaluate(powerXext[1], powerYext[1]); // cross-gradient

        // get the value and gradient at the point (xext, y0)

        point[1] = powerY[1];
        value = function.evaluate(point, gradient);

        coeff[3] = value;
        coeff[7] = gradient[0]; // x-gradient
        coeff[11] = gradient[1]; // y-gradient
        coeff[15] = diffFunction.evaluate(powerXext[1], powerY[1]); // cross-gradient

        // all the values were evaluated. Now fill the matrix of the equation system:
        // rows 0-3 hold the basis values in the four corners, rows 4-7 their
        // x-derivatives, rows 8-11 their y-derivatives and rows 12-15 their
        // mixed derivatives. Columns go from x^3y^3 (column 0) down to the
        // constant term (column 15):
        // ax^3y^3 + bx^3y^2 + cx^3y + dx^3 + ex^2y^3 + fx^2y^2
        //    + gx^2y + hx^2   + ix^1y^3 + jxy^2 + Kxy + lx ^1
        //    + my^3 + ny^2 + oy + p

        int position = 15;

        // The parameters i and j are reused as loop counters. The corner coordinates were already
        // derived from them above, so nothing after this point depends on the cell indices.
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 4; j++) {
                // Column position = 15 - (4i + j) holds the term x^i y^j, the same coefficient
                // order that evaluate() reads. E.g. i = 1, j = 2 gives column 9, the x*y^2 term
                // read as bi[9]; i = j = 3 gives column 0, the x^3y^3 term.
                basis[0][position] = powerX[i] * powerY[j];
                basis[1][position] = powerX[i] * powerYext[j];
                basis[2][position] = powerXext[i] * powerYext[j];
                basis[3][position] = powerXext[i] * powerY[j];

                basis[4][position] = diffX[i] * powerY[j];
                basis[5][position] = diffX[i] * powerYext[j];
                basis[6][position] = diffXext[i] * powerYext[j];
                basis[7][position] = diffXext[i] * powerY[j];

                basis[8][position] = powerX[i] * diffY[j];
                basis[9][position] = powerX[i] * diffYext[j];
                basis[10][position] = powerXext[i] * diffYext[j];
                basis[11][position] = powerXext[i] * diffY[j];

                basis[12][position] = diffX[i] * diffY[j];
                basis[13][position] = diffX[i] * diffYext[j];
                basis[14][position] = diffXext[i] * diffYext[j];
                basis[15][position] = diffXext[i] * diffY[j];

                position--;
            }
        }

        // create an equation system and solve it

        Matrix A = new Matrix(basis);
        // b lists the 16 corner conditions in the same row order as basis, so the solution of A *
        // a = b gives a0..a15 in the order evaluate() reads them.
        Matrix b = new Matrix(16, 1);

        for (i = 0; i < 16; i++) {
            b.set(i, 0, coeff[i]);
        }

        Matrix solve = A.solve(b);

        // put all solutions to the result array

        double[] result = new double[16];

        for (i = 0; i < 16; i++) {
            result[i] = solve.get(i, 0);
        }

        return result;

    }

    /**
     * Returns the index of a cell (x, y) lies into. Useful in hard partition of
     * plane into the grid.
     *
     * @param x some real number.
     *
     * @return integer index of a cell number <i>x</i> lies into.
     *
     * @throws IllegalArgumentException index of a cell is not defined. Invalid
     * number is outside the interval (minX; maxX) If such a exception occurs, you
     * have to set wider interval, or use a different spline.
     *
     */
    private int indexX(double x) {
        if (x < minX) {
            logger.severe("Argument value: " + x + " is too low. Lowest allowed value: " + minX);

            throw new IllegalArgumentException("Argument value: " + x + " is too low. Lowest allowed value: " + minX);
        }

        if (x > maxX) {
            logger.severe("Argument value: " + x + " is too high. Maximum allowed value: " + maxX);

            throw new IllegalArgumentException("Argument value: " + x + " is too high. Maximum allowed value: " + maxX);
        }

        // x >= minX here, so the cast truncates a non-negative quotient and acts as floor. E.g.
        // minX = 0, stepX = 0.5, x = 1.3 gives cell 2.
        return Math.min((int) ((x - minX) / stepX), cellCountX - 1);
    }

    /**
     * Index of a cell (x, y) lies into. Useful in hard partition of the plane into
     * the grid.
     *
     * @param y some real number.
     *
     * @return integer index of a cell number <i>y</i> lies into.
     *
     * @throws IllegalArgumentException index of a cell is not defined. Invalid
     * number is outside the interval (minY; maxY)
     *
     */
    private int indexY(double y) {
        if (y < minY) {
            logger.severe("Argument value: " + y + " is too low. Lowest allowed value: " + minY);

            throw new IllegalArgumentException("Argument value: " + y + " is too low. Lowest allowed value: " + minY);
        }

        if (y > maxY) {
            logger.severe("Argument value: " + y + " is too high. Maximum allowed value: " + maxY);

            throw new IllegalArgumentException("Argument value: " + y + " is too high. Maximum allowed value: " + maxY);
        }

        // y >= minY here, so the cast acts as floor, as in indexX().
        return Math.min((int) ((y - minY) / stepY), cellCountY - 1);
    }
    /**
     * Stores the sequence of cell's coefficients.
     *
     * Precisely, the array has cellCountX * cellCountY rows;
     * each vector has a length 16.
     * The concrete formula is
     * patches[j][0] * x^3y^3 + patches[j][1] * x^3y^2 ... patches[j][15]
     * and this formula takes place only inside <i>j</i>th cell.
     * The index of a cell should be computed by the function
     *
     *	 j = indexX(x) * cellCountY + indexY(y)
     */
    private double[][] patches = null;
    /**
     * Number of cells along <i>Ox</i> axis.
     */
    private int cellCountX;
    /**
     * Number of cells along <i>Oy</i> axis.
     */
    private int cellCountY;
    /**
     * Lowest and highest allowed <i>x</i> values
     */
    private double minX, maxX;
    /**
     * Distance between integer coordinates along <i>Ox</i> axis.
     */
    private double stepX;
    /**
     * Lowest and highest allowed <i>y</i> values
     */
    private double minY, maxY;
    /**
     * Distance between integer coordinates along <i>Oy</i> axis.
     */
    private double stepY;
    //
    // helper fields
    //
    /**
     * stores the function values for fitting procedure.
     */
    private transient double[] coeff = new double[16];
    /**
     * stores the basis functions for fitting procedure.
     */
    private transient double[][] basis = new double[16][16];
    private static final Logger logger = JBCLLogger.getLogger();
    /**
     * Changing this value makes previously serialized splines fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 10008L;

    /**
     * A helper class which computes the derivative with respect to <i>y</i> of the
     * x-partial derivative of a function in the specified point (x, y) of the plane.
     * Finds application in the construction of the spline
     */
    private final class PartialDerivativeFunction implements TwoDimensionalFunction {

        /**
         * the function whose gradient is differentiated.
         */
        private final FunctionWithGradient function;

        /**
         * constructor.
         */
        public PartialDerivativeFunction(FunctionWithGradient function) {
            this.function = function;
        }

        /**
         * computes the derivative at the point (x, y).
         */
        @Override
        public final double evaluate(final double x, final double y) {
            // restricts the x-partial derivative onto a vertical line, i.e. treats only
            // the variable y for fixed variable x

            Function function = new Function() {
                // input array

                private double[] X = new double[2];

                // gradient

                private double[] fvec = new double[2];

                /**
                 * Computes the x-partial derivative at (x, t)
                 */
                @Override
                public final double evaluate(double t) {
                    // x is fixed by the enclosing call, so this Function varies only the y
                    // coordinate. Its derivative in t, taken at t = y, is the mixed derivative at
                    // (x, y).
                    this.X[0] = x;
                    this.X[1] = t;

                    // Only fvec[0], the x-partial, is used; the value returned by function is
                    // discarded.
                    PartialDerivativeFunction.this.function.evaluate(this.X, this.fvec);

                    return this.fvec[0];
                }

                // not implemented!!!

                @Override
                public final Object clone() throws CloneNotSupportedException {
                    return null;
                }
            };

            // we compute the derivative with respect to <i>y</i> by creating the previous object and computing the derivative of it

            Derivative.METHOD = 1;

            // Derivative.METHOD is a static field, so the setting made just above stays in effect
            // for every Derivative created afterwards, not only this one.
            Derivative d = new Derivative(function);

            return d.evaluate(y);
        }

        // not implemented!!!

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return null;
        }
    }
}
