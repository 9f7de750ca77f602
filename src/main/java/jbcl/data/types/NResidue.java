package jbcl.data.types;

import jbcl.data.dict.Monomer;

/**
 * A nucleotide of a nucleic acid chain.
 */
public class NResidue extends Residue {

	private final static long serialVersionUID = 1L;

	public NResidue(int residueId, Monomer residueType) {
		super(residueId, residueType);
	}

	/**
	 * A deep copy of a given residue; the copy belongs to no chain.
	 */
	public NResidue(NResidue r) {
		super(r);
	}

	@Override
	public NResidue clone() {
		return new NResidue(this);
	}
}
