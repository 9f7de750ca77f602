package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * A transformation which transforms points on a sphere to points on an ellipse
 * @deprecated
 */
public class SphericalToMollweide extends Transformation {

	public SphericalToMollweide() {
	}

	/** The tolerance value for the iterative solving of
	 * the auxiliary angle.
	 */
	private static double tolerance = 1.0E-3;
	
	/** The maximal number of iterations used to solve for the 
	 * auxiliary angle.
	 */
	private static int maxIterations = 100;
	
	
	/**
	 * Solves x + sin(x) = pi*sin(phi) for x with Newton's method; the derivative is 1 + cos(x).
	 * For phi = 0 the first increment is 0, so the result is 0 after one step. x is twice the
	 * auxiliary angle, which is returned.
	 */
	private static double solveAuxiliaryAngle(double phi) {
		double x,x0,y;
		int iterations = 0;
		
		// Estimate of auxiliary angle.
		x0 = 2.0 * Math.asin(2.0*phi/Math.PI);
		// At a pole the estimate +-pi is the root, and the derivative below is 0 there.
		if (Math.abs(phi) == Math.PI/2) return x0 / 2.0;
		
		// Start iteration (Newton's method)
		y = Math.PI * Math.sin(phi);
		do {
			x = -(x0+Math.sin(x0)-y)/(1.0+Math.cos(x0)); // Increment
			x0 = x0 + x;   // Update
			// When the limit is hit, the last estimate is returned without any error. The loop
			// stops once the increment is at most 1e-3.
			if (++iterations >= maxIterations) break;
		} while (Math.abs(x) > tolerance); // Iterate until converged or the iteration limit is reached
		
		return x0 / 2.0;        
	}

	/**
	 * Transform points on a sphere to the corresponding position in 
	 * a mollweide projection. The result replaces the original content.
	 * @param pos
	 */
	@Override
	public void transform(Vector3D pos) {
		// The input follows the CartesianToSpherical layout. The polar angle in y is turned into a
		// latitude, and the azimuth in z is used as lambda in radians.
		double phi = Math.PI/2 - pos.y;
		double lambda = pos.z;
		// x (the radius) is left untouched. y becomes the horizontal map coordinate and z the
		// vertical one.
		double AofPhi = solveAuxiliaryAngle(phi);
		// transform lambda to a position on the map with azimuth 
		pos.y = 2.0 * Math.sqrt(2.0)*lambda*Math.cos(AofPhi)/Math.PI;
		pos.z = Math.sqrt(2.0) * Math.sin(AofPhi);
	}


	@Override
	public void transformCopy(Vector3D pos, Vector3D out) {
		out.x = pos.x;
		double phi = Math.PI/2 - pos.y;
		double lambda = pos.z;
		double AofPhi = solveAuxiliaryAngle(phi);
		// transform lambda to a position on the map with azimuth 
		out.y = 2.0 * Math.sqrt(2.0)*lambda*Math.cos(AofPhi)/Math.PI;
		out.z = Math.sqrt(2.0) * Math.sin(AofPhi);
	}
	
	
	@Override
	public Vector3D transformCopy(Vector3D pos) {
		Vector3D out = new Vector3D();
		out.x = pos.x;
		double phi = Math.PI/2 - pos.y;
		double lambda = pos.z;
		double AofPhi = solveAuxiliaryAngle(phi);
		// transform lambda to a position on the map with azimuth 
		out.y = 2.0 * Math.sqrt(2.0)*lambda*Math.cos(AofPhi)/Math.PI;
		out.z = Math.sqrt(2.0) * Math.sin(AofPhi);
		return out;
	}
	
	
}
