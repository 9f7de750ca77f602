package jbcl.data.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p> The class <b>Sheet</b> collects information about the beta-sheet.</p>
 * 
 */
public class Sheet extends SecondaryStructureElement {

	/** Type of strands in the beta-sheet */
	public Strand.StrandTypes type;

	/** unique identifier of the beta-sheet */
	public String sheetId;

	/** Constructs empty beta-sheet.
	 * 
	 * @param type type of strands in the beta-sheet
	 */
	public Sheet(Strand.StrandTypes type) {
		// The two-null array only passes the non-empty check in the superclass. The list is
		// cleared right after, and first and last residues stay null until strands are added.
		super(dummyResidues, 'E');
		this.type = type;
		residues.clear();
	}

	/** Adds a strand to the beta-sheet.
	 * 
	 * @param st strand to be added to the beta-sheet
	 */
	public final void addStrand(Strand st) {
	    // The strand's residues are appended to the sheet's list in the order strands are added.
	    st.sheet = this;
	    residues.addAll(st.residues);
		if (strands.isEmpty()) {
			st.strandNumber = 1;
			firstResidue = st.residues.get(0);
		}
		else {
			// Numbers follow insertion order. sortStrands renumbers them from 1 in sorted order.
			st.strandNumber = strands.getLast().strandNumber + 1;
		}
		lastResidue = st.residues.get(st.residues.size() - 1);
		strands.add(st);
	}

	/**
	 * Returns all strands of that beta-sheet
	 * @return An LinkedList of all strands of the beta-sheet
	 */
	public final LinkedList<Strand> getStrands() {
		return strands;
	}

	/**
	 * Check if the strand st is a member of the beta-sheet
	 * @param st strand
	 * @return A boolean value if the strand is in the beta-sheet
	 */
	public final boolean containsStrand(Strand st) {
		return strands.contains(st);
	}

	/**
	 * Sorts the strands of the beta-sheet by primary index from N-terminus to
	 * C-Terminus
	 */
	public final void sortStrands() {
		// Sorting uses Strand's natural ordering. The sheet's residue list keeps its insertion
		// order.
		Collections.sort(strands);

		int i = 1;
		for (Strand strand : strands) {
			strand.strandNumber = i;
			i++;
		}

		// Throws NoSuchElementException on a sheet with no strands.
		firstResidue = strands.getFirst().residues.get(0);
		lastResidue = strands.getLast().residues.get(strands.getLast().residues.size() - 1);
	}

	/**
	 * Returns true if this beta-sheet  contains this residue
	 * @param res an AAResidue
	 * @return true if the residue belongs to the beta-sheet
	 */
	public final boolean containsResidue(AAResidue res) {
		for (Strand st : strands) {
			if (st.residues.contains(res))
				return true;
		}
		return false;
	}

	/**
	 * Calculate the number of strands in the beta-sheet
	 * @return number of strands in the beta-sheet
	 */
	public final int countStrands() {
		return strands.size();
	}

	/**
	 * String with information about this Beta-Sheet
	 * @return A String with information about this Beta-Sheet
	 */
	public final String toString() {
		return "type: " + type + "; consist of: " + countStrands() + " strands";
	}

	private final static AAResidue[] dummyResidues={null,null};
	private final LinkedList<Strand> strands = new LinkedList<Strand>();
	
	// Strand Pairing information
	private final HashMap<Strand, LinkedList<StrandPairing>> strandPairings = new HashMap<Strand, LinkedList<StrandPairing>>();
	
	/**
	 * Each pairing is stored under both of its strands, so it can be looked up from either side.
	 */
	public void addStrandPairing(StrandPairing sp) {
		if (strandPairings.containsKey(sp.firstStrand)) {
			strandPairings.get(sp.firstStrand).add(sp);
		}
		else {
			LinkedList<StrandPairing> spLL = new LinkedList<StrandPairing>();
			spLL.add(sp);
			strandPairings.put(sp.firstStrand, spLL);
		}
		
		if (strandPairings.containsKey(sp.secondStrand)) {
			strandPairings.get(sp.secondStrand).add(sp);
		}
		else {
			LinkedList<StrandPairing> spLL = new LinkedList<StrandPairing>();
			spLL.add(sp);
			strandPairings.put(sp.secondStrand, spLL);
		}
	}
	
	public boolean areStrandsConnected(Strand st1, Strand st2) {
		// every pairing stored for st1 involves st1, so only the partner has to be checked
		if (!strandPairings.containsKey(st1)) {
			return false;
		}
		for (StrandPairing sp : strandPairings.get(st1)) {
			if (sp.firstStrand == st2 || sp.secondStrand == st2)
				return true;
		}
		
		return false;
	}
	
	public LinkedList<StrandPairing> getStrandPairings(Strand st) {
		// Returns null for a strand without any recorded pairing.
		return strandPairings.get(st);
	}

}
