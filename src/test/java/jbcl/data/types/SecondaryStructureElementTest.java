/*
 * Tests how runs of secondary-structure letters are split into helix and strand elements, how a
 * sheet is built from a single strand, and how main lists the elements of each chain of a DSSP
 * file.
 */
package jbcl.data.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import jbcl.util.Capture;

public class SecondaryStructureElementTest {

    /** Residues numbered from 1, all alanines, with the given structure letters */
    private static AAResidue[] residues(String ss) {
        // Residue i gets id i+1, so each id is the 1-based position of its letter in ss.
        AAResidue[] r = new AAResidue[ss.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = new AAResidue(i + 1, 'A', ss.charAt(i));
        return r;
    }

    @Test
    void elementBoundariesTypesAndTheLastRun() {
        // Trace: EE at 1-2 is a strand and C ends it; HHHH at 4-7 is an alpha helix; GGG at 8-10
        // is a 3-10 helix; T ends it; IIII at 12-15 is a pi helix; B at 16 gives a one-residue
        // strand shown as E; CC at 17-18 ends it; EEE at 19-21 closes at the end of the input and
        // is still kept.
        ArrayList<SecondaryStructureElement> l = SecondaryStructureElement.parseSecondaryStructure(
                residues("EECHHHHGGGTIIIIBCCEEE"));
        assertEquals("[E : _ ALA1 - ALA2, H : _ ALA4 - ALA7, G : _ ALA8 - ALA10, I : _ ALA12 - ALA15, "
                + "E : _ ALA16 - ALA16, E : _ ALA19 - ALA21]", l.toString());
        assertEquals(Helix.HelixTypes.RightAlpha, ((Helix) l.get(1)).type);
        assertEquals(Helix.HelixTypes.Right310, ((Helix) l.get(2)).type);
        assertEquals(Helix.HelixTypes.RightPi, ((Helix) l.get(3)).type);
        assertTrue(l.get(4) instanceof Strand && l.get(5) instanceof Strand);
        // A single run gives one element, while C, T and S give none.
        assertEquals(1, SecondaryStructureElement.parseSecondaryStructure(residues("HHHH")).size());
        assertEquals(0, SecondaryStructureElement.parseSecondaryStructure(residues("CCTS")).size());
    }

    @Test
    void aSheetOfOneUnpairedStrand() {
        AAResidue[] r = residues("EEE");
        // A sheet with one strand spans that strand's first and last residues, and a strand is not
        // connected to itself.
        Sheet sheet = new Sheet(Strand.StrandTypes.Other);
        Strand st = new Strand(java.util.Arrays.asList(r), Strand.StrandTypes.Other);
        sheet.addStrand(st);
        assertEquals(r[0], sheet.firstResidue);
        assertEquals(r[2], sheet.lastResidue);
        assertFalse(sheet.areStrandsConnected(st, st));
    }

    @Test
    void mainListsTheElementsOfEachChainOfADsspFile() throws Exception {
        Capture c = Capture.run(() -> SecondaryStructureElement.main(new String[] { "src/test/resources/seqc/1hpv.dssp" }));
        // Each line shows the element type, the chain and first residue, the last residue, the
        // chain again and the one-letter sequence; chain A's elements come before chain B's.
        assertEquals("E : A ILE84 - ILE85 A II\nH : A ARG87 - LEU90 A RNLL\nE : A THR96 - ASN98 A TLN\n"
                + "E : B GLN2 - THR4 B QIT\n", c.out);
    }
}
