/*
 * Tests the PIR alignment format: writing entries, reading them back, entry types and header
 * parsing, building an alignment from two entries, and keeping structure types through Sequence
 * objects. One test also covers CE.main, which prints a single summary line for a CE result file.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.calc.alignment.Alignment;
import jbcl.data.Keywords;
import jbcl.data.types.Sequence;
import jbcl.util.Capture;
import jbcl.util.Metadata;

public class PirCeTest {

    @Test
    void pirWrittenAndReadBack(@TempDir File dir) throws Exception {
        // PIR.main with no arguments is expected to print just "2" and a newline.
        assertEquals("2\n", Capture.run(() -> PIR.main(new String[0])).out);
        PIR pir = new PIR();
        // The first entry's header is built from Metadata keywords (method, PDB code, start and
        // end markers, chain); the second is given as a raw header string.
        Metadata<Keywords> m = new Metadata<Keywords>();
        m.put(Keywords.METHOD, "X-Ray");
        m.put(Keywords.PDB_CODE, "1HPV");
        m.put(Keywords.START_RES, "FIRST");
        m.put(Keywords.CHAIN_CODE, "A");
        m.put(Keywords.END_RES, "LAST");
        // '-' marks a gap in the entry's sequence, and the second sequence ends with the PIR '*'
        // terminator.
        pir.addEntry("1hpv", m, "PQIT-LW");
        pir.addEntry("seq", "sequence:seq:1:_:LAST:_::::", "PQ-TRLW*");
        String f = new File(dir, "a.pir").getPath();
        pir.write(f);
        PIR back = new PIR(f);
        assertEquals(2, back.countEntries());
        // Method "X-Ray" gives the STRUCTURE_X type, and METHOD parses back from the header.
        assertEquals(PIR.EntryTypes.STRUCTURE_X, back.getEntryType(0));
        assertEquals("X-Ray", back.parseHeader(0).get(Keywords.METHOD));
        // entries are numbered from 1 here, and each takes its start from its own header
        Alignment a = back.createAlignment(1, 2);
        // Gaps come out as '_'. The ungapped target "PQITLW" gets its gap back after the fourth
        // residue, and the template's leading 'x' is not part of the result.
        assertEquals("PQIT_LW", a.getTargetString("PQITLW"));
        assertEquals("PQ_TRLW", a.getTemplateString("xPQTRLW"));
    }

    @Test
    void structureTypesKeptThroughSequences() {
        // Reads from an in-memory reader, with header prefixes structureN, structureM and plain
        // structure.
        PIR pir = new PIR(new BufferedReader(new StringReader(">P1;n\nstructureN:1ABC:1:A:3:A::::\nAFV*\n"
                + ">P1;m\nstructureM:1ABD:1:A:3:A::::\nAFV*\n>P1;s\nstructure:1ABE:1:A:3:A::::\nAFV*\n")));
        PIR copy = new PIR();
        // Each entry becomes a Sequence and is added to a new PIR. The N and M types survive, and
        // the plain structure entry reports method "Other".
        for (Sequence s : pir.createSequences())
            copy.addEntry(s);
        assertEquals(PIR.EntryTypes.STRUCTURE_N, copy.getEntryType(0));
        assertEquals(PIR.EntryTypes.STRUCTURE_M, copy.getEntryType(1));
        assertEquals("Other", copy.parseHeader(2).get(Keywords.METHOD));
    }

    @Test
    void ceMain(@TempDir File dir) throws Exception {
        File f = new File(dir, "x.ce");
        try (PrintWriter w = new PrintWriter(f)) {
            // The file holds a title, blank lines, two chain lines and the summary line that main
            // reads.
            w.println("CE result\n\n\n\n");
            w.println("Chain 1: 1hpv.pdb:A (Size=99)");
            w.println("Chain 2: 1tii.pdb:D (Size=100)");
            w.println();
            w.println("Alignment length = 80 Rmsd = 2.75A Z-Score = 4.1 Gaps = 6(7.5%) CPU = 1s Sequence identities = 12.5%");
        }
        String out = Capture.run(() -> CE.main(new String[] { f.getPath() })).out;
        // Expected fields: the path, both structure file names, RMSD 2.75, Z-score 4.1, identity
        // 12.5, length 80 and gaps 6, space-separated.
        assertEquals(f.getPath() + " 1hpv.pdb 1tii.pdb 2.75 4.1 12.5 80 6\n", out);
    }
}
