/*
 * Checks that residues of a clone hash and compare equal to the original's, that an atom's equals
 * handles null, and that Vector3D treats -0.0 and 0.0 as one key in a hash set.
 */
package jbcl.data.types;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import jbcl.data.formats.PDB;

public class StructureTest {

	@Test
	public void residuesAndVectorsAsKeys() {
		Structure s = new PDB("src/test/resources/model/1tii_cut.pdb").getStructure();
		Structure c = s.clone();
		// HashSet.containsAll relies on hashCode and equals, so each cloned residue must hash like
		// its original.
		assertTrue(new HashSet<Residue>(s.getResidues()).containsAll(c.getResidues()));
		PdbAtom a = c.getAtomsArray()[0];
		// ArrayList.indexOf calls a.equals(null) on the first element, which must return false
		// without throwing; the atom is then found at index 1.
		assertEquals(1, Arrays.asList(null, a).indexOf(a));
		// a PDB coordinate of -0.000 equals 0.000
		assertTrue(new HashSet<Vector3D>(Arrays.asList(new Vector3D(0, 0, 0))).contains(new Vector3D(-0.0, 0, 0)));
	}
}
