package jbcl.calc.numeric.functions;

/**
 * Klasa umozliwia obliczanie pochodnej funkcji metoda roznic skonczonych.
 */
public class Derivative implements Function {
	/**
	 * Krok roznicowania.
	 */
	public static double DELTA_H = 1.0E-6;

	/**
	 * Metoda obliczania pochodnej: 0 - roznica centralna, inna wartosc - metoda Riddera.
	 */
	public static int METHOD = 0;

	/**
	 * Maksymalna liczba krokow metody Riddera.
	 */
	public static int RIDDER_MAX = 10;

	/**
	 * Oszacowanie bledu ostatniego obliczenia metoda Riddera.
	 */
	public double last_error = 0;

	/**
	 * Konstruktor
	 *
	 * @param F obiekt klasy Function, ktorego pochodna bedzie obliczana
	 */
	public Derivative(Function F) {
		function = F;
		// Indices start at 1, hence the extra row and column. The size is fixed here, so
		// RIDDER_MAX must not be raised after construction.
		tableau = new double[RIDDER_MAX + 1][RIDDER_MAX + 1];
	}

	@Override
	public Derivative clone() {
		return new Derivative(function);
	}

	/**
	 * Metoda wylicza pochodna funkcji (obiektu) w zadanym punkcie
	 *
	 * @param x wartosc argumentu dla ktorego obliczana bedzie pochodna
	 * @return wartosc pochodnej
	 */
	public double evaluate(double x) {

		if (METHOD == 0) {
			// (x + h) - x is exactly the representable distance to x + h, so the divisor matches
			// the step actually taken.
			step = (x + DELTA_H) - x;
			return (function.evaluate(x + step) - function.evaluate(x - step)) / (step + step);
		} else {
			return derivativeRidder(x);
		}
	}

	/**
	 * Implementacja metody Riddera.
	 */
	public double derivativeRidder(double x) {
		double d, estimate = 0.0;
		double h, h0;
		// Each row shrinks the step by 1.4, and factor tracks 1.4^(2j) for the extrapolation.
		double shrink = 1.4;
		double factor;

		// This fills the per-instance tableau and last_error, so one instance must not be used by
		// two threads at once.
		h0 = h = DELTA_H;

		tableau[1][1] = (function.evaluate(x + h) - function.evaluate(x - h)) / (2 * h);

		last_error = 1.0e30;
		for (int i = 2; i <= RIDDER_MAX; i++) {

			h = h / shrink;

			tableau[1][i] = (function.evaluate(x + h) - function.evaluate(x - h)) / (2 * h);

			factor = (shrink * shrink);

			for (int j = 2; j <= i; j++) {
				tableau[j][i] = (tableau[j - 1][i] * factor - tableau[j - 1][i - 1]) / (factor - 1);
				factor = factor * (shrink * shrink);
				if ((d = Math.max(Math.abs(tableau[j][i] - tableau[j - 1][i]),
						Math.abs(tableau[j][i] - tableau[j - 1][i - 1])))
						<= last_error) {
					last_error = d;
					estimate = tableau[j][i];
				}
			}
			// Stop once a higher order differs from the previous diagonal by twice the best error,
			// since further rows only add rounding error.
			if (Math.abs(tableau[i][i] - tableau[i - 1][i - 1]) >= 2.0 * last_error) {
				break;
			}
		}
		return estimate;
	}

	private Function function;
	private double step;
	private double[][] tableau;
}
