package jbcl.util.exceptions;

import jbcl.data.types.Structure;

/**
 * Thrown when a structure has no chain of the requested id.
 */
public class ChainNotFoundException extends RuntimeException {

    public ChainNotFoundException(String msg, char chainId, Structure structure) {
        super(msg);
    }
}
