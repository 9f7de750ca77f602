package jbcl.util.exceptions;

/**
 * Thrown when the expected data cannot be read, e.g. from a file of a wrong format.
 */
public class NoDataAcquiredException extends RuntimeException {

    public NoDataAcquiredException(String msg) {
        super(msg);
    }

    public NoDataAcquiredException(String msg, String fileName) {
        super(msg + " " + fileName);
    }
}
