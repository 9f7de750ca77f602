package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * An abstract class for data transformations.
 * 
 */
public abstract class Transformation {

	
	/**
	 * Subclasses implement the three single-vector methods. The array forms here call them once
	 * per element, so an empty array does nothing and a null array throws NullPointerException.
	 */
	public Transformation() {
	}

	/**
	 * Transform the data which are passed as reference. It is assumed that 
	 * a set of three dimensional vectors is passed to the function. The data 
	 * are replaced by the result.
	 * @param data
	 */
	public void transform(Vector3D [] data) { 
		for (Vector3D pos : data) {
			transform(pos);
		}
	}
	
	/**
	 * Replaces the contents of pos with the result.
	 */
	public abstract void transform(Vector3D pos);
	
	/**
	 * Do the transformation as described by the transform function, but
	 * return a copy of the passed data.
	 * @param data
	 * @return the transformed copies
	 */
	public Vector3D[] transformCopy(Vector3D [] data) {
		// The returned array has the same length as data and holds new vectors produced by the
		// single-vector transformCopy.
		Vector3D [] out = new Vector3D[data.length];
		for (int i=0; i<data.length; i++) {
			out[i] = transformCopy(data[i]);
		}
		return out;
	}

	public abstract Vector3D transformCopy(Vector3D data);
	
	/**
	 * Apply transformation on the data provided as input and store the result in the 
	 * preallocated output array out.
	 * @param data input data
	 * @param out output data
	 */
	public abstract void transformCopy(Vector3D data, Vector3D out);
	
	
}
