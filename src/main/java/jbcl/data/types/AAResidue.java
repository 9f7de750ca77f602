package jbcl.data.types;

import jbcl.data.dict.Monomer;

/**
 * An amino acid residue of a protein chain.
 */
public class AAResidue extends Residue {

	private final static long serialVersionUID = 1L;

	/**
	 * The secondary structure of this residue as a one-letter code: 'H', 'E' or 'C' (the default).
	 */
	public char ssLetter = 'C';

	/**
	 * The confidence of the secondary structure assignment, e.g. as predicted by PsiPred (0-9).
	 */
	public byte ssConfidence;

	public AAResidue(int residueId, Monomer residueType) {
		super(residueId, residueType);
	}

	/**
	 * @param residueId the residue id
	 * @param aa the one-letter code of the amino acid
	 */
	public AAResidue(int residueId, char aa) {
		super(residueId, Monomer.get(aa));
	}

	/**
	 * @param residueId the residue id
	 * @param aa the one-letter code of the amino acid
	 * @param ss the secondary structure one-letter code
	 */
	public AAResidue(int residueId, char aa, char ss) {
		this(residueId, aa);
		this.ssLetter = ss;
	}

	/**
	 * A deep copy of a given residue; the copy belongs to no chain.
	 */
	public AAResidue(AAResidue r) {
		super(r);
		this.ssLetter = r.ssLetter;
		this.ssConfidence = r.ssConfidence;
	}

	/**
	 * @return the alpha carbon (" CA ") of this residue or null if it has none
	 */
	public final PdbAtom getCa() {
		for (PdbAtom a : atoms) {
			if (a.atomName.equals(" CA ")) {
				return a;
			}
		}
		return null;
	}

	@Override
	public AAResidue clone() {
		return new AAResidue(this);
	}
}
