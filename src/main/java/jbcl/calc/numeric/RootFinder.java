package jbcl.calc.numeric;

import jbcl.calc.numeric.functions.Function;

/**
 * Finder of roots of functions, for the moment only with use of the <i>bracketed bisection method</i>.
 */
public class RootFinder
{
	/**
	 * Maximum allowed number of bisections
	 */
	public static int MAX_ITER = 40;
	/**
	 * Value to be returned if the root is not bracketed or <i>MAX_ITER</i> was exceeded
	 */
	public static double ERR_VAL = -1.0e+11;
	/**
	 * What considered to be the root accuracy 
	 */
	public static double X_ACCURACY = 1E-6;
	
	/**
	 * Finds a root of a function by repeatedly halving the bracketing interval
	 * until it is small enough.
	 * 
	 * @param func Function that it is to find the root of 
	 * @param x1 One of ends of the interval [x1; x2] in which the root is to be found
	 * @param x2 Second end of the interval
	 * @return Value for which the function, found numerically, takes the value of 0 
	 * (within <i>X_ACCURACY</i>). If the root is not bracketed or it is not found after 
	 * <i>MAX_ITER</i> iterations, <i>ERR_VAL</i> is returned.
	 */
	public static double bisection(Function func, double x1, double x2)
	{
		// We should be bracketing the root
		double f, fmid, dx, xmid, rtb;
		f = func.evaluate(x1);
		fmid = func.evaluate(x2);
		// A product of 0 or more means equal signs or a root exactly at an endpoint; both cases
		// return ERR_VAL.
		if (f*fmid >= 0.0)
		{
			System.out.println("RootFinder::bisection: Root must be bracketed for bisection");
			return ERR_VAL;
		}

		// Orient the search so that f(rtb) < 0
		if (f < 0.0)
		{
			dx = x2-x1;
			rtb = x1;
		} else
		{
			dx = x1-x2;
			rtb = x2;
		}
		
		for (int j = 0; j < MAX_ITER; ++j)
		{
			// Each step halves dx. From an interval of length 1, MAX_ITER = 40 halvings reach
			// about 9e-13.
			fmid = func.evaluate(xmid = rtb + (dx *= 0.5));
			if (fmid <= 0.0) rtb = xmid;
			// The returned rtb is always on the non-positive side of the root.
			if (Math.abs(dx) < X_ACCURACY || fmid == 0.0) return rtb;
		}
		System.out.println("RootFinder::bisection: Too many bisections");
		return ERR_VAL;
	}
}
