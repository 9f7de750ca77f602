/*
 * Tests how Sequence treats unknown letters and a short secondary-structure string, how sequences
 * built from residues or CA atoms get their letters, ids and default coil, and the profile of an
 * unknown residue.
 */
package jbcl.data.types;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jbcl.data.dict.Monomer;

public class SequenceTest {

	@Test
	public void unknownLettersBecomeUnk() {
		// B, *, Z and X all become UNK, printed as X. The structure string is shorter than the
		// sequence, so the positions past its end get 'C': "HHH" becomes "HHHCCC".
		Sequence s = new Sequence("AB*ZXC", "HHH");
		assertEquals("AXXXXC", s.toString());
		assertSame(Monomer.UNK, s.getEntity(1));
		assertEquals("HHHCCC", s.toStringSecondary());
	}

	@Test
	public void residueSequencesDefaultToCoil() {
		// A nucleotide residue with no structure letter is expected to give coil.
		NResidue n = new NResidue(5, Monomer.get("A"));
		assertEquals("C", new Sequence(new NResidue[] { n }).toStringSecondary());
		AAResidue aa = new AAResidue(7, 'G');
		PdbAtom ca = new PdbAtom(1, 0, 0, 0);
		aa.addAtom(ca);
		// Built from CA atoms, the sequence takes the letter G and the id 7 from the residue that
		// owns each atom.
		Sequence s = new Sequence(new PdbAtom[] { ca });
		assertEquals("G", s.toString());
		assertEquals(7, s.getid(0));
		assertEquals("C", s.toStringSecondary());
	}

	@Test
	public void profileOfAnUnknownResidueIsEmpty() {
		// The C residue's profile puts 100 on C; the X residue's profile is expected to have all
		// 20 entries zero.
		ResidueProfile[] p = ResidueProfile.createProfileResidues(new AAResidue[] { new AAResidue(1, 'C'), new AAResidue(2, 'X') });
		assertEquals(100, p[0].getAminoAcidFrequency('C'));
		assertArrayEquals(new byte[20], p[1].getAminoAcidFrequency());
	}
}
