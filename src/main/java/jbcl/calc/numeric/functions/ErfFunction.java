package jbcl.calc.numeric.functions;

/**
 * Klasa umozliwia obliczanie wartosci komplementarnej funkcji bledu erfc(x)
 * dla podanego argumentu rzeczywistego
 *
 */
public class ErfFunction implements jbcl.calc.numeric.functions.Function {
    /**
     * Evaluation of the complementary error function
     *
     * @param x real number
     */
    public double evaluate(final double x) {
        return evaluateErf(x);
    }

    @Override
    public ErfFunction clone(){
        return new ErfFunction();
    }

    /**
     * Rational approximation of the complementary error function erfc(x).
     */
    public static double evaluateErf(final double x) {
        double t, z, ans;
        z = Math.abs(x);
        // t stays in (0, 1] for any x, because only |x| is used.
        t = 1.0 / (1.0 + 0.5 * z);
        // At x = 0, t = 1 and the polynomial sums to nearly 1.26551223. The exponent is then about
        // 0 and the result about 1, which is erfc(0).
        ans = t * Math.exp(-z * z - 1.26551223 +
                t * (1.00002368 +
                        t * (0.37409196 +
                                t * (0.09678418 +
                                        t * (-0.18628806 +
                                                t * (0.27886807 +
                                                        t * (-1.13520398 +
                                                                t * (1.48851587 +
                                                                        t * (-0.82215223 +
                                                                                t * 0.17087277)))))))));
        // erfc(-x) = 2 - erfc(x) covers negative arguments.
        return x >= 0.0 ? ans : 2.0 - ans;
    }
}
