package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * Places an atom from internal coordinates relative to three reference atoms, with the new atom
 * bonded to r3.
 */
public class ZMatrixToCartesian {

	/**
	 * Place the position of an atom in a system of three reference atoms.
	 * @param r1 reference atom
	 * @param r2 reference atom
	 * @param r3 reference atom
	 * @param lambda bond length between Rn and Rn-1
	 * @param theta angle between (Rn, Rn-1) and (Rn-1, Rn-2)
	 * @param phi angle between (Rn, Rn-1, Rn-2) and (Rn-1, Rn-2, Rn-3)
	 * @return the new position
	 */
	public final static Vector3D transform(Vector3D r1, Vector3D r2, Vector3D r3, double lambda, double theta, double phi) {
		// Local coordinates: x runs along r2->r3, y lies in the r1-r2-r3 plane and z is normal to
		// it. theta = 0 puts the atom straight beyond r3, in line with r2.
		double x = lambda*Math.cos(theta);			
		double y = lambda*Math.cos(phi)*Math.sin(theta);			
		double z = lambda*Math.sin(phi)*Math.sin(theta);

		// Calculate unit vector u1 = k1 in direction (r3 - r2) 		
		double ux = r3.getX() - r2.getX();
		double uy = r3.getY() - r2.getY();
		double uz = r3.getZ() - r2.getZ();
		// r2 and r3 must differ, and r1, r2, r3 must not be collinear (len_c = 0), or the result
		// is NaN.
		double len_u = Math.sqrt(ux*ux + uy*uy + uz*uz);
		ux = ux/len_u;
		uy = uy/len_u;
		uz = uz/len_u;

		// Calculate co-product of (r2-r1) and k1
		double ax = r2.getX() - r1.getX();
		double ay = r2.getY() - r1.getY();
		double az = r2.getZ() - r1.getZ();
		double cx = ay*uz - az*uy;
		double cy = az*ux - ax*uz;
		double cz = ax*uy - ay*ux;
		double len_c = Math.sqrt(cx*cx + cy*cy + cz*cz);
		// will contain unit vector k2
		double vx = cx/len_c;
		double vy = cy/len_c;
		double vz = cz/len_c;
		// will contain unit vector k3 = k2 X k1
		double wx = vy*uz - vz*uy;
		double wy = vz*ux - vx*uz;
		double wz = vx*uy - vy*ux;

		// Create final position vector 
		Vector3D out = new Vector3D();
		// The result is r3 + x*k1 + y*k3 + z*k2. For example, r1=(0,1,0), r2=(0,0,0), r3=(1,0,0),
		// lambda=1, theta=pi/2 and phi=0 give (1,1,0), on the same side as r1.
		out.x = x*ux + y*wx + z*vx + r3.x;
		out.y = x*uy + y*wy + z*vy + r3.y;
		out.z = x*uz + y*wz + z*vz + r3.z;
		return out;
	}

}
