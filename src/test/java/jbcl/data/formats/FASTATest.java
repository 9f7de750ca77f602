/*
 * Tests FASTA reading into Sequence objects and writing them back, plus the raw reader that
 * returns header and residue-string pairs with gaps kept.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.data.basic.TwoTuple;
import jbcl.data.types.Sequence;

public class FASTATest {

    @TempDir
    Path dir;

    @Test
    void recordsOverSeveralLinesWithTheirHeaders() throws Exception {
        // A record's sequence may span several lines, which are joined: the first record has 99
        // residues, and its description is the header text without '>'.
        Sequence[] s = FASTA.createSequences("src/test/resources/seqc/seqs.fasta");
        assertEquals(2, s.length);
        assertEquals("1HPV:A HIV-1 protease", s[0].description);
        assertEquals(99, s[0].length());
        assertEquals("QILIEICGHK", s[0].toString().substring(60, 70));
        // createFastaLines writes '>' and the header, then the sequence on the next line.
        assertEquals(">3AL1:A\nELLKKLLEELKG", FASTA.createFastaLines(s[1]));
    }

    @Test
    void rawRecordsKeepGaps() throws Exception {
        Path f = dir.resolve("aln.fasta");
        // The lines of one record are concatenated, so "PQIT-LW" and "QR" become "PQIT-LWQR" with
        // the '-' kept. Each pair holds the header in first and the residues in second.
        Files.writeString(f, ">target\nPQIT-LW\nQR\n>template\n--ITALWQR\n");
        TwoTuple<String, String>[] t = FASTA.fromFastaFile(f.toString());
        assertEquals("target", t[0].first);
        assertEquals("PQIT-LWQR", t[0].second);
        assertEquals("--ITALWQR", t[1].second);
    }
}
