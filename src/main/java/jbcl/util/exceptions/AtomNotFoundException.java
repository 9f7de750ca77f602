package jbcl.util.exceptions;

import jbcl.data.types.Residue;

/**
 * Thrown when a residue (or a monomer definition) has no atom of the requested name.
 */
public class AtomNotFoundException extends RuntimeException {

    private final String missingAtomName;
    private final Residue sourceResidue;

    public AtomNotFoundException(String msg, String atomName, Residue residue) {
        super(msg);
        missingAtomName = atomName;
        sourceResidue = residue;
    }

    public String getMissingAtomName() {
        return missingAtomName;
    }

    public Residue getSourceResidue() {
        return sourceResidue;
    }
}
