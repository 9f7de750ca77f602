package jbcl.calc;

/**
 *   The MathUtils class is a collection of scientific
 *   functions, such as special functions, and advanced
 *   math operations, that are not provided by the standard
 *   Math class of java.lang
 *
 */
public class MathUtils
{
  /**
   * Returns sqrt(a*a + b*b) without squaring the larger argument, so large or tiny inputs neither
   * overflow nor underflow. For a=3, b=4 it takes r=0.75 and gives 4*sqrt(1.5625)=5.
   */
  public static final double hypot( double a, double b ) {
	double result;
		if ( Math.abs( a ) > Math.abs( b ) ) {
			double r = b / a;
			result = Math.abs( a ) * Math.sqrt( 1.0 + r * r );
		} else if ( b != 0 ) {
			double r = a / b;
			result = Math.abs( b ) * Math.sqrt( 1.0 + r * r );
		} else {
			result = 0;
		}
		return result;
  }
  
  
  /**
   *  Computes the zero-th order modified Bessel function of the first kind,
   *  I<SUB>0</SUB>(<I>x</I>), using Chebyshev series expansions.
   * @param x argument of the function.
   * @return zero-th order modified Bessel function of the first kind.
   * @throws ArithmeticException declared for callers; not thrown by this implementation.
   * @category mathematical_function
   */
  public static double modBesselFirstKindZero( double x )
    throws ArithmeticException
  {
  double absX, tmp;
  
    // The function is even, so only |x| is evaluated.
    absX = (x < 0)? -x: x;
    // Maps [0, 8] onto [-2, 2]: x=0 gives -2 and x=8 gives 2.
    if ( absX <= 8.0 ) {
      // use I0(x) = exp(x)*chebSum( x/2 -2, low coefficients )
      tmp = absX/2.0 - 2;
      // The counts 30 and 25 equal the lengths of the two coefficient tables.
      return Math.exp( absX ) * chebyshevSum( tmp, chebyshevCoefficientsLow, 30 );
    }
    // otherwise use I0(x) = exp(x)/sqrt(x)*chebSum( 32/x -2, ak )
    // where x = |x|
    tmp = 32.0/absX -2.0;
    // Here 32/|x| - 2 maps (8, infinity) onto (-2, 2), so x=16 gives 0. Math.exp overflows to
    // infinity once |x| passes about 709.
    return Math.exp( absX ) * chebyshevSum( tmp, chebyshevCoefficientsHigh, 25 )
                        / Math.sqrt( absX );
  }
  
  /**
   * Chebyshev coefficients for the modified Bessel function of the
   * first kind of order zero, used for arguments up to 8.
   */
  private static final double[] chebyshevCoefficientsLow =
  {
  -4.4153416464793395E-18,
   3.3307945188222384E-17,
  -2.4312798465479550E-16,
   1.7153912855551330E-15,
  -1.1685332877993451E-14,
   7.6761854986049360E-14,
  -4.8564467831119290E-13,
   2.9550526631296400E-12,
  -1.7268262914415560E-11,
   9.6758090353732370E-11,
  -5.1897956016352630E-10,
   2.6598237246823866E-09,
  -1.3000250099862480E-08,
   6.0469950225419190E-08,
  -2.6707938539406120E-07,
   1.1173875391201037E-06,
  -4.4167383584587505E-06,
   1.6448448070728896E-05,
  -5.7541950100821040E-05,
   1.8850288509584165E-04,
  -5.7637557453858240E-04,
   1.6394756169413357E-03,
  -4.3243099950505760E-03,
   1.0546460394594998E-02,
  -2.3737414805899470E-02,
   4.9305284239670710E-02,
  -9.4901097048047640E-02,
   1.7162090152220877E-01,
  -3.0468267234319840E-01,
   6.7679527440947610E-01
   } ;
  
  /**
   * Chebyshev coefficients for the modified Bessel function of the
   * first kind of order zero, used for arguments above 8.
   */
  private static final double[] chebyshevCoefficientsHigh = 
  {
  -7.233180487874754E-18,
  -4.830504485944182E-18,
   4.46562142029676E-17,
   3.461222867697461E-17,
  -2.8276239805165836E-16,
  -3.425485619677219E-16,
   1.7725601330565263E-15,
   3.8116806693526224E-15,
  -9.554846698828307E-15,
  -4.150569347287222E-14,
   1.54008621752141E-14,
   3.8527783827421426E-13,
   7.180124451383666E-13,
  -1.7941785315068062E-12,
  -1.3215811840447713E-11,
  -3.1499165279632416E-11,
   1.1889147107846439E-11,
   4.94060238822497E-10,
   3.3962320257083865E-09,
   2.266668990498178E-08,
   2.0489185894690638E-07,
   2.8913705208347567E-06,
   6.889758346916825E-05,
   0.0033691164782556943,
   0.8044904110141088
  };
  /**
   *  evaluates the sum for chebyshev coefficients.
   *
   * @param x number
   * @param a array of coefficients
   * @param n number of coefficients to use
   * @return Chebyshev sum
   */
  private static double chebyshevSum( double x, final double[] a, int n )
  {
    // Clenshaw recurrence over a[0..n-1], with the highest order first and x expected in [-2, 2].
    // The do-while always reads a[1], so n must be at least 2 and at most a.length.
    int i = 0;
    double yk2, ykp1, yk;

    yk2 = 0;
    yk = a[i++]; // a[0];
    do {  // pre decrement; uses coefficients a[1] .. a[n-1]
      ykp1 = yk2;
      yk2 = yk;
      yk = x*yk2 -ykp1 + a[i++];
    } while ( --n > 1 );
    // Halving the difference gives the last coefficient half weight.
    return 0.5*(yk - ykp1);
  }
  
} // end of class MathUtils
