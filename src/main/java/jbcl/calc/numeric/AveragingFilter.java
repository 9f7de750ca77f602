/*
 * Smooths a sequence with a centred moving average of odd width, writing into the result array;
 * the first and last halfWidth positions, where the window would run past the data, are set to 0.
 */
package jbcl.calc.numeric;

import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * A simple averaging filter; the value in the resultant vector is averaged.
 */
public class AveragingFilter implements DataFilter
{
	public AveragingFilter(int windowSize)
	{
		// An even window has no centre, so it is widened by one: 4 becomes 5, giving weight 0.2
		// and halfWidth 2.
		if (windowSize % 2 == 0) ++windowSize;
		weight = 1/(double)windowSize;
		halfWidth = (windowSize-1) / 2;		
	}
	
	public double[] filter(double[] data, double[] result)
	{
		if (data.length > result.length)
		{
			logger.warning("Input array is larger that the output array. A new array will be allocated and returned");
			// Callers must use the returned array, because the argument array is then left
			// untouched.
			result = new double[data.length];
		}
		
		for (int ix = data.length-halfWidth-1; ix < data.length; ++ix)
			result[ix] = 0.0;
		
		for (int ix = 0; ix < halfWidth; ++ix)
		{
			result[ix] = 0.0;
		}
		for (int ix = halfWidth; ix < data.length-halfWidth; ++ix)
		{
			result[ix] = 0.0;
			for (int w = -halfWidth; w <= halfWidth; ++w) 
				result[ix] += data[ix+w];
			result[ix] *= weight;
		}
		
		return result;
	}
	
	// Private members
	
	private double weight = 1.0;
	
	private int halfWidth = 0;
	
	private static final Logger logger = JBCLLogger.getLogger();
}
