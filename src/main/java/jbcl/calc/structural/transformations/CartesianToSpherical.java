package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * Transformation from Cartesian to Spherical coordinates.  
 * The position vector Vector3D will still encode a three dimensional vector, but 
 * this time with values (r, theta, phi).
 * 
 */
public class CartesianToSpherical extends Transformation {

	
	public CartesianToSpherical() {
	}

	/**
	 * Transform a three-dimensional position in Cartesian coordinates into 
	 * Spherical coordinates.
	 */
	@Override
	public void transform(Vector3D pos) {
		// The result keeps the order (r, theta, phi) in (x, y, z). All three values are computed
		// before any field is overwritten, because each formula reads the old x, y or z.
		double r = pos.length();
		// atan2 gives phi in [-pi, pi] and handles x = 0. At the origin r is 0, so pos.z/r is NaN
		// and theta becomes NaN.
		double phi = Math.atan2(pos.y, pos.x);
		double theta = Math.acos(pos.z/r);
		pos.x = r;
		pos.y = theta;
		pos.z = phi;
	}
	
	@Override
	public Vector3D transformCopy(Vector3D pos) {
		Vector3D out = new Vector3D();
		out.x = pos.length();
		out.z = Math.atan2(pos.y, pos.x);
		// theta reuses the radius just stored in out.x, so x must be written first. pos is read
		// after that write, so pos and out must be different objects.
		out.y = Math.acos(pos.z/out.x);
		return out;
	}
	
	/**
	 * Transform a position given as 3d vector pos into a 3d vector out.
	 * @param pos
	 * @param out
	 */
	@Override
	public void transformCopy(Vector3D pos, Vector3D out) {
		out.x = pos.length();
		out.z = Math.atan2(pos.y, pos.x);
		out.y = Math.acos(pos.z/out.x);
	}
}
