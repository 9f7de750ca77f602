package jbcl.util.exceptions;

import jbcl.calc.numeric.algebra.Matrix;

/**
 * Thrown when a matrix cannot be used for a calculation, e.g. a singular one.
 */
public class IllegalMatrixArgumentException extends RuntimeException {

    public IllegalMatrixArgumentException(String msg, Matrix matrix) {
        super(msg);
    }
}
