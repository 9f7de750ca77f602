package jbcl.calc.numeric.algebra;

/**
 * A real dense matrix. The arithmetic and the decompositions are those of Jama;
 * the methods overridden here only return the jbcl types.
 */
public class Matrix extends Jama.Matrix {

	/**
	 * Creates an m by n matrix of zeros.
	 */
	public Matrix(int m, int n) {
		super(m, n);
	}

	/**
	 * Creates a matrix on the given array (not copied).
	 */
	public Matrix(double[][] a) {
		super(a);
	}

	@Override
	public Matrix clone() {
		return new Matrix(getArrayCopy());
	}

	@Override
	public Matrix getMatrix(int i0, int i1, int j0, int j1) {
		return new Matrix(super.getMatrix(i0, i1, j0, j1).getArray());
	}

	/**
	 * Throws RuntimeException when the matrix is singular.
	 */
	@Override
	public Matrix inverse() {
		return new Matrix(super.inverse().getArray());
	}

	@Override
	public Matrix solve(Jama.Matrix b) {
		return new Matrix(super.solve(b).getArray());
	}

	@Override
	public EigenvalueDecomposition eig() {
		return new EigenvalueDecomposition(this);
	}
}
