package jbcl.calc.numeric.algebra;

/**
 * Eigenvalues and eigenvectors of a real matrix, computed by Jama.
 */
public class EigenvalueDecomposition extends Jama.EigenvalueDecomposition {

	public EigenvalueDecomposition(Jama.Matrix a) {
		super(a);
	}

	/**
	 * Returns the matrix whose columns are the eigenvectors.
	 */
	@Override
	public Matrix getV() {
		return new Matrix(super.getV().getArray());
	}
}
