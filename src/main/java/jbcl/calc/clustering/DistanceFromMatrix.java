package jbcl.calc.clustering;

import jbcl.data.basic.Matrix;

/**
 * Distance between objects identified by integers, read from a matrix of distances: the objects
 * i and j are at the distance stored in the cell (i, j).
 */
public class DistanceFromMatrix implements ObjectDistance<Integer>
{
	/**
	 * @param distances matrix of distances between the objects
	 */
	public DistanceFromMatrix(Matrix<Double> distances)
	{
		this.distances = distances;
	}

	public double evaluate(Integer first, Integer second)
	{
		return distances.get(first, second);
	}

	private final Matrix<Double> distances;
}
