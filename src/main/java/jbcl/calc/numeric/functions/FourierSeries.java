package jbcl.calc.numeric.functions;

import java.util.Locale;

/**
 * Klasa reprezentuje szereg Fouriera dyskretnie zadanej funkcji okresowej.
 *
 */
public class FourierSeries implements FunctionWithDerivative {
	/** Save coefificent format. */
	public String OUPUT_FORMAT="%9.6f";

	/**
	 * Tworzy i inicjalizuje szereg Fouriera.<p>
	 * Jesli oba ciagi wspolczynnikow a(n) i b(n) nie sa jednakowej dlugosci,
	 * stopien wielomianu zostanie ustalony na podstawie ciagu o krotszej dlugosci.
	 *
	 * @param omega czestosc podstawowa.
	 * @param a0 element a(0) szeregu Fouriera.
	 * @param A wspolczynniki przy funkcjach sin.
	 * @param B wspolczynniki przy funkcjach cos.
	 */
	public FourierSeries(final double omega, final double a0, final double A[], final double B[]) {
		constantTerm=a0;
		this.omega=omega;
		// The arrays are kept by reference, not copied. Index 0 of each is never read; the terms
		// start at 1.
		sinCoefficients=A;
		cosCoefficients=B;
		// Extra entries of the longer array are ignored. An empty array gives order -1, and then
		// only a0 / 2 is returned.
		if ( sinCoefficients.length != cosCoefficients.length)
			order= Math.min(sinCoefficients.length-1, cosCoefficients.length-1);
		else
			order= sinCoefficients.length-1;
	}

	/**
	 * Zwraca stopien wielomianu trygonometrycznego.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Evaluates function at given point x.
	 *
	 * @param x the value of x at which the function it to be
	 *          calculated.
	 * @return the approximate value of y = f(x).
	 */
	public double evaluate(final double x) {
		// a0 carries the customary half weight.
		double res=constantTerm/2.0;
		double cz=omega*x;
		for( int i=1 ; i<=order; i++)
			res+=(sinCoefficients[i]*Math.sin(i*cz)+cosCoefficients[i]*Math.cos(i*cz));
		return res;
	}

	/**
	 * Metoda  zwraca wartosc funkcji f(x) oraz jej pochodnej.
	 * @param x wartosc argumenty dla ktorego obliczana jest wartosc funkcji
	 * @param grad tablica jendowymiarowa, w ktorej zapisywana jest wartosc pochodnej
	 * @return wartosc funkcji
	 */
	public double evaluate(final double x, double grad[]) {
		double cz=omega*x;
		// pom equals i * omega at step i, the chain-rule factor of each harmonic.
		double pom=omega;
		double res=constantTerm/2.0;
		grad[0]=0.0;
		for( int i=1; i<=order; i++) {
			double fi = i * cz;
			res += sinCoefficients[i] * Math.sin(fi) + cosCoefficients[i] * Math.cos(fi);
			grad[0] += -pom * cosCoefficients[i] * Math.sin(fi) + pom * sinCoefficients[i] * Math.cos(fi);
			pom += omega;
		}
		return res;
	}

	/**
	 * Metoda oblicza pochodna funkcji<p>
	 * @return wartosc pochodnej --- szereg Fouriera
	 */
	public FourierSeries firstDerivative()  {
		// The private constructor allocates order + 1 zeros per array, so index 0 stays 0.
		FourierSeries fs=new FourierSeries( getOrder());
		fs.omega=this.omega;
		fs.constantTerm=0.0;
		for( int i=1; i<=order; i++) {
			// For sin term s and cos term c of harmonic i, the derivative has sin term -i w c and
			// cos term i w s. With i = 2, w = 1 and c = 3 the new sin term is -6.
			fs.sinCoefficients[i] = -i * omega * cosCoefficients[i];
			fs.cosCoefficients[i] = i * omega * sinCoefficients[i];
		}
		return fs;
	}

	/**
	 * Zwraca tablice wartosci wpolczynnikow b(n) szeregu Fouriera.
	 *
	 * @return wartosci wpolczynnikow b(n) szeregu Fouriera.
	 */
	public double[] getSinCoefficients() {
		return sinCoefficients;
	}

	/**
	 * Zwraca tablice wartosci wpolczynnikow a(n) szeregu Fouriera.
	 *
	 * @return wartosci wpolczynnikow a(n) szeregu Fouriera.
	 */
	public double[] getCosCoefficients() {
		return cosCoefficients;
	}

	/**
	 * Zwraca obiekt bedacy kopia biezacego obiektu.
	 *
	 */
	@Override
	public FourierSeries clone() {
		// The clone holds the same coefficient arrays as this object and the default OUPUT_FORMAT.
		return new FourierSeries(omega, constantTerm, sinCoefficients, cosCoefficients);
	}

	/**
	 * Zwraca lancuch wypisujacy wspolczynniki wielomianu.
	 *
	 */
	@Override
	public String toString() {
		String ss;	// sin coefficients
		String sc;	// cos coefficients

		String a0=String.format(Locale.ENGLISH, "a0: " + OUPUT_FORMAT, constantTerm);
		String al=String.format(Locale.ENGLISH, "omega: "+ OUPUT_FORMAT, omega);
		sc=String.format(Locale.ENGLISH, "cos:");
		ss=String.format(Locale.ENGLISH, "sin:");
		for( int x=1; x<=order; x++){
			ss = ss+String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, sinCoefficients[x]);
			sc = sc+String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, cosCoefficients[x]);
		}

		return a0 + "\n" + al + "\n" + sc + "\n" + ss;
	}

	/**
	 * Return function formated for R.
	 */

	public String toStringR() {
		String ss;	// sin coefficients
		String sc;	// cos coefficients

		// Index 1 is read unconditionally, so both arrays need length at least 2.
		ss = String.format(Locale.ENGLISH, "ss=c("+OUPUT_FORMAT, sinCoefficients[1]);
		sc = String.format(Locale.ENGLISH, "sc=c("+OUPUT_FORMAT, cosCoefficients[1]);

		String a0 = String.format(Locale.ENGLISH, "a0="+OUPUT_FORMAT, constantTerm);
		String al = String.format(Locale.ENGLISH, "omega= "+OUPUT_FORMAT, omega);

		for( int x=2; x<=order; x++){
			ss = ss+String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, sinCoefficients[x]);
			sc = sc+String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, cosCoefficients[x]);
		}

		// R's 1-based ss[i] lines up with Java index i because index 0 is not written out.
		String func = "f<-function(x) {v = a0/2.0;"
			+"for (i in 1:length(ss)) { v = v+ss[i]*sin(i*x*omega) + sc[i]*cos(i*x*omega)}; return (v) }";

		return a0+"\n"+al+"\n"+sc+")\n"+ss+")\n"+func;
	}

	private double omega = 0.0; // real frequency
	private double constantTerm;
	private double [] sinCoefficients;
	private double [] cosCoefficients;
	private final int order;

	/**
	 * Konstruktor
	 * @param order stopien wielomianu trygonometrycznego.
	 */
	private FourierSeries(int order) {
		this.order = order;
		sinCoefficients = new double[order+1];
		cosCoefficients = new double[order+1];
	}
}
