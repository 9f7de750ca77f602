/*
 * Scales 3D vectors by one factor fixed at construction, either in place or into new or
 * caller-supplied vectors. The array copy builds a new array through the single-vector copy, so
 * the input vectors stay unchanged.
 */
package jbcl.calc.structural.transformations;

import jbcl.data.types.Vector3D;

/**
 * A transformation which scales every vector by a fixed number.
 * 
 */
public class ScalingTransformation extends Transformation {

	private double scale = 1.0;
	
	public ScalingTransformation(double factor) {
		scale = factor;
	}
	
	@Override
	public void transform(Vector3D[] pos) {
		for (Vector3D p : pos) {
			p.mul(scale);
		}
	}

	@Override
	public Vector3D[] transformCopy(Vector3D[] pos) {
		// Each slot gets a new vector from transformCopy(Vector3D), so an empty input gives an
		// empty array.
		Vector3D [] v = new Vector3D[pos.length];
		for (int i=0; i<pos.length; i++) {
			v[i] = transformCopy(pos[i]);
		}
		return v;
	}
	
	@Override
	public void transform(Vector3D pos) {
		pos.mul(scale);
	}

	@Override
	public Vector3D transformCopy(Vector3D pos) {
		Vector3D out = new Vector3D(pos);
		out.mul(scale);
		return out;
	}

	@Override
	public void transformCopy(Vector3D pos, Vector3D out) {
		out.set(pos);
		out.mul(scale);
	}
	
	

}
