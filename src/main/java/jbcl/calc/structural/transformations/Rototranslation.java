package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * A transformation describing a translational movement before the rotation,
 * the rotation and a translational movement after the rotation. The rotation
 * matrix must be setup by the user.
 * The transformation applies a vector: 
 * pos' = translAfter + rot * (pos-translBefore)
 * pos can be a three dimensional vector.
 */
public class Rototranslation extends Transformation {
	
	/**
	 * Each of rotX, rotY and rotZ is one row of the rotation matrix. All fields start at zero, so
	 * a default instance maps every point to translAfter until a rotation is set.
	 */
	private double[] translBefore = {0.0, 0.0, 0.0};
	private double[] translAfter = {0.0, 0.0, 0.0};
	private double[] rotX = {0.0, 0.0, 0.0};
	private double[] rotY = {0.0, 0.0, 0.0};
	private double[] rotZ = {0.0, 0.0, 0.0};
	

	public Rototranslation() {
		
	}
	
	/**
	 * Set up a rototranslation matrix from three text rows.
	 * The three strings rotX, rotY and rotZ are parsed to get the rotation
	 * vectors and the translation vector; the last four whitespace separated
	 * numbers of each row are used.
	 * @param rotX
	 * @param rotY
	 * @param rotZ
	 */
	public Rototranslation(String rotX, String rotY, String rotZ) {
		// Leading tokens are ignored. For example, "1 0.5 0.2 0.1 3.0" gives the row (0.5, 0.2,
		// 0.1) and the translation 3.0. A row with fewer than four tokens throws
		// ArrayIndexOutOfBoundsException. translBefore stays zero.
		String content[] = rotX.trim().split("\\s+");
		int l = content.length;
		this.rotX[0] = Double.parseDouble(content[l-4]);
		this.rotX[1] = Double.parseDouble(content[l-3]);
		this.rotX[2] = Double.parseDouble(content[l-2]);
	    this.translAfter[0] = Double.parseDouble(content[l-1]);
	    content = rotY.trim().split("\\s+");
	    l = content.length;
	    this.rotY[0] = Double.parseDouble(content[l-4]);
		this.rotY[1] = Double.parseDouble(content[l-3]);
		this.rotY[2] = Double.parseDouble(content[l-2]);
	    this.translAfter[1] = Double.parseDouble(content[l-1]);
	    content = rotZ.trim().split("\\s+");
	    l = content.length;
	    this.rotZ[0] = Double.parseDouble(content[l-4]);
		this.rotZ[1] = Double.parseDouble(content[l-3]);
		this.rotZ[2] = Double.parseDouble(content[l-2]);
	    this.translAfter[2] = Double.parseDouble(content[l-1]);
	}
	
	/**
	 * The getters return the internal arrays, so writing into a returned array changes this
	 * transformation.
	 */
	public final double []getTranslBefore() {
		return translBefore;
	}
	
	public final double[] getRotX() {
		return rotX;
	}

	public final double[] getRotY() {
		return rotY;
	}

	public final double []getRotZ() {
		return rotZ;
	}
	
	public final double []getTranslAfter() {
		return translAfter;
	}
	
	/**
	 * The setters copy the values rather than keeping the caller's array. Arrays must hold at
	 * least three elements.
	 */
	public final void setTranslBefore(double []v) {
		this.translBefore[0] = v[0];
		this.translBefore[1] = v[1];
		this.translBefore[2] = v[2];
	}
	
	public final void setTranslBefore(Vector3D v) {
		this.translBefore[0] = v.getX();
		this.translBefore[1] = v.getY();
		this.translBefore[2] = v.getZ();
	}
	
	public final void setTranslBefore(double x, double y, double z) {
		this.translBefore[0] = x;
		this.translBefore[1] = y;
		this.translBefore[2] = z;
	}
	
	/**
	 * Set the three rotation axes
	 * @param rx
	 * @param ry
	 * @param rz
	 */
	public final void setRot(double []rx, double ry[], double []rz) {
		this.rotX[0] = rx[0];
		this.rotX[1] = rx[1];
		this.rotX[2] = rx[2];
		this.rotY[0] = ry[0];
		this.rotY[1] = ry[1];
		this.rotY[2] = ry[2];
		this.rotZ[0] = rz[0];
		this.rotZ[1] = rz[1];
		this.rotZ[2] = rz[2];
	}
	
	public final void setRotX(double x, double y, double z) {
		this.rotX[0] = x;
		this.rotX[1] = y;
		this.rotX[2] = z;
	}
	
	public final void setRotY(double x, double y, double z) {
		this.rotY[0] = x;
		this.rotY[1] = y;
		this.rotY[2] = z;
	}	

	public final void setRotZ(double x, double y, double z) {
		this.rotZ[0] = x;
		this.rotZ[1] = y;
		this.rotZ[2] = z;
	}
	
	public final void setTranslAfter(double []v) {
		this.translAfter[0] = v[0];
		this.translAfter[1] = v[1];
		this.translAfter[2] = v[2];
	}

	public final void setTranslAfter(Vector3D v) {
		this.translAfter[0] = v.getX();
		this.translAfter[1] = v.getY();
		this.translAfter[2] = v.getZ();
	}
	
	public final void setTranslAfter(double x, double y, double z) {
		this.translAfter[0] = x;
		this.translAfter[1] = y;
		this.translAfter[2] = z;
	}
	
	@Override
	public final void transform(Vector3D pos) {
		// before rotation
		pos.x -= translBefore[0];
		pos.y -= translBefore[1];
		pos.z -= translBefore[2];
		// Each component is the dot product of the shifted position with one row. The results go
		// into temporaries because all three rows need the unshifted x, y and z.
		double nx = pos.x*rotX[0] + pos.y*rotX[1] + pos.z*rotX[2];
		double ny = pos.x*rotY[0] + pos.y*rotY[1] + pos.z*rotY[2];
		double nz = pos.x*rotZ[0] + pos.y*rotZ[1] + pos.z*rotZ[2];
		// after rotation
		pos.x = nx + translAfter[0];
		pos.y = ny + translAfter[1];
		pos.z = nz + translAfter[2];
	}

	@Override
	public final Vector3D transformCopy(Vector3D pos) {
		Vector3D out = new Vector3D(pos);
		out.x -= translBefore[0];
		out.y -= translBefore[1];
		out.z -= translBefore[2];
		double nx = out.x*rotX[0] + out.y*rotX[1] + out.z*rotX[2];
		double ny = out.x*rotY[0] + out.y*rotY[1] + out.z*rotY[2];
		double nz = out.x*rotZ[0] + out.y*rotZ[1] + out.z*rotZ[2];
		// after rotation
		out.x = nx + translAfter[0];
		out.y = ny + translAfter[1];
		out.z = nz + translAfter[2];
		return out;
	}
	
	@Override
	public final void transformCopy(Vector3D pos, Vector3D out) {
		// out is filled from pos first and only out is read afterwards, so out may be the same
		// object as pos.
		out.set(pos);
		out.x -= translBefore[0];
		out.y -= translBefore[1];
		out.z -= translBefore[2];
		double nx = out.x*rotX[0] + out.y*rotX[1] + out.z*rotX[2];
		double ny = out.x*rotY[0] + out.y*rotY[1] + out.z*rotY[2];
		double nz = out.x*rotZ[0] + out.y*rotZ[1] + out.z*rotZ[2];
		// after rotation
		out.x = nx + translAfter[0];
		out.y = ny + translAfter[1];
		out.z = nz + translAfter[2];
	}

	/**
	 * Apply this transformation, but in the reverse direction.
	 * @param pos
	 */
	public final void transformInverse(Vector3D pos) {	
		// reverse order of translation
		double tx = pos.x - translAfter[0];
		double ty = pos.y - translAfter[1];
		double tz = pos.z - translAfter[2];
		// The steps run in reverse order and use the transpose, with columns instead of rows. The
		// transpose is the inverse only when the rows are orthonormal.
		pos.x = tx*rotX[0] + ty*rotY[0] + tz*rotZ[0];
		pos.y = tx*rotX[1] + ty*rotY[1] + tz*rotZ[1];
		pos.z = tx*rotX[2] + ty*rotY[2] + tz*rotZ[2];	
		pos.x += translBefore[0];
		pos.y += translBefore[1];
		pos.z += translBefore[2];
	}
	
	/**
	 * Apply this transformation, but in the reverse direction to all vectors in
	 * the input array.
	 * @param pos
	 */
	public final void transformInverse(Vector3D [] pos) {
		for (int i=0; i<pos.length; i++) {
			this.transformInverse(pos[i]);
		}
	}
	
	@Override
	public String toString() {
		// Values are printed with three decimals in eight-wide fields, so this text is not an
		// exact copy of the state.
		String s = String.format("# translation before:\n%8.3f %8.3f %8.3f\n",
				translBefore[0], translBefore[1], translBefore[2]);
		s += "# rotation: " + "\n";
		s += String.format("%8.3f %8.3f %8.3f\n", rotX[0], rotX[1], rotX[2]);
		s += String.format("%8.3f %8.3f %8.3f\n", rotY[0], rotY[1], rotY[2]);
		s += String.format("%8.3f %8.3f %8.3f\n", rotZ[0], rotZ[1], rotZ[2]);
		s += String.format("# translation after:\n%8.3f %8.3f %8.3f\n",
				translAfter[0], translAfter[1], translAfter[2]);
		return s;
	}

	
	/* Some static functions 
	 * to create a special situations of the rototranslation:
	 */
	
	/**
	 * Rotation around a fixed axis.  The rotation axis
	 * is given as vector toCenter, the rotation angle as angle.
	 * The result is a (static) rototranslation-object.
	 * @param toCenter rotation axis (normalized in place)
	 * @param fromCenter center of rotation
	 * @param angle rotation angle
	 * @return rototranslation-object
	 */
	public final static Rototranslation axisRotation(Vector3D toCenter, Vector3D fromCenter,
			double angle) {
		Rototranslation rt = new Rototranslation();
		// The half-angle cosine and sine with the unit axis form a quaternion (c, nx, ny, nz). For
		// example, angle pi about (0,0,1) gives the rows (-1,0,0), (0,-1,0), (0,0,1).
		double c = Math.cos(angle/2.0);
		double s = Math.sin(angle/2.0);
		// normalize the toCenter vector
		toCenter.normalize();
		// normalize changes the caller's toCenter vector.
		double nx = s*toCenter.x;
		double ny = s*toCenter.y;
		double nz = s*toCenter.z;
		// set translation vectors
		rt.setTranslBefore(fromCenter);
		// Shifting by fromCenter before and after the rotation makes the axis pass through
		// fromCenter, so that point stays fixed.
		rt.setTranslAfter(fromCenter);
		// set rotation matrix
		rt.setRotX(c*c + nx*nx - ny*ny - nz*nz,
				(2*nx*ny - 2*c*nz),
				2*c*ny + 2*nx*nz);
		rt.setRotY(2*c*nz + 2*nx*ny,
				c*c - nx*nx + ny*ny - nz*nz,
				2*ny*nz - 2*c*nx);
		rt.setRotZ(2*nx*nz - 2*c*ny,
				2*c*nx + 2*ny*nz,
				c*c - nx*nx - ny*ny + nz*nz);
		return rt;
	}

	
	/**
	 * Setup of an internal coordination system whose origin is placed
	 * at position pos and which coincides with the coordination system
	 * of the supermolecule, if (p1,pos,p3) are three vectors of the bending
	 * angle (pos being in the center. This calculation initially places the 
	 * origin of the main coordination system in the center of the bending angle
	 * and then rotates such that the system spanned by the two distance vectors
	 * of the bending angle and the co-product of these vectors coincides with the
	 * main coordination system.  
	 * @param p1
	 * @param pos
	 * @param p3
	 * @return the rototranslation into the internal coordination system
	 */
	public final static Rototranslation internalCoordinationSystem(Vector3D p1, Vector3D pos, Vector3D p3) {
		// pos must differ from p1 and p3, or the division by the length fails. The three points
		// must not be collinear, or x or y has zero length.
		Rototranslation trans_before = new Rototranslation();
		// distance vectors
		Vector3D d1 = new Vector3D(pos);
		d1.sub(p1);
		double len = d1.length();
		d1.div(len);
		Vector3D d2 = new Vector3D(pos);
		d2.sub(p3);
		len = d2.length();
		d2.div(len);
		// axes coordinates
		Vector3D x = new Vector3D(d1);
		Vector3D y = new Vector3D(d1);
		x.sub(d2);
		x.normalize();
		y.add(d2);
		y.normalize();
		Vector3D z = Vector3D.vectorProduct(x, y);
		// The rows are the new axes, so applying the result expresses a point in this frame with
		// pos at the origin.
		trans_before.setTranslBefore(pos);
		trans_before.setTranslAfter(0.0, 0.0, 0.0);
		trans_before.setRotX(x.x, x.y, x.z);
		trans_before.setRotY(y.x, y.y, y.z);
		trans_before.setRotZ(z.x, z.y, z.z);
		return trans_before;
	}
	

	/**
	 * Create a rotation matrix from three euler angles (alpha, beta, gamma)
	 * which are given in radians.
	 * @param alpha
	 * @param beta
	 * @param gamma
	 * @return a Rototranslation object
	 */
	public final static Rototranslation fromEulerAngles(double alpha, double beta, double gamma) {
		double s_gamma = Math.sin(gamma);
		double s_beta  = Math.sin(beta);
		double s_alpha = Math.sin(alpha);
		double c_gamma = Math.cos(gamma);
		double c_beta  = Math.cos(beta);
		double c_alpha = Math.cos(alpha);
		// The rows follow the z-x-z convention, with alpha about z, beta about the new x and gamma
		// about the new z. All angles zero give the identity. Both translations stay zero.
		Rototranslation out = new Rototranslation();
		
		// x-axis
		out.rotX[0] = c_gamma*c_alpha - c_beta*s_alpha*s_gamma;
		out.rotX[1] = c_gamma*s_alpha + c_beta*c_alpha*s_gamma;
		out.rotX[2] = s_gamma*s_beta;
		// y-axis
		out.rotY[0] = -(s_gamma*c_alpha) - c_beta*s_alpha*c_gamma;
		out.rotY[1] = -(s_gamma*s_alpha) + c_beta*c_alpha*c_gamma;
		out.rotY[2] = c_gamma*s_beta;
		// z-axis
		out.rotZ[0] = s_beta*s_alpha;
		out.rotZ[1] = -s_beta*c_alpha;
		out.rotZ[2] = c_beta;
		
		return out;
	}

	
}
