/*
 * Computes the squared radius of gyration of a point set as the sum of the per-axis variances,
 * each found in one pass as the mean of squares minus the square of the mean. evaluate() works on
 * the positions held by the base class, and the static helpers take any array. calculateVector
 * keeps the three variances apart, and centerOfMass returns the plain coordinate mean. Every point
 * has equal weight, and an empty array gives NaN through 0.0/0.
 */
package jbcl.calc.structural;

import jbcl.data.types.Vector3D;

/**
 * This property calculates the value of the Square Of the Radius of Gyration
 * As a one-body property it is evaluated on a set of vectors
 *
 */
public class GyrationRadiusSquare extends OneBodyProperty<Vector3D[], Double>
{
	public GyrationRadiusSquare(Vector3D[] positions)
	{
		super(positions);

	}

	/**
	 * Calculates Square of radius of gyration for the given positions vector
	 */
	@Override
	public Double evaluate() 
	{

		double xSum=0;
		double ySum=0;
		double zSum=0;

                // Sums of squares are collected next to the plain sums, so one loop gives both
                // terms of each variance without a second pass over centred coordinates.
                double sumX2 = 0;
                double sumY2 = 0;
                double sumZ2 = 0;


		for (Vector3D atom : firstBody)
		{
                        sumX2 += atom.x*atom.x;
                        sumY2 += atom.y*atom.y;
                        sumZ2 += atom.z*atom.z;

			xSum+=atom.x;
			ySum+=atom.y;
			zSum+=atom.z;
		}
		//Geometrical center of the molecule
		double xMean=xSum/firstBody.length;
		double yMean=ySum/firstBody.length;
		double zMean=zSum/firstBody.length;



		//Sum of per-axis variances
                return sumX2/firstBody.length-(xMean*xMean)+sumY2/firstBody.length-(yMean*yMean)+sumZ2/firstBody.length-(zMean*zMean);
	}

	/**
	 * Static version of evaluate() for any array. For example, points (0,0,0) and (2,0,0) give
	 * sumX2=4 and xMean=1, so the result is 4/2-1=1, and the y and z terms are zero.
	 */
	public static double calculateValue(Vector3D[] positions)
	{

                double sumX2 = 0,
                            sumY2 = 0,
                            sumZ2 = 0;
		double xSum=0;
		double ySum=0;
                double zSum=0;
		for (int i = 0; i < positions.length; i++) 
		{
			xSum+=positions[i].x;
			ySum+=positions[i].y;
			zSum+=positions[i].z;
                         sumX2 += positions[i].x*positions[i].x;
                         sumY2 += positions[i].y*positions[i].y;
                         sumZ2 += positions[i].z*positions[i].z;

		}
		//Geometrical center of the molecule
		double xMean=xSum/positions.length;
		double yMean=ySum/positions.length;
                double zMean=zSum/positions.length;

                return sumX2/positions.length-(xMean*xMean)+(sumY2/positions.length-(yMean*yMean))+(sumZ2/positions.length-(zMean*zMean));
	}

        /**
         * Returns the x, y and z variances as the vector's components. Their sum equals
         * calculateValue for the same array.
         */
        public static Vector3D calculateVector(Vector3D[] positions)
	{

                double sumX2 = 0,
                            sumY2 = 0,
                            sumZ2 = 0;
		double xSum=0;
		double ySum=0;
                double zSum=0;
		for (int i = 0; i < positions.length; i++)
		{
			xSum+=positions[i].x;
			ySum+=positions[i].y;
			zSum+=positions[i].z;
                        sumX2 += positions[i].x*positions[i].x;
                        sumY2 += positions[i].y*positions[i].y;
                        sumZ2 += positions[i].z*positions[i].z;

		}
		//Geometrical center of the molecule
		double xMean=xSum/positions.length;
		double yMean=ySum/positions.length;
                double zMean=zSum/positions.length;

                return new Vector3D(sumX2/positions.length-(xMean*xMean),sumY2/positions.length-(yMean*yMean),sumZ2/positions.length-(zMean*zMean));
	}

        /**
         * Averages the coordinates with no per-point weights, so the result is the geometric
         * centre.
         */
        public static Vector3D centerOfMass(Vector3D[] positions) {
		double xSum=0;
		double ySum=0;
                double zSum=0;
		for (int i = 0; i < positions.length; i++) 
		{
			xSum+=positions[i].x;
			ySum+=positions[i].y;
			zSum+=positions[i].z;
		}
		//Geometrical center of the molecule
		double xMean=xSum/positions.length;
		double yMean=ySum/positions.length;
                double zMean=zSum/positions.length;
                return new Vector3D(xMean,yMean,zMean);
        }
}
