/*
 * Checks Matrix on the symmetric 2x2 {{2,1},{1,2}}: determinant, inverse, linear solve, eigen
 * decomposition, and a clone that is independent of its source. Then checks that
 * MultivariateNormal rejects a singular covariance.
 */
package jbcl.calc.numeric.algebra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jbcl.calc.numeric.functions.MultivariateNormal;
import jbcl.util.exceptions.IllegalMatrixArgumentException;

class MatrixTest {

    @Test
    void detInverseSolveAndEigenvalues() {
        Matrix a = new Matrix(new double[][] {{2, 1}, {1, 2}});
        // The determinant is 2*2 - 1*1 = 3, so the inverse's first row is (2, -1)/3.
        assertEquals(3.0, a.det(), 1e-12);
        assertArrayEquals(new double[] {2 / 3.0, -1 / 3.0}, a.inverse().getArray()[0], 1e-12);
        Matrix b = new Matrix(2, 1);
        b.set(0, 0, 3);
        b.set(1, 0, 3);
        // Each row of a sums to 3, so the right-hand side (3, 3) gives the solution (1, 1).
        assertArrayEquals(new double[] {1.0, 1.0}, a.solve(b).getColumnPackedCopy(), 1e-12);
        EigenvalueDecomposition ed = a.eig();
        double[] ev = ed.getRealEigenvalues();
        // The values are sorted first, so the check does not rely on the order in which eig()
        // returns them.
        Arrays.sort(ev);
        assertArrayEquals(new double[] {1, 3}, ev, 1e-12);
        Matrix v = ed.getV().getMatrix(0, 1, 0, 0);
        assertEquals(0.0, v.get(0, 0) + v.get(1, 0), 1e-12); // eigenvector of 1 is (1, -1)/sqrt(2)
        // Changing the clone must leave a unchanged, so the clone cannot share a's backing array.
        Matrix c = a.clone();
        c.set(0, 0, 7);
        assertEquals(2.0, a.get(0, 0), 0);
    }

    @Test
    void singularCovarianceIsRejected() {
        // {{1,1},{1,1}} has determinant 0 and no inverse.
        assertThrows(IllegalMatrixArgumentException.class,
                () -> new MultivariateNormal(new double[] {0, 0}, new double[][] {{1, 1}, {1, 1}}));
    }
}
