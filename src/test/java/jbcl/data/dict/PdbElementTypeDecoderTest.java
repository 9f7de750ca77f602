/*
 * Checks how the element is read from a four-character PDB atom name. A one-letter element stands
 * in column two after a leading space, a two-letter element fills the first two columns, and
 * four-letter or digit-led names are taken as hydrogen.
 */
package jbcl.data.dict;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PdbElementTypeDecoderTest {

    @Test
    void elementStandsRightJustifiedInTheFirstTwoColumns() {
        assertEquals(AtomType.C, PdbElementTypeDecoder.getElement(" CA "));
        // These are the same letters as " CA ", but left-justified, so they give calcium instead
        // of carbon.
        assertEquals(AtomType.Ca, PdbElementTypeDecoder.getElement("CA  "));
        assertEquals(AtomType.Fe, PdbElementTypeDecoder.getElement("FE  "));
        assertEquals(AtomType.Hg, PdbElementTypeDecoder.getElement("HG  "));
        assertEquals(AtomType.O, PdbElementTypeDecoder.getElement("OXT "));
        assertEquals("S", PdbElementTypeDecoder.getElement(" SG ").toString());
    }

    @Test
    void fourCharacterAndDigitNamesAreHydrogens() {
        assertEquals(AtomType.H, PdbElementTypeDecoder.getElement("HG21"));
        assertEquals(AtomType.H, PdbElementTypeDecoder.getElement("1HG2"));
        // An unrecognised name gives null rather than an exception.
        assertNull(PdbElementTypeDecoder.getElement(" X  "));
    }
}
