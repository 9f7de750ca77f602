package jbcl.calc.statistics;

import java.lang.reflect.Array;
import java.util.LinkedList;

import jbcl.algorithms.trees.BallTree;
import jbcl.calc.numeric.functions.FunctionWithGradient;
import jbcl.calc.numeric.functions.MultidimensionalFunction;
import jbcl.util.JBCLLogger;

/**
 * Multidimensional kernel density estimation based on ball trees.
 * 
 */
public class MultidimensionalKDE implements MultidimensionalFunction {
	/**
	 * Read during construction only; changing it later does not alter the tree already built.
	 */
	public double meshFactor = 5.0;
	/**
	 * Creates the kernel density estimator.
	 * 
	 * @param sample
	 *            Set of observations.
	 * @param weights
	 *            Weights used for building the search trees.
	 * @param kernel
	 *            The kernel function.
	 */
	public MultidimensionalKDE(double[][] sample, double[] weights, FunctionWithGradient kernel) {
		//Get the parameters
		dimension = sample[0].length;
		observationCount = sample.length;
		this.kernel = kernel;
		differences = new double[dimension];
		double maxWeight = SimpleStatistics.max(weights); 
		//Build the mesh
		tree = new BallTree<double[]>(new double[] {weights[0]},sample[0],0);
		subTrees = (BallTree<double[]>[]) Array.newInstance(tree.getClass(), observationCount);
		for(int i = 0; i < observationCount; i++) {
			// Each observation gets a ball of radius maxWeight * meshFactor. Example: maxWeight
			// 0.2 gives radius 1.0.
			subTrees[i] = new BallTree<double[]>(new double[] {weights[i]}, sample[i], maxWeight * meshFactor);
		}
		// Replaces the placeholder tree built from sample[0] just above.
		tree = tree.constructKD(subTrees);
	}

	/**
	 * Calculates the function value in given point.
	 * 
	 * @param p
	 *            The point in which function value will be calculated.
	 * @return Value of the kernel density estimator.
	 */
	@Override
	public double evaluate(double[] p) {
		double sum = 0.0;
		BallTree<double[]> query = new BallTree<double[]>(subTrees[0].getItem(),p,0);
		double weight = 1.0;
		// The buffer is static and shared by all instances, so evaluate must not run concurrently
		// on any of them.
		intersectingBuffer.clear();
		tree.addIntersecting(query,intersectingBuffer);
		for(BallTree<double[]> node : intersectingBuffer){
			double[] point = node.getItem();
			double[] center = node.getCenter();
			// weight is the product of all entries of the node's item, i.e. the observation's own
			// weight, used as its bandwidth.
			weight = point[0];
			for(int i = 1; i < point.length; i++)
				weight *= point[i];
			for (int j = 0; j < dimension; j++)
					differences[j] = (p[j] - center[j]) / weight;
			sum += kernel.evaluate(differences) / Math.pow(weight, dimension);
		}
		// With no intersecting node the result is 0.
		return sum / observationCount;
	}
	
	/*
	 * Returns the number of observations.
	 */
	public int countObservations() {
		return observationCount;
	}
	
	@Override
	public Object clone() {
		// Always throws, so this estimator cannot be placed where clone() is called.
		throw new RuntimeException("clone() not supported");
	}

	// Stores the dimensionality of data points
	private final int dimension;
	// Stores the number of observations in distribution
	private final int observationCount;
	// Stores the kernel
	private FunctionWithGradient kernel;
	// Stores the search tree
	private BallTree<double[]> tree;
	private BallTree<double[]>[] subTrees;
	// Buffer for storing nodes intersecting specified ball tree
	private final static LinkedList<BallTree<double[]>> intersectingBuffer = new LinkedList<BallTree<double[]>>();
	// array for storing differences between point and samples
	private final double[] differences;
	// Logger for the class
	static {
		JBCLLogger.getLogger();
	}
}
