/*
 * Writes chain A of the DSSP file as SEQ lines and reads them back as residues. Ids, names and
 * secondary structure must survive, and writing the read residues must give identical lines.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.data.types.AAResidue;
import jbcl.data.types.Sequence;

public class SEQTest {

    @TempDir
    Path dir;

    @Test
    void writtenLinesReadBackWithIdsNamesAndStructure() throws Exception {
        Sequence s = new DSSP("src/test/resources/seqc/1hpv.dssp").getProtein("1hpv").getChain('A').getSequence();
        Path f = dir.resolve("a.seq");
        // A newline is appended to the createSeqLines text before it is saved for the reader.
        Files.writeString(f, SEQ.createSeqLines(s) + "\n");
        AAResidue[] r = SEQ.createResiduesArray(f.toString());
        assertEquals(16, r.length);
        // r[3] is ARG 87 in a helix, the first residue of the helix that
        // SecondaryStructureElementTest lists as ARG87 - LEU90.
        assertEquals(87, r[3].residueId);
        assertEquals("ARG", r[3].residueName);
        assertEquals('H', r[3].ssLetter);
        assertEquals('T', r[7].ssLetter);
        assertEquals(SEQ.createSeqLines(s), SEQ.createSeqLines(new Sequence(r)));
    }
}
