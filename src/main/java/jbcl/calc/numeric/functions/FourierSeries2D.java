package jbcl.calc.numeric.functions;

import java.util.Locale;

/**
 * Klasa reprezentuje dwuwymiarowy szereg Fouriera dyskretnie zadanej funkcji okresowej.
 *
 */
public class FourierSeries2D implements FunctionWithGradient, TwoDimensionalFunction {
	/** Save coefificent format. */
	public String OUPUT_FORMAT="%10.4e";

	/**
	 * Tworzy i inicjalizuje dwuwymiarowy szereg Fouriera.<p>
	 * @param omega czestosc podstawowa.
	 * @param ss, sc - wspolczynniki skojarzone z sin(wx)sin(wy), sin(wx)cos(wy).
	 * @param cs, cc - wspolczynniki skojarzone z cos(wx)sin(wy), cos(wx)cos(wy).
	 */
	public FourierSeries2D(final double omega, final double ss[][], final double sc[][],
			final double cs[][], final double cc[][]) {
		this.omega=omega;
		sinSin=ss;
		sinCos=sc;
		cosSin=cs;
		cosCos=cc;
		// order comes from sinSin alone. All four arrays need at least order + 1 rows and columns,
		// since both loops run to order.
		order=sinSin.length-1;
	}

	/**
	 * Evaluates function at given point (x,y).
	 *
	 * @param x the value of x at which the function it to be
	 *          calculated.
	 * @param y the value of y at which the function it to be
	 *          calculated.
	 * @return the approximate value of z = f(x,y).
	 */
	public double evaluate(final double x, final double y) {
		double res=0.0;
		double cx=omega*x;
		double cy=omega*y;
		// Angles grow by repeated addition, reaching i * omega * x at step i. Starting at 0 means
		// row and column 0 use sin 0 = 0 and cos 0 = 1.
		double cwx=0.0;
		double cwy;
		for( int i=0; i<=order; i++) {
			cwy = 0.0;
			double sinx = Math.sin(cwx);
			double cosx = Math.cos(cwx);
			for (int j = 0; j <= order; j++) {
				double siny = Math.sin(cwy);
				double cosy = Math.cos(cwy);
				// Because sin 0 = 0, sinSin[0][j], sinCos[0][j], sinSin[i][0] and cosSin[i][0]
				// never contribute.
				res += sinSin[i][j] * sinx * siny + sinCos[i][j] * sinx * cosy
						+ cosSin[i][j] * cosx * siny + cosCos[i][j] * cosx * cosy;
				cwy += cy;
			}
			cwx += cx;
		}
		return res;
	}

	/**
	 * Metoda  zwraca wartosc funkcji f(x,y) oraz jej gradient dla punktu (x,y).
	 * @param xy tablica zawierajaca wspolrzedne punktu x,y, dla ktorego obliczana jest wartosc funkcji
	 * @param grad tablica jendowymiarowa zawierajaca wspolrzedne gradientu
	 * @return wartosc funkcji
	 */
	public double evaluate(double xy[], double grad[]) {
		double x=xy[0];
		double y=xy[1];
		double res=0.0;
		grad[0]=0.0;
		grad[1]=0.0;
		double cx=omega*x;
		// px and py equal i * omega and j * omega, the chain-rule factors of each harmonic.
		double px=0.0;
		double cy=omega*y;
		double cx_1=0.0;

		for( int i=0; i<=order; i++) {
			double cy_1=0.0;
			double sinx=Math.sin(cx_1);
			double cosx=Math.cos(cx_1);
			double py=0.0;
			for ( int j=0; j<=order; j++) {
				double siny=Math.sin(cy_1);
				double cosy=Math.cos(cy_1);
				res+=sinSin[i][j]*sinx*siny+sinCos[i][j]*sinx*cosy+cosSin[i][j]*cosx*siny+cosCos[i][j]*cosx*cosy;
				// d/dx turns sin(i w x) into i w cos and cos into -i w sin, so each x-derivative
				// term swaps the sin/cos coefficient pair.
				grad[0]+=px*(-cosSin[i][j]*sinx*siny-cosCos[i][j]*sinx*cosy+sinSin[i][j]*cosx*siny+sinCos[i][j]*cosx*cosy);
				grad[1]+=py*(-sinCos[i][j]*sinx*siny+sinSin[i][j]*sinx*cosy-cosCos[i][j]*cosx*siny+cosSin[i][j]*cosx*cosy);
				cy_1+=cy;
				py+=omega;
			}
			cx_1+=cx;
			px+=omega;
		}
		return res;
	}

	public double evaluate( double xy[]) {
		return evaluate( xy[0], xy[1]);
	}

	/**
	 * The partial derivatives come back as two new series with the same omega and order: element 0
	 * for x, element 1 for y.
	 */
	public FourierSeries2D[] gradient() {
		FourierSeries2D[] fs=new FourierSeries2D[2];
		double ssx[][]=new double[order+1][order+1];
		double scx[][]=new double[order+1][order+1];
		double csx[][]=new double[order+1][order+1];
		double ccx[][]=new double[order+1][order+1];
		double ssy[][]=new double[order+1][order+1];
		double scy[][]=new double[order+1][order+1];
		double csy[][]=new double[order+1][order+1];
		double ccy[][]=new double[order+1][order+1];

		// The term cosSin cos(i w x) sin(j w y) differentiates in x to -i w cosSin sin sin, hence
		// ssx = -cosSin i w. The other seven follow the same rule.
		for( int i=0; i<=order; i++) {
			for( int j=0; j<=order; j++) {
				// dla x
				ssx[i][j]=-cosSin[i][j]*i*omega;
				scx[i][j]=-cosCos[i][j]*i*omega;
				csx[i][j]=sinSin[i][j]*i*omega;
				ccx[i][j]=sinCos[i][j]*i*omega;
				// dla y
				ssy[i][j]=-sinCos[i][j]*j*omega;
				scy[i][j]=sinSin[i][j]*j*omega;
				csy[i][j]=-cosCos[i][j]*j*omega;
				ccy[i][j]=cosSin[i][j]*j*omega;
			}
		}
		fs[0] = new FourierSeries2D(omega, ssx, scx, csx, ccx);
		fs[1] = new FourierSeries2D(omega, ssy, scy, csy, ccy);
		return fs;
	}

	@Override
	public FourierSeries2D clone(){
		// The clone shares all four arrays; only omega, through setOmega, can then differ.
		return new FourierSeries2D( omega, sinSin, sinCos, cosSin, cosCos);
	}

	/**
	 * Zwraca lancuch wypisujacy wspolczynniki dwuwymiarowego szeregu Fouriera.
	 *
	 */
	@Override
	public String toString() {
		String al=String.format(Locale.ENGLISH, "omega:  \n"+" %7.3f ", omega);

		String cc;	// cos*cos
		String sc;	// sin*cos
		String ss;	// sin*sin
		String cs;	// cos*sin

		cc = "cos-cos:\n";
		sc = "sin-cos:\n";
		ss = "sin-sin:\n";
		cs = "cos-sin:\n";
		for( int i=0; i<=order; i++){
			for( int j=0; j<=order; j++) {
				ss = ss + String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, sinSin[i][j]);
				sc = sc + String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, sinCos[i][j]);
				cs = cs + String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, cosSin[i][j]);
				cc = cc + String.format(Locale.ENGLISH, " "+OUPUT_FORMAT, cosCos[i][j]);
			}
			if ( i<order) {
				ss += "\n";
				sc += "\n";
				cs += "\n";
				cc += "\n";
			}
		}

		// The blocks print in the order sin-sin, sin-cos, cos-sin, cos-cos, each as order + 1
		// rows.
		return al + "\n\n" + ss + "\n\n" + sc + "\n\n" + cs + "\n\n" + cc;
	}
	/**
	 * Gets R syntax of this object.
	 */
	public String toStringR() {
		String ss;	// sin*sin
		String cc;	// cos*cos
		String sc;	// sin*cos
		String cs;	// cos*sin

		String al=String.format(Locale.ENGLISH, "omega<-"+ omega);
		cc = "cc<-matrix(c(";
		sc = "sc<-matrix(c(";
		ss = "ss<-matrix(c(";
		cs = "cs<-matrix(c(";
		for( int i=0; i<=order; i++){
			for( int j=0; j<=order; j++) {
				// The first element uses plain double-to-string conversion, not OUPUT_FORMAT, and
				// carries no leading comma.
				if ( i==0 && j==0 ) {
					ss = ss + sinSin[i][j];
					sc = sc + sinCos[i][j];
					cs = cs + cosSin[i][j];
					cc = cc + cosCos[i][j];
				}
				else {
					ss = ss + String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, sinSin[i][j]);
					sc = sc + String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, sinCos[i][j]);
					cs = cs + String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, cosSin[i][j]);
					cc = cc + String.format(Locale.ENGLISH, ","+OUPUT_FORMAT, cosCos[i][j]);
				}
			}
		}

		// byrow=T with order + 1 columns rebuilds the rows in the same i, j order as the loops
		// above.
		ss = ss + "),ncol=" + (order+1) + ",byrow=T)";
		sc = sc + "),ncol=" + (order+1) + ",byrow=T)";
		cs = cs + "),ncol=" + (order+1) + ",byrow=T)";
		cc = cc + "),ncol=" + (order+1) + ",byrow=T)";

		// R indices run from 1, so (i-1) and (j-1) recover the harmonic numbers used in Java.
		String func = "f<-function(x,y) {v = 0;"
			+"for (i in 1:dim(ss)[1]) { for(j in 1:dim(ss)[2]) { "
			+"v = v+ss[i,j]*sin((i-1)*x*omega)*sin((j-1)*y*omega) "
			+"+ sc[i,j]*sin((i-1)*x*omega)*cos((j-1)*y*omega) "
			+"+ cs[i,j]*cos((i-1)*x*omega)*sin((j-1)*y*omega) "
			+"+cc[i,j]*cos((i-1)*x*omega)*cos((j-1)*y*omega)}}; return (v) }";

		return al + "\n" + ss + "\n" + sc + "\n" + cs + "\n" + cc + "\n" + func;
	}


	/**
	 * The coefficients are not touched. Series already returned by gradient() keep the
	 * coefficients scaled by the omega in force when they were built.
	 */
	public void setOmega( double omega){
		this.omega = omega;
	}
	public double getOmega(){
		return omega;
	}

	private double omega = 0.0; // real frequency
	private double [][] sinSin;
	private double [][] sinCos;
	private double [][] cosSin;
	private double [][] cosCos;
	private final int order;
}
