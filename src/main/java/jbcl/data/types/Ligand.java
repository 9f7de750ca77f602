package jbcl.data.types;

import jbcl.data.dict.Monomer;

/**
 * A hetero group (HETATM records in a PDB file) that is neither an amino acid
 * nor a nucleotide, e.g. an ion, a water or an inhibitor.
 */
public class Ligand extends Residue {

	private final static long serialVersionUID = 1L;

	public Ligand(int residueId, Monomer residueType) {
		super(residueId, residueType);
	}

	/**
	 * A deep copy of a given ligand; the copy belongs to no chain.
	 */
	public Ligand(Ligand r) {
		super(r);
	}

	@Override
	public boolean isHeteroGroup() {
		return true;
	}

	@Override
	public Ligand clone() {
		return new Ligand(this);
	}
}
