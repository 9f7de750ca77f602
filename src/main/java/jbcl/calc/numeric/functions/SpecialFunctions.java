package jbcl.calc.numeric.functions;

/**
 * A utility class to compute some special functions in
 * double precision.
 */
public class SpecialFunctions {

    public static double erf(double x) {
        // The expansion works on |x|; since erf is odd, erf(-x) = -erf(x) is applied by the sign
        // test below.
        double t = 1.0 / (1.0 + 0.5 * Math.abs(x));

        // use Horner's method
        double ans = 1 - t * Math.exp(-x * x - 1.26551223 + t * (1.00002368 + t * (.37409196 + t * (0.09678418 + t * (-.18628806 + t * (.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-.82215223 + t * (0.17087277))))))))));

        if (x >= 0) {
            return ans;
        } else {
            return -ans;
        }
    }
}
