package jbcl.data.types;

import java.util.HashMap;
import java.util.NoSuchElementException;

/** Information about the pairing of two beta-strands
 *
 */
public class StrandPairing {

	/** The first strand being paired; this is the strand with lower indices (N-terminal) */
	public final Strand firstStrand;
	
	/** The second strand being paired; this is the strand with higher indices (C-terminal) */
	public final Strand secondStrand;
	
	/** The type of pairing between the two strands */
	public final Strand.StrandTypes pairingType;
	
	/** The pairing partners of residues from one strand with the other strand */
	private final HashMap<AAResidue, AAResidue> partners;
	
	/** Constructs an empty strand pairing
	 * 
	 * @param a first strand
	 * @param b second strand
	 * @param pairingType pairing type
	 */
	public StrandPairing(Strand a, Strand b, Strand.StrandTypes pairingType) {
		
		// Sort the pairs 
		if (a.compareTo(b) > 0) {
			// Sorting keeps firstStrand no greater than secondStrand under Strand's ordering,
			// whatever the argument order.
			firstStrand = b;
			secondStrand = a;
		}
		else {
			firstStrand = a;
			secondStrand = b;
		}
		
		this.pairingType = pairingType;
		// Each residue appears as a key at most once, so the keys number at most the sum of both
		// lengths, which is no more than twice the longer. For strands of 5 and 7 residues, the
		// capacity is 14.
		if (a.length() > b.length()) {
			partners = new HashMap<AAResidue, AAResidue>(a.length() << 1);
		}
		else
			partners = new HashMap<AAResidue, AAResidue>(b.length() << 1);
	}
	
	/** Adds a pairing between two residues from the paired strands
	 * 
	 * @param a first residue (belongs to one of the strands)
	 * @param b second residue (belongs to one of the strands)
	 */
	public void addPairing(AAResidue a, AAResidue b) throws NoSuchElementException {
		// Both residues must belong to one of the two strands. Both can come from the same strand.
		if (!(firstStrand.residues.contains(a) || secondStrand.residues.contains(a)))
			throw new NoSuchElementException("Residue " + a + " does not belong to any of the strands in this pairing");
		if (!(firstStrand.residues.contains(b) || secondStrand.residues.contains(b)))
			throw new NoSuchElementException("Residue " + b + " does not belong to any of the strands in this pairing");
		
		// Storing both directions lets findPartner work from either strand. Adding a residue again
		// replaces its previous partner.
		partners.put(a, b);
		partners.put(b, a);
	}
	
	/** Returns the partner of a residue
	 * 
	 * @param a a residue from one of the paired strands
	 * @return its partner or null
	 */
	public AAResidue findPartner(AAResidue a) {
		return partners.get(a);
	}
}
