package jbcl.data.types;

import java.util.List;

/**
 * <p>A helix: a secondary structure element of one of the helix types.</p>
 * <p>Alpha helices carry the secondary structure letter 'H', 3-10 helices 'G' and pi helices 'I'.</p>
 */
public class Helix extends SecondaryStructureElement {

	/** Types of helices, each with its secondary structure letter */
	public enum HelixTypes {
		RightAlpha('H'), LeftAlpha('H'), Right310('G'), RightPi('I');

		private final char ssLetter;

		private HelixTypes(char ssLetter) {
			this.ssLetter = ssLetter;
		}
	}

	/** Type of this helix */
	public HelixTypes type;

	/** Constructs a helix of the given residues.
	 * 
	 * @param residues residues of the helix; the list is copied
	 * @param type type of the helix
	 */
	public Helix(List<AAResidue> residues, HelixTypes type) {
		super(residues, type.ssLetter);
		this.type = type;
	}
}
