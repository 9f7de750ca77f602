package jbcl.calc.statistics;

import java.util.Arrays;

import jbcl.calc.numeric.functions.Function;
import jbcl.calc.numeric.functions.FunctionWithDerivative;
import jbcl.calc.numeric.functions.Spline;
import jbcl.calc.statistics.kernels.NormalKernel;
import jbcl.data.basic.BufferedMulticolumn;
import lombok.SneakyThrows;

/**
 * The class for performing univariate kernel density estimation (KDE).
 */
public class OneDimKDE implements FunctionWithDerivative
{
	/**
	 * The sorted private copy of the observations, with one bandwidth factor per observation in
	 * band at the same index.
	 */
	protected double[] observ = null;
	protected double[] band = null;
	protected int n_data = 0;
	protected double h = 1.0;
	protected FunctionWithDerivative kernel_func;

	/**
	 * Sensitivity exponent of the Abramson rule, shared by every instance; 0.5 makes each factor
	 * the inverse square root of the relative density.
	 */
	public static double C_PARAM = 0.5;

	//- Constructor -------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param observ one dimensional `observations'
	 * @param h bandwidth (standard deviation) h
	 * @param kernel_func kernel function
	 */
	public OneDimKDE(double[] observ, double h, FunctionWithDerivative
			kernel_func)
	{
		this.kernel_func = kernel_func;
		this.observ = observ;
		this.n_data = observ.length;
		this.h = h;
		this.band = new double[this.n_data];
		// A private copy is sorted, so the caller's array keeps its order.
		this.observ = new double[this.n_data];
		for (int i = 0; i < this.n_data; i++)
		{
			// A factor of 1.0 makes every kernel use the global h, which gives a plain
			// fixed-bandwidth estimate until adaptive factors are set.
			this.band[i] = 1.0;
			this.observ[i] = observ[i];
		}
		// observations must be sorted to use binary search later
		Arrays.sort(this.observ);
	}

	//- Clone -------------------------------------------------------
	/**
	 * Clone the KDE.
	 * 
	 * @return a copy of the KDE
	 */
	@Override
	@SneakyThrows
	public OneDimKDE clone()
	{
		// The new instance starts with unit band factors, so adaptive factors are not carried
		// over.
		FunctionWithDerivative kf = (FunctionWithDerivative) this.kernel_func.clone();
		return new OneDimKDE(this.observ, this.h, kf);
	}

	//- Get the minimum of observations -----------------------------
	/**
	 * Get the minimum value of the observations.
	 * 
	 * @return the minimum value of the observations
	 */
	public double minValue()
	{
		// An empty observation array makes this throw ArrayIndexOutOfBoundsException.
		return this.observ[0]; // sorted in the constructor
	}

	//- Get the maximum of observations -----------------------------
	/**
	 * Get the maximum value of the observations.
	 * 
	 * @return the maximum value of the observations
	 */
	public double maxValue()
	{
		return this.observ[this.observ.length - 1]; // sorted in the constructor
	}

	//- Get adaptive bandwidth --------------------------------------
	/**
	 * Get adaptive bandwidth.
	 * Use Abramson rule.
	 * <p>
	 * The local bandwidth factors are computed as:
	 * <br><code>band_j = (f(x_j)/G)^(-C)</code>
	 * <br>where
	 * <br><code>G = exp(1/n * sum(log f(x_j)))</code>
	 * <br><code>C = C_PARAM</code>
	 */
	public void adaptiveBandwidth()
	{
		double g = 0.0, f_j = 0.0;
		Spline s;
		// build a preliminary spline for f_j
		s = this.constructSpline(10.0);
		// compute local bandwidth
		for (int i = 0; i < this.n_data; i++)
		{
			f_j = s.evaluate(this.observ[i]);
			// Each pilot density must be positive: a zero gives log of -infinity and a negative
			// gives NaN, and either spoils g and every factor.
			g += Math.log(f_j);
			this.band[i] = f_j;
		}
		// g is the geometric mean of the pilot densities. For densities 0.1 and 0.4, g = 0.2 and
		// with C = 0.5 the factors are about 1.414 and 0.707, so sparse regions get wider kernels.
		g = Math.exp(g / this.n_data);
		for (int i = 0; i < this.n_data; i++)
		{
			this.band[i] = Math.pow(this.band[i]/g, - C_PARAM);
		}
	}

	//- Get adaptive bandwidth --------------------------------------
	/**
	 * Get adaptive bandwidth.
	 * Use Abramson rule.
	 * 
	 * @param  x array containing a sample of the variable
	 * @param  h_ste h_ste (best global bandwidth)
	 * @param  s density estimate evaluated at each point
	 * @return an array containing adaptive bandwidths for each point
	 */
	public static double[] adaptiveBandwidth(double[] x, double h_ste, Function s)
	{
		double g = 0.0;
		final int n;
		double[] b = new double[n=x.length];
		// compute local bandwidth
		for (int i = 0; i < n; i++)
		{
			// Only the given function supplies the pilot densities; this instance's fields are not
			// read or changed.
			b[i] = s.evaluate(x[i]);
			g += Math.log(b[i]);
		}
		g = Math.exp(g / n);
		for (int i = 0; i < n; i++)
		{
			b[i] = Math.pow(b[i]/g, - C_PARAM);
		}
		return b;
	}

	//- Evaluate univariate KDE -------------------------------------
	/**
	 * Evaluates the univariate kernel density estimation (KDE) at the
	 * given point.
	 *
	 * @param x point (variable) at which the estimation is requested.
	 * @return a kernel density estimate (KDE) at point x.
	 */
	public double evaluate(double x)
	{
		double  f_estimate = 0.0;
		double  val;
		int     lo, hi;

		// find two indices i_lo and i_hi in sorted 'observ' such that 
		// for any i: {i_lo+1, ..., i_hi-1}, z_i belongs to [x-3*h, x+3*h]
		lo = Arrays.binarySearch(this.observ, x - 3.0 * h);
		// The window is fixed at 3h on each side and does not widen with the band factors.
		hi = Arrays.binarySearch(this.observ, x + 3.0 * h);
		// A negative result encodes -(insertion point)-1; converting it gives the first index at
		// or above the bound. When equal values sit on a bound, which of them fall inside depends
		// on which match binarySearch returns.
		if (lo < 0) lo = -lo-1;
		if (hi < 0) hi = -hi-1;
		for (int i = lo; i < hi; i++)
		{
			val = (x - this.observ[i]) / (h * this.band[i]);
			// Each kernel is stretched by h*band[i], so dividing by band[i] keeps each term's area
			// equal to that of an unscaled kernel.
			f_estimate += this.kernel_func.evaluate(val) / this.band[i];
		}
		// The 1/(n*h) factor makes the estimate integrate to about 1.
		f_estimate /= h * this.n_data;
		return f_estimate;
	}

	//- Evaluate univariate KDE and return its first derivative -----
	/**
	 * Evaluates the univariate kernel density estimation (KDE) at the
	 * given point and returns its first derivative.
	 * 
	 * @param x the point (variable) at which the estimation is requested.
	 * @param g_estimate a (1) array 
	 *        the gradient of KDE at point x.
	 * @pre g_estimate is an array with one component. While the first
	 *      derivative of KDE is returned in this array, the function
	 *      value itself is returned.
	 * @return a kernel density estimate (KDE) at point x.
	 */
	public double evaluate(double x, double[] g_estimate)
	{
		double  f_estimate = 0.0; double val;
		double[] der = new double[1];
		int     lo, hi;

		// assume that sample points are in vector 'observ'
		// find two indices i_lo and i_hi in sorted 'observ' such that 
		// for any i: {i_lo+1, ..., i_hi-1}, z_i belongs to [x-4*h, x+4*h]
		lo = Arrays.binarySearch(this.observ, x - 4.0 * this.h);
		hi = Arrays.binarySearch(this.observ, x + 4.0 * this.h);
		if (lo < 0) lo = -lo-1;
		if (hi < 0) hi = -hi-1;
		for (int i = lo; i < hi; i++)
		{
			val = (x - this.observ[i]) / (this.h * this.band[i]);
			f_estimate += this.kernel_func.evaluate(val,der) / this.band[i];
			// g_estimate[0] is only added to, never cleared, so the caller must pass it zeroed.
			g_estimate[0] += der[0] / (this.band[i] * this.band[i]);
		}
		g_estimate[0] /= this.n_data * this.h * this.h;
		f_estimate /= this.h * this.n_data;
		return f_estimate;
	}

	//- Construct a spline from KDE computations --------------------
	/**
	 * Construct a spline from KDE computations.
	 * 
	 * @param  bandwidth_tol Factor used to define the range of KDE.
	 * @return The computed spline.
	 */
	public Spline constructSpline(double bandwidth_tol)
	{
		final double x0 = this.minValue() - h*bandwidth_tol;
		final double x1 = this.maxValue() + h*bandwidth_tol;
		// The grid spacing works out to h/bandwidth_tol. For data in [0,1], h = 0.5 and tol = 10:
		// x0 = -5, x1 = 6, samples = 220 and deltax = 0.05.
		final double samples = bandwidth_tol * (x1 - x0) / h;
		final double deltax = (x1 - x0)/samples;
		double[] x = new double[(int) samples + 1];
		double[] y = new double[(int) samples + 1];

		for (int i = 0; i < x.length; i++)
		{
			x[i] = x0 + deltax*i;
			y[i] = this.evaluate(x[i]);
		}
    return new Spline(x, y);
	}

	//- main (useful for testing) -----------------------------------
	/**
	 * Useful for testing.
	 * <p>The argument list for the program can consist of arguments or not.
	 * If fewer than four arguments are given, a test of the class is performed.
	 * Otherwise, a kernel density estimation for a single column from a file is made.
	 * <p>Examples:
	 * <br><code>jbcl.calc.statistics.OneDimKDE data.txt -1.0 0.01 1.0 [insert bandwidth here]</code>
	 * <br><code>jbcl.calc.statistics.OneDimKDE data.txt -1.0 0.01 1.0</code>
	 * <br>
	 * @param args a set of arguments corresponding to the following:
	 *  args[0] name of the input file
	 *  args[1] minimum x value that must be used to estimate KDE
	 *  args[2] delta in x that should be used
	 *  args[3] maximum x value that must be used to estimate KDE
	 *  args[4] (optional) numeric bandwidth to use
	 */
	public static void main(String[] args)
	{
		// Four or more arguments select file mode; fewer run the built-in random test.
		if (args.length >= 4)
		{
			double xmin = Double.parseDouble(args[1]), xmax;
			double deltax = Double.parseDouble(args[2]);
			xmax =  Double.parseDouble(args[3]);
			OneDimKDE kde, kde_adapt;
			Spline s;
			double bandw;
			BufferedMulticolumn multicol = new BufferedMulticolumn(1);
			try
			{
				multicol.read(args[0]);
			}
			catch (Exception e)
			{
				System.err.println("OneDimKDE::main: Error while reading an input file: " + args[0]);
				System.err.println(e);
				System.exit(1);
			}
			if (args.length == 5)
			{
				bandw = Double.parseDouble(args[4]);
				System.out.println("# Given bandwidth is: " + bandw);
			}
			else
			{
				// estimate bandwidth (optimal if Gaussian)
				bandw = NormalKernel.findOptimalBandwidth(multicol.getColumn(0));
				System.out.println("# Optimal bandwidth is: " + bandw);
			}
			// construct a KDE on a multicolumn
			NormalKernel kernel_normal = new NormalKernel();
			kde = new OneDimKDE(multicol.getColumn(0), bandw, kernel_normal);
			// The fixed-bandwidth spline serves as the pilot density for the adaptive factors.
			s = kde.constructSpline(5.0);
			kde_adapt = new OneDimKDE(multicol.getColumn(0), bandw, kernel_normal);
			// The band array is replaced directly, and both estimators share the same kernel
			// object.
			kde_adapt.band = OneDimKDE.adaptiveBandwidth(kde_adapt.observ, bandw, s);
			System.out.println("#  x    KDE(x)  KDE_adaptive(x)");
			for (double xiter = xmin; xiter <= xmax; xiter += deltax)
			{
				System.out.printf("%8.3f %8.6f %8.6f\n", xiter, kde.evaluate(xiter), kde_adapt.evaluate(xiter));
			}
		}
		else
		{
			//- Test univariate KDE -------------------------------
			// allocate and fill with 'observations' vector
			NormalKernel kernel_normal = new NormalKernel();
			OneDimKDE kde, kde_high, kde_low;
			int     samples = 10;
			double[] vec = new double[samples];
			double h;
			System.out.println("# Running a test for a KDE class:");
			System.out.println("# Getting " + samples + " random observations from N(0.0,1.0)");
			// The shared static generator fills vec in place, so output differs between runs
			// unless it is seeded.
			RandGenerator.randNormal(vec); // get samples
			// estimate bandwidth (optimal if Gaussian)
			h = NormalKernel.findOptimalBandwidth(vec);
			System.out.println("# Optimal bandwidth is: " + h);
			// construct a KDE
			kde = new OneDimKDE(vec, 2.0*h, kernel_normal);
			kde_high = new OneDimKDE(vec, h, kernel_normal);
			kde_low = new OneDimKDE(vec, 0.5*h, kernel_normal);
			double min = -5.0, deltax = 0.01;
			double[] yy1, yy2, yy3;
			samples = 1000;
			yy1 = new double[samples];
			yy2 = new double[samples];
			yy3 = new double[samples];
			System.out.println("# Evaluating the estimation at " + samples + " points" 
					+ " between " + min + " and " + (min + deltax*samples));
			for (int i = 0; i < samples; i++)
			{
				// Because min is advanced before evaluation, the first point is -4.99 and the last
				// is 5.0.
				min += deltax;
				// estimate the KDE at "min"
				yy1[i] = kde.evaluate(min);
				yy2[i] = kde_high.evaluate(min);
				yy3[i] = kde_low.evaluate(min);
				// the kernel itself at "min"
				double kval = kernel_normal.evaluate(min);
				System.out.println(""
						+ min + " " 
						+ yy1[i] + " "
						+ yy2[i] + " "
						+ yy3[i] + " "
						+ kval);
			}
		}
	}
}
