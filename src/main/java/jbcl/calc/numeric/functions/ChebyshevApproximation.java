package jbcl.calc.numeric.functions;

import java.util.logging.Logger;

import jbcl.data.basic.BufferedMulticolumn;
import jbcl.util.JBCLLogger;

/**
 * ChebyshevApproximation realizuje dyskretna transformate Czebyszewa.
 * Approximation to the value y of a function f(x) in the range
 * XMin to XMax by a Chebyshev series with a given number of terms.
 * Allows the function f(x) to be evaluated at any point x between
 * XMin and XMax with an accuracy specified by the number of
 * coefficients.
 * <p/>
 * Warning:
 * The method is accurate only if the selected function f(x)
 * is sufficiently smooth.
 * <p/>
 * Usage:
 * // Creates Chebyshev approximation object of a real function f
 * // defined in the range 1.0 <= x <= 2.0 using 10 coefficients.
 * ChebyshevApproximation ferm = new ChebyshevApproximation(f, 10, 1.0, 2.0);
 * // Evaluates approximate value of the function at point x = 1.5.
 * double y = ferm.evaluate(1.5);
 *
 * @see Function
 */
public class ChebyshevApproximation implements Function {

	/**
	 * Konstruktor
	 *
	 * @param function funkcja do przyblizenia
	 * @param order    stopien wielomianu Czebyszewa
	 * @param xMin     dolna granica przedzialu, dla ktorego stosowany bedzie wielomian Czebyszewa
	 * @param xMax     gorna granica przedzialu, dla ktorego stosowany bedzie wielomian Czebyszewa
	 */
	public ChebyshevApproximation(Function function, int order, double xMin, double xMax) {
		this.order = order;
		this.xMin = xMin;
		this.xMax = xMax;
		// One coefficient per term, so order is the array length. evaluate reads coefficients[0],
		// so order must be at least 1; firstDerivative indexes order - 2, so it needs at least 2.
		this.coefficients = new double[this.order];
		// Must run after the three fields above are set, because it reads order, xMin and xMax.
		generateCoefficients(function);
	}

	@Override
	public ChebyshevApproximation clone() {
		ChebyshevApproximation returnValue;
		// The private constructor skips generateCoefficients, so cloning never calls the function
		// again. The fresh array lets firstDerivative overwrite the copy without touching this
		// object.
		returnValue = new ChebyshevApproximation();
		returnValue.order = order;
		returnValue.xMin = xMin;
		returnValue.xMax = xMax;
		returnValue.coefficients = new double[order];
		for (int j = 0; j < order; j++) {
			returnValue.coefficients[j] = coefficients[j];
		}
		return returnValue;
	}

	/**
	 * Generates Chebyshev coefficients from given function.
	 */
	private void generateCoefficients(Function function) {
		double factor;
		double scalingFactor;
		double slopeFactor;
		double halfWidth;
		double rhoFactor;

		scalingFactor = 2.0 / order;
		slopeFactor = Math.PI / order;
		double[] y = new double[order];
		halfWidth = (xMax - xMin) * 0.5;
		// halfWidth and rhoFactor map t in [-1, 1] onto [xMin, xMax]. For 1.0 to 2.0 they are 0.5
		// and 1.5, so t = 1 gives 2.0.
		rhoFactor = (xMax + xMin) * 0.5;
		for (int sample = 0; sample < order; sample++) {
			// The nodes cos(pi (k + 0.5) / order) lie strictly inside (-1, 1), so the function is
			// never sampled exactly at xMin or xMax. With order 10 and k = 0 the node is about
			// 0.988, which is x of about 1.994 on 1.0..2.0.
			factor = Math.cos(slopeFactor * (sample + 0.5));
			factor = factor * halfWidth + rhoFactor;
			y[sample] = function.evaluate(factor);
		}
		for (int j = 0; j < order; j++) {
			factor = 0.0;
			for (int sample = 0; sample < order; sample++) {
				// c_j = (2 / order) * sum over k of f(x_k) cos(pi j (k + 0.5) / order); the 2 /
				// order factor is applied below.
				factor += y[sample] * Math.cos(Math.PI / order * j * (sample + 0.5));
			}
			coefficients[j] = scalingFactor * factor;
		}
	}

	/**
	 * Evaluates function at given point x in range XMin to XMax.
	 *
	 * @param val the value of x at which the function it to be
	 *          calculated.
	 * @return the approximate value of y = f(x).
	 */
	public double evaluate(final double val) {
		double d, dd, sv, x, t;
		int j;

		x = val;

		// This is the node mapping reversed. On 1.0..2.0, val 1.5 gives 0 and val 2.0 gives 1.
		x = (x - (xMax + xMin) / 2.0) * 2.0 / (xMax - xMin);    // Normalize x

		t = x;

		// The range is checked on val, as rounding can put t just outside [-1, 1] at the edges. A
		// NaN fails both tests and goes on.
		if (val < xMin || val > xMax) {
			logger.severe("ChebyshevApproximation::evaluate: Argument x = " + val +
					" not in range: " + xMin + " <= x <= " + xMax + " expected.");
			throw new IllegalArgumentException("Argument x = " + val + " not in range " + xMin + " to " + xMax);
		}

		d = 0.0;
		dd = 0.0;
		// Clenshaw recurrence, run from the highest coefficient down to index 0.
		for (j = coefficients.length - 1; j >= 0; j--) {
			sv = coefficients[j] - d;
			d = 2.0 * t * d + dd;
			dd = sv;
		}
		// Subtracting half of coefficients[0] gives the first term its customary half weight in
		// the series.
		return t * d + dd - coefficients[0] / 2;
	}

	/**
	 * Divides the Chebyshev polynomial by x.
	 * Coefficients are updated by a backward recurrence and then shifted.
	 */
	public void divideByX() {
		int j;
		double sv;

		double coef1 = 0.0;
		double coef2 = 0.0;
		// Index 0 is not updated here; the shift below drops it.
		for (j = coefficients.length - 1; j > 0; j--) {
			sv = 2.0 * coefficients[j] - coef1;
			coef1 = coef2;
			coef2 = sv;
			coefficients[j] = sv;
		}
		// shift coefficients:
		for (j = 0; j < coefficients.length - 1; j++) {
			coefficients[j] = coefficients[j + 1];
		}
		// The length stays the same, and the freed top slot is zeroed.
		coefficients[coefficients.length - 1] = 0.0;
	}

	/**
	 * Gets the lower range argument limit.
	 *
	 * @return the lower range argument limit.
	 */
	public double getXMin() {
		return xMin;
	}

	/**
	 * Gets the upper range argument limit.
	 *
	 * @return the upper range argument limit.
	 */
	public double getXMax() {
		return xMax;
	}

	/**
	 * Method returns object that represents the first derivative of the default function
	 * used in construction of this object.
	 */
	public ChebyshevApproximation firstDerivative() {
		ChebyshevApproximation derivative = this.clone();

		// Derivative coefficients come from the downward recurrence d[j] = d[j + 2] + 2 (j + 1)
		// c[j + 1], starting from a zero top term. For order 3 this gives d[1] = 4 c[2] and d[0] =
		// 2 c[1].
		derivative.coefficients[order - 1] = 0.0;
		derivative.coefficients[order - 2] = 2 * (order - 1) * coefficients[order - 1];
		for (int j = order - 3; j >= 0; j--) {
			derivative.coefficients[j] = derivative.coefficients[j + 2] + 2 * (j + 1) * coefficients[j + 1];
		}
		for (int j = 0; j < order; j++) {
			derivative.coefficients[j] *= 2.0 / (xMax - xMin);
		}
		return derivative;
	}

	public static void main(String[] arg) {
		if (arg.length == 3) {
			BufferedMulticolumn bm = new BufferedMulticolumn(2);
			// The arguments are the two-column data file, the number of coefficients and the
			// output step. A non-integer order throws NumberFormatException.
			int n = Integer.valueOf(arg[1]).intValue();
			double xdelta = Double.parseDouble(arg[2]);
			double[] x;
			double[] y;

			try {
				bm.read(arg[0]);
			} catch (Exception e) {
				logger.severe("Error while reading an input file: " + arg[0] + "\n" + e);
				System.exit(1);
			}
			x = bm.getColumn(0);
			y = bm.getColumn(1);

			// The first and last x values are taken as the range, so column 0 must run in
			// ascending order.
			double xmin = x[0];
			double xmax = x[x.length - 1];

			Spline spl = new Spline(x, y);
			ChebyshevApproximation cb = new ChebyshevApproximation(spl, n, xmin, xmax);
			ChebyshevApproximation d = cb.firstDerivative();

			// xdelta must be positive, or the loop never ends. Rounding in the running sum may
			// leave out the point xmax itself.
			for (double xx = xmin; xx <= xmax; xx += xdelta) {
				System.out.printf("%7.3f %7.3f %7.3f\n", xx, cb.evaluate(xx), d.evaluate(xx));
			}
		} else {
			System.err.println("#  To use ChebyshevApproximation for custom data, try:");
			System.err.println("#  java jbcl.calc.numeric.functions.ChebyshevApproximation data_file order step");
		}

	}

	/**
	 * Field saves number of coefficients
	 */
	protected int order;
	/**
	 * Field saves coefficients.
	 */
	protected double[] coefficients;
	/**
	 * Field xMin of class ChebyshevApproximation saves the lower argument value.
	 */
	private double xMin = -1.0;
	/**
	 * Field xMax of class ChebyshevApproximation saves the upper argument value.
	 */
	private double xMax = +1.0;
	private static final Logger logger = JBCLLogger.getLogger();

	private ChebyshevApproximation() {
	}
}
