/*
 * Reads a DSSP file into a Structure and checks its chains, residue names, residue numbers,
 * secondary-structure letters and alpha-carbon coordinates. The chain-break line between the
 * chains must not become a residue: chain A is expected to have 16 residues and chain B 4.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Structure;

public class DSSPTest {

    @Test
    void chainsResiduesAndAlphaCarbonsWithBreakLineSkipped() {
        Structure s = new DSSP("src/test/resources/seqc/1hpv.dssp").getProtein("1hpv");
        assertEquals(2, s.countChains());
        AAResidue[] a = (AAResidue[]) s.getChain('A').getResiduesArray();
        AAResidue[] b = (AAResidue[]) s.getChain('B').getResiduesArray();
        assertEquals(16, a.length);
        assertEquals(4, b.length);
        assertEquals("ILE", a[0].residueName);
        assertEquals(84, a[0].residueId);
        assertEquals('E', a[0].ssLetter);
        // A residue with no structure letter in the file is expected to become coil, 'C'.
        assertEquals('C', a[2].ssLetter); // blank structure letter
        assertEquals('C', b[0].ssLetter);
        assertEquals(1, b[0].residueId);
        PdbAtom ca = b[3].getCa();
        // Coordinates are compared with a 1e-9 tolerance because they are doubles.
        assertEquals(22.8, ca.getX(), 1e-9);
        assertEquals(28.5, ca.getY(), 1e-9);
        assertEquals(2.6, ca.getZ(), 1e-9);
    }
}
