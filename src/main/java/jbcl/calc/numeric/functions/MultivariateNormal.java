package jbcl.calc.numeric.functions;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Logger;

import jbcl.calc.numeric.algebra.Matrix;
import jbcl.calc.statistics.MultidimensionalEstimable;
import jbcl.calc.statistics.SimpleStatistics;
import jbcl.data.basic.BufferedMulticolumn;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.IllegalMatrixArgumentException;

/**
 * Implements a multivariate normal distribution.
 * 
 * @noinspection WeakerAccess
 */

public class MultivariateNormal implements MultidimensionalFunction,
        MultidimensionalEstimable {

	/**
	 * Constructs a multivariate distribution with mean and covariance matrix.
	 * @param mean Mean vector.
	 * @param covariance Covariance matrix.
	 */
	public MultivariateNormal(double[] mean, Matrix covariance) {
		// The dimension comes from the mean vector; the covariance is expected to be dimension by
		// dimension.
		this.dimension = mean.length;

		// Only a negative determinant is rejected at this point.
		if (covariance.det() < 0) {
			throw new IllegalMatrixArgumentException("The determinant"
                    + " of covariance matrix is not positive!", covariance);
		}

		// normalizer = (2*pi)^(d/2) * sqrt(det). Dividing by 2. keeps the exponent fractional: d =
		// 3 gives (2*pi)^1.5, about 15.75.
		this.normalizer = Math.pow(2 * Math.PI, this.dimension / 2.)
                * Math.sqrt(covariance
				.det());

		// The mean is copied into a private array, so later changes to the caller's array do not
		// move the distribution.
		this.mean = new double[mean.length];
		System.arraycopy(mean, 0, this.mean, 0, this.dimension);
		this.covariance = covariance.clone();
		// The inverse is computed once here and reused by every evaluate call.
		this.inverseCovariance = this.covariance.inverse().getArray();

		// Scratch buffer for evaluate; because it is shared, evaluate must not run concurrently on
		// one instance.
		this.diff = new double[this.dimension];
	}

	/**
	 * Construct multivariate normal from mean and a triangular matrix.
	 * @param mean Mean vector.
	 * @param cov Covariance matrix.
	 *
	 * @noinspection WeakerAccess
	 */
	public MultivariateNormal(double[] mean, double[][] cov) {

		this.covariance = new Matrix(cov);
		this.dimension = mean.length;

		if (covariance.det() < 0) {
			throw new IllegalMatrixArgumentException("The determinant"
                    + " of covariance matrix is not positive!", covariance);
		}

		this.normalizer = Math.pow(2 * Math.PI, this.dimension / 2.)
                * Math.sqrt(covariance.det());

		this.mean = new double[mean.length];
		System.arraycopy(mean, 0, this.mean, 0, mean.length);

		// A RuntimeException from the inversion is reported as IllegalMatrixArgumentException
		// carrying the matrix.
		try {
			this.inverseCovariance = this.covariance.inverse().getArray();
			this.diff = new double[this.dimension];

		} catch (RuntimeException e) {
			throw new IllegalMatrixArgumentException("Matrix is singular!",
					this.covariance);
		}
	}

	/**
	 * Contruct a standard multivariate normal, with covariance being the
	 * unitary matrix.
	 * @param dimension Dimension.
	 */
	public MultivariateNormal(int dimension) {
		// Identity covariance: det is 1, so normalizer is (2*pi)^(d/2), and the mean keeps Java's
		// default zeros.
		this.covariance = new Matrix(dimension, dimension);
		for (int i = 0; i < dimension; i++) {
            this.covariance.set(i, i, 1.);
        }
		this.dimension = dimension;
		this.normalizer = Math.pow(2 * Math.PI, this.dimension / 2.)
                * Math.sqrt(this.covariance.det());
		this.mean = new double[this.dimension];
		this.inverseCovariance = this.covariance.inverse().getArray();
		this.diff = new double[this.dimension];
	}

	/**
	 * Get expection vector. 
	 * @return Expectation vector.
	 *
	 * @noinspection WeakerAccess
	 */

	public double[] getMean() {
		// Returns the internal array, not a copy; writing to it changes later evaluations.
		return mean;
	}

	/**
	 * Get covariance matrix. 
	 * @return Covariance matrix.
	 *
	 * @noinspection WeakerAccess
	 */
	public double[][] getCovariance() {
		return covariance.getArray();
	}

	/**
	 * Estimate parameters from data.
	 * TODO: nie bedzie dzialalo do konca dobrze, gdy macierz bedzie osobliwa.
	 * @param data Data.
	 *
	 * @noinspection WeakerAccess
	 */
	@Override
	public void estimate(double[][] data) {
		// data holds one array per observation, so a row's length is the dimension.
		dimension = data[0].length;
		mean = SimpleStatistics.average(data);
		double[][] cov = SimpleStatistics.covariance(data);
		covariance = new Matrix(cov);
		inverseCovariance = this.covariance.inverse().getArray();
		normalizer = Math.pow(2 * Math.PI, dimension / 2.) * Math.sqrt(covariance.det());
		diff = new double[dimension];
	}

	/**
	 * Estimate parameters from data with weights.
	 * @param data Data.
	 * @param weights Weights.
	 */
	@Override
	public void estimate(double[][] data, double[] weights) {
		dimension = data[0].length;
		double[][] cov = SimpleStatistics.covariance(data, weights);
		mean = SimpleStatistics.average(data, weights);
		covariance = new Matrix(cov);
		inverseCovariance = this.covariance.inverse().getArray();
		normalizer = Math.pow(2 * Math.PI, dimension / 2.) * Math.sqrt(covariance.det());
		diff = new double[dimension];
	}

	/**
	 * @noinspection CloneDoesntCallSuperClone
	 */
	@Override
	public MultivariateNormal clone() {
		// Goes through the first constructor, so mean is copied and the inverse and normalizer are
		// computed again.
		return new MultivariateNormal(mean, covariance);
	}

	@Override
	public String toString() {
		StringBuilder buffer;
		buffer = new StringBuilder(30);
		buffer.append("# expect ");

		buffer.append("    covariance matrix\n");
		// Each output row is one mean component followed by the matching covariance row.
		for (int i = 0; i < dimension; i++) {
			buffer.append(String.format(Locale.ENGLISH, (OUTPUT_FORMAT_MEAN + "   "),
                    mean[i]));
			for (int j = 0; j < dimension; j++) {
				buffer.append(String.format(Locale.ENGLISH, (" " + OUTPUT_FORMAT_COVARIANCE),
                        covariance.get(i, j)));
			}
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Converts an expectation vector and covariance matrix to two vectors
	 * c(...) and c(...), respectively. This is needed for passing parameters to
	 * the R functions
	 * dmvnorm(f<-function(x) { return(dmvnorm(x,mean=%sAvg,sigma=%sCov)) }) or a
	 * ellipse(...) funtion that is also a part of the ellipse R library.
	 * @param prefix Prefix of variables in R.
	 * @return String containing two R vectors.
	 *
	 * @noinspection WeakerAccess
	 */
	@SuppressWarnings("JavadocReference")
	public String toStringR(String prefix) {

		StringBuilder buffer;
		buffer = new StringBuilder(30);
		// Reads mean[0] unconditionally, so dimension must be at least 1. Output looks like
		// pAvg<-c(m0, m1).
		buffer.append(String.format(Locale.ENGLISH, ("%sAvg<-c(" + OUTPUT_FORMAT_MEAN),
                prefix, mean[0]));
		for (int i = 1; i < dimension; i++) {
			buffer.append(String.format(Locale.ENGLISH, (", " + OUTPUT_FORMAT_MEAN),
                    mean[i]));
		}
		buffer.append(")\n");

		// cbind takes each c(...) as a column; since a covariance matrix is symmetric, binding its
		// rows gives the same matrix.
		buffer.append(prefix + "Cov<-cbind(");
		for (int i = 0; i < dimension; i++) {
			buffer.append(String.format(Locale.ENGLISH, ("c("
                    + OUTPUT_FORMAT_COVARIANCE), covariance.get(i, 0)));
			for (int j = 1; j < dimension; j++) {
				buffer.append(String.format(Locale.ENGLISH, (", " + OUTPUT_FORMAT_COVARIANCE),
                        covariance.get(i, j)));
			}
			// Every row but the last is followed by a comma for the next cbind argument.
			if ((dimension - i) > 1) {
				buffer.append("),\n");
			} else {
				buffer.append(")\n");
			}
		}
		buffer.append(")\n");
		return buffer.toString();
	}

    private static final Logger logger = JBCLLogger.getLogger();

	/**
	 * Evaluates the multivariate normal function.
	 * @param x Point of evaluation.
	 * @return Out Value of function at x.
	 * 
	 */
	@Override
	public double evaluate(double[] x) {
		double out = 0;
		double norm = 0;

		// A point of the wrong length is logged and yields NaN instead of an exception.
		if (x.length != this.dimension) {
			logger.severe(" Vector of arguments has incorrect size. Returnin NaN");
			return Double.NaN;
		}

		for (int i = 0; i < dimension; i++) {
            diff[i] = x[i] - mean[i];
        }

		// Accumulates the quadratic form (x-mean)^T * inverse * (x-mean). For d = 1, variance 4
		// and x - mean = 2 it is 2 * 0.25 * 2 = 1.
		for (int i = 0; i < dimension; i++) {
			norm = 0;

			for (int j = 0; j < dimension; j++) {
				norm += diff[j] * inverseCovariance[j][i];
			}
			out += norm * diff[i];
		}

		// An infinite result, e.g. from a zero normalizer, and a NaN result are both reported as
		// 0.
		if (Double.isInfinite(out = (Math.exp(-0.5 * out) / normalizer))) {
            out = 0.;
        }
		if (Double.isNaN(out)) {
            out = 0.;
        }

		return out;
	}

	/** Mean vector. */
	private double[] mean;

	/** Covariance matrix. */
	private Matrix covariance;

	/** Inverse covariance matrix. */
	private double[][] inverseCovariance;

	/** Normalization coefficient. */
	private double normalizer;

	/** Dimensionality. */
	private int dimension;

    /**
     * A vector needed internally by the evaluate() function.
     */
	private double[] diff;

	/**
	 * Format to print mean in toString methods. By default, "%8.3f".
	 */
	public static String OUTPUT_FORMAT_MEAN = "%8.3f";

	/**
	 * Format to print covariance in toString methods. By default,
	 * "%8.3f".
	 */
	public static String OUTPUT_FORMAT_COVARIANCE = "%8.3f";

	/**
	 * Main method for testing purposes.
	 * @param args Arguments.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("# Performing a test for a decoy data");
			System.err.println("# To estimate multivariate normal "
                    + "distribution for your own data, try:");
			System.err
					.println("# java jbcl.calc.numeric.functions.MultivariateNormal "
                            + "<file_name>");

            //trzy zmienne z korelacja
			double[] mean = { 0.1, 0.2, 0.3 };
			double[][] cov = { { 0.1, 1.0, 0.8 }, { 1.0, 0.1, 0.5 },
					{ 0.8, 0.5, 0.1 } };

			Matrix a = new Matrix(cov);
			System.err.println("Covariance");
			a.print(new java.io.PrintWriter(System.err, true), 5, 2);
			System.err.println("determinant = " + a.det());

			MultivariateNormal v1 = new MultivariateNormal(mean, a);

			System.err.println("Covariance inverted");
			final Matrix matrix = new Matrix(v1.inverseCovariance);
			matrix.print(new java.io.PrintWriter(System.err, true), 5, 2);

		} else {

			BufferedMulticolumn inputFile = new BufferedMulticolumn();
			try {
				inputFile.read(args[0]);
			} catch (Exception e) {
				logger.severe("Error while reading an input file: "
                        + args[0] + "\n" + e);
				System.exit(1);
			}

			// deklaracja podwojnej tablicy bedacej wspolrzednymi,
			// ktorej liczba elementow zalezy od liczby czytanych w
			// pliku kolumn.
			double[][] data = new double[inputFile.nColumns()][];

			// podstawienie danych plikowych do tablic dla estymacji.
			for (int i = 0; i < data.length; ++i) {
				data[i] = inputFile.getColumn(i);
			}

			// Sized to the column count so that diff in evaluate matches the data estimated below.
			MultivariateNormal v1 = new MultivariateNormal(data.length);

			// wlasciwa estymacja (estimate reads one row per observation)
			v1.estimate(new Matrix(data).transpose().getArray());

			System.err.println("# Covariance");
			v1.covariance.print(new PrintWriter(System.err, true), 8, 5);
			System.err.println("# determinant = " + v1.covariance.det());

			System.err.println("# Covariance inverted");
			final Matrix matrix = new Matrix(v1.inverseCovariance);
			matrix.print(new PrintWriter(System.err, true), 5, 2);

			// Coordinates beyond the first two stay at the estimated mean.
			double[] pointx = new double[data.length];
			for (int i = 0; i < pointx.length; i++) {
                pointx[i] = v1.mean[i];
            }

			// Prints a grid over the ranges of the first two columns in 0.01 steps, one output
			// line per x; needs at least two columns.
			for (double x = SimpleStatistics.min(data[0]); x <= SimpleStatistics
					.max(data[0]); x = x + 0.01) {
				pointx[0] = x;
				for (double y = SimpleStatistics.min(data[1]); y <= SimpleStatistics
						.max(data[1]); y = y + 0.01) {
					pointx[1] = y;
					System.out.print(v1.evaluate(pointx) + " ");
				}
				System.out.println();
			}

		}

	}
}
