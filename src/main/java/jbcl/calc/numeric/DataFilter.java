package jbcl.calc.numeric;

/**
 * A filter which transforms a series of data values.
 */
public interface DataFilter
{
	/**
	 * Filters the data.
	 *
	 * @param data values to be filtered
	 * @param result array for the filtered values
	 * @return the filtered values
	 */
	public double[] filter(double[] data, double[] result);
}
