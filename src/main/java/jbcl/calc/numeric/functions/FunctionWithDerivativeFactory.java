package jbcl.calc.numeric.functions;

/*
 * Tworzy obiekty klasy implementujacej interfejs FunctionWithDerivative
 * na podstawie obiektu implementujacego interfejs Function.
 */


public class FunctionWithDerivativeFactory {

	/**
	 * Funkcja tworzy instancje obiektu implementującego interfejs FunctionWithDerivative
	 * na podstawie podanej funkcji Function.
	 * @param function funkcja
	 */
	public static FunctionWithDerivative createFunctionWithDerivative ( final Function function ) {

		// Every call wraps the function in a new finite-difference adapter; no analytic derivative
		// is looked for.
		return new NumericDerivativeFunction( function );

	}

	/**
	 * Klasa implementując FunctionWithDerivative wykorzystuje klasę Derivative,
	 * aby obliczać pochodną funkcji.
	 */
	private static final class NumericDerivativeFunction implements FunctionWithDerivative {

		/**
		 * Funkcja bazowa.
		 */
		private Function function;
		/**
		 * Pochodna.
		 */
		private Function derivative;

		/**
		 * Konstruktor.
		 * @param function funkcja
		 */
		public NumericDerivativeFunction ( final Function function ) {

			// Derivative reads its step and method from static fields at each call, so changing
			// them affects every adapter.
			derivative = new Derivative( function );
			this.function = function;

		}

		/**
		 * Evaluates function at given point x.
		 *
		 * @param x the value of x at which the function it to be calculated.
		 */
		public final double evaluate ( final double x ) {

			return function.evaluate( x );

		}

		/**
		 * Zwraca wartosc funcji dla podanego argumentu.
		 *
		 * @param x argument
		 * @param derivativeOut tablica, w której metoda umieszcza obliczoną wartość pochodnej
		 */
		public final double evaluate ( final double x, final double[] derivativeOut ) {

			// derivativeOut must have length at least 1. The derivative is computed before the
			// value.
			derivativeOut[0] = derivative.evaluate( x );
			return function.evaluate( x );

		}

		/**
		 * Returns copy of this object.
		 *
		 * @return copy of this object.
		 */
		@Override
		public final Object clone ( ) throws CloneNotSupportedException {

			// The copy shares the wrapped function but gets its own Derivative and tableau.
			return new NumericDerivativeFunction( function );

		}
	}

	/**
	 * The private constructor blocks instances; only the static factory method is used.
	 */
	private FunctionWithDerivativeFactory ( ) { }


}
