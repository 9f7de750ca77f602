/*
 * Tests residue selection by residue id and by position in the chain, given as one
 * "chain.residues" string or as separate chain and residue arguments. returnSelected lists the
 * matching residues, keepSelected and removeSelected edit the structure in place, and keepChains
 * keeps whole selected chains. Each check that edits rereads the file, since an edit changes the
 * structure.
 */
package jbcl.data.types;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jbcl.data.formats.PDB;
import jbcl.util.exceptions.ChainNotFoundException;

/**
 * Chain D of the test entry holds residues 9, 10, 11, 80, 81 and 82; chain ' ' water 1.
 */
public class ResidueSelectorTest {

	/**
	 * Returns a fresh structure on each call, because keep and remove change the one they are
	 * given.
	 */
	static Structure read() {
		return new PDB("src/test/resources/model/1tii_cut.pdb").getStructure();
	}

	/**
	 * Writes the chain letter and residue id, space-separated. The water's blank chain letter
	 * shows as a space, so it appears as " 1" after the separator.
	 */
	static String ids(List<? extends Residue> residues) {
		StringBuilder sb = new StringBuilder();
		for (Residue r : residues) {
			sb.append(r.getChainLetter()).append(r.residueId).append(' ');
		}
		return sb.toString().trim();
	}

	static String ids(Structure s) {
		return ids(s.getResidues());
	}

	@Test
	public void selectById() {
		// "D.10:80" selects ids 10 to 80 inclusive in chain D. Chain D has nothing between 11 and
		// 80, so the result is D10, D11 and D80.
		ResidueSelector sel = new ResidueSelectorById("D.10:80");
		Structure s = read();
		assertEquals("D10 D11 D80", ids(sel.returnSelected(s)));
		sel.keepSelected(s);
		assertEquals("D10 D11 D80", ids(s));
		s = read();
		sel.removeSelected(s);
		// Removing the selection leaves the other D residues and the water of chain ' '.
		assertEquals("D9 D81 D82  1", ids(s));
		s = read();
		// keepChains keeps every residue of chain D and drops the water chain.
		sel.keepChains(s);
		assertEquals("D9 D10 D11 D80 D81 D82", ids(s));
	}

	@Test
	public void selectByIndexCountsFromOne() {
		// Index range 1:2 counts positions from one within chain D, so it takes D9 and D10
		// whatever their ids.
		ResidueSelector sel = new ResidueSelectorByIndex("D", "1:2");
		Structure s = read();
		assertEquals("D9 D10", ids(sel.returnSelected(s)));
		sel.removeSelected(s);
		assertEquals("D11 D80 D81 D82  1", ids(s));
		s = read();
		sel.keepSelected(s);
		assertEquals("D9 D10", ids(s));
	}

	@Test
	public void chainsOnlyOrResiduesOnly() {
		Structure s = read();
		// A chain alone selects all its residues, ".81" selects residue 81 of any chain, and an
		// empty chain with index 1 takes the first residue of every chain.
		assertEquals("D9 D10 D11 D80 D81 D82", ids(new ResidueSelectorById("D").returnSelected(s)));
		assertEquals("D81", ids(new ResidueSelectorById(".81").returnSelected(s)));
		assertEquals("D9  1", ids(new ResidueSelectorByIndex("", "1").returnSelected(s)));
		// "D." removes all of chain D, leaving only the water.
		new ResidueSelectorByIndex("D.").removeSelected(s);
		assertEquals("1", ids(s));
		s = read();
		new ResidueSelectorById("", "9,82").removeSelected(s);
		assertEquals("D10 D11 D80 D81  1", ids(s));
	}

	@Test
	public void selectorStringOfNoOrThreeFieldsSelectsNothing() {
		// Neither string gives a usable selection: returnSelected gives null, selectsResidue is
		// false, and remove and keep leave all seven residues.
		for (ResidueSelector sel : new ResidueSelector[] { new ResidueSelectorById("D.10.11"), new ResidueSelectorByIndex(".") }) {
			Structure s = read();
			assertNull(sel.returnSelected(s));
			assertFalse(sel.selectsResidue(10));
			sel.removeSelected(s);
			sel.keepSelected(s);
			assertEquals("D9 D10 D11 D80 D81 D82  1", ids(s));
		}
	}

	@Test
	public void selectorStringParsesBack() {
		ResidueSelector sel = new ResidueSelectorById("D", "10,81");
		// toString joins the chain and residue list with '.', in a form the one-string constructor
		// parses back to the same selection.
		assertEquals("D.10,81", sel.toString());
		assertEquals("D10 D81", ids(new ResidueSelectorById(sel.toString()).returnSelected(read())));
	}

	@Test
	public void unknownChainIsReported() {
		// getChain throws for a chain that is absent rather than returning null.
		assertThrows(ChainNotFoundException.class, () -> read().getChain('Z'));
	}
}
