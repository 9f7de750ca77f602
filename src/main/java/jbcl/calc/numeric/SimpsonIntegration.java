package jbcl.calc.numeric;

import jbcl.calc.numeric.functions.Function;

/**
 * Integration with use of Simpson's rule
 */
public class SimpsonIntegration
{
	/**
	 * It uses formula
	 * <table><tr>
	 * <td rowspan=3 valign=center>\int\limits_a^b{f(x)\d x} \approx \frac{h}{3}\[{ f(a) + 4(f(a+\frac{h}{2}) + f(a+\frac{3h}{2}) + ... +</td>
	 * <td>f(a+h) +</td></tr>
	 * <tr><td></td></tr>
	 * <tr><td> + f(b-\frac{3h}{2}) + 2(f(a+\frac{2h}{2}) + f(a+\frac{4h}{2}) + f(a+\frac{6h}{2}) + ... + f(b-\frac{4h}{2}) + f(b-\frac{2h}{2}) + f(b)}] 
	 * \]</td></tr>
	 * </table>
	 * @param func Function for which the integral is to be computed
	 * @param l Left coordinate
	 * @param r Right coordinate
	 * @param n Number of intervals, which will be considered in the computations (counted as two parts in every 
	 * interval)
	 * @return Approximate value of the integral
	 */
	public static double integrate(Function func, double l, double r, int n)
	{
		double ret = 0.0, oddSum;
		// h is the width of one sub-interval, and pairs of sub-intervals form one Simpson panel.
		double h = (r-l)/n, x;
		ret = h/3 * (func.evaluate(l) + func.evaluate(r)); 
		
		oddSum = 0.0;
		double evenSum = 0.0;
		double dh = 2*h;
		
		// Sum the function values at the odd and the even points
		x = l + h;
		double ex = l + dh;
		// With n = 4, x visits l+h and l+3h, and ex visits l+2h only: f(r) is already counted above.
		for (int i = 1; i <= n; i+=2)
		{
			oddSum += func.evaluate(x);
			if (i + 1 < n) evenSum += func.evaluate(ex);
			x += dh;
			ex += dh;
		}

		
		ret += h*4/3*oddSum + h*2/3*evenSum;
		
		return ret;
	}
}
