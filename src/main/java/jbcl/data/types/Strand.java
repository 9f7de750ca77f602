package jbcl.data.types;

import java.util.List;

/**
 * <p>A beta-strand: a secondary structure element of letter 'E', which may belong to a beta-sheet.</p>
 */
public class Strand extends SecondaryStructureElement {

	/** Types of strands (and of strand pairings) */
	public enum StrandTypes {
		Antiparallel, Parallel, Other
	}

	/** Type of this strand */
	public StrandTypes type;

	/** The beta-sheet this strand belongs to; set by {@link Sheet#addStrand(Strand)} */
	public Sheet sheet = null;

	/** Number of this strand within its beta-sheet, counted from 1 */
	public int strandNumber;

	/** Constructs a strand of the given residues.
	 * 
	 * @param residues residues of the strand; the list is copied
	 * @param type type of the strand
	 */
	public Strand(List<AAResidue> residues, StrandTypes type) {
		super(residues, 'E');
		this.type = type;
	}
}
