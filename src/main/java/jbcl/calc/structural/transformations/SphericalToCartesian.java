package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * Transformation from Spherical to Cartesian coordinates.  
 * The input vector encodes the values (r, theta, phi); the result holds
 * the Cartesian coordinates (x, y, z).
 * 
 */
public class SphericalToCartesian extends Transformation {

	
	public SphericalToCartesian() {
		
	}

	@Override
	public void transform(Vector3D pos) {
		// The input is (r, theta, phi) in radians, with theta measured from the z axis. This
		// reverses CartesianToSpherical. For example, (1, pi/2, 0) gives (1, 0, ~0).
		double x = pos.x * Math.sin(pos.y)*Math.cos(pos.z);
		double y = pos.x * Math.sin(pos.y)*Math.sin(pos.z);
		double z = pos.x * Math.cos(pos.y);
		// Temporaries are needed because pos.y and pos.z are read by all three formulas.
		pos.x = x;
		pos.y = y;
		pos.z = z;
	}
	
	@Override
	public Vector3D transformCopy(Vector3D pos) {
		Vector3D out = new Vector3D();
		out.x = pos.x * Math.sin(pos.y)*Math.cos(pos.z);
		out.y = pos.x * Math.sin(pos.y)*Math.sin(pos.z);
		out.z = pos.x * Math.cos(pos.y);
		return out;
	}
	
	@Override
	public void transformCopy(Vector3D pos, Vector3D out) {
		// out.x is written before pos.y and pos.z are read again, so pos and out must be different
		// objects.
		out.x = pos.x * Math.sin(pos.y)*Math.cos(pos.z);
		out.y = pos.x * Math.sin(pos.y)*Math.sin(pos.z);
		out.z = pos.x * Math.cos(pos.y);
	}

}
