/*
 * Runs the Seqc command line through Capture and checks its standard output, the files it writes
 * and its log for each input option: PDB, FASTA, SEQ, PSIPRED horiz, BLAST PSSM and DSSP. Seqc
 * keeps what it reads in a static list. The @BeforeEach step empties it, and tests that call seqc
 * more than once call reset() again between runs. Without that, sequences from the previous run
 * would be printed again. Expected strings are literal fragments of the resource files found under
 * R.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

/**
 * Seqc jobs, each run through Seqc.main on files cut from the 1HPV entry.
 */
public class SeqcTest {

    /**
     * Joined to file names by plain concatenation, so it must keep its trailing slash.
     */
    static final String R = "src/test/resources/seqc/";
    /**
     * The 98-letter chain A sequence that several formats give back; the FASTA record adds a final
     * "F" to it.
     */
    static final String HPV_A = "PQITLWQRPLVTIKIGGQLKEALLDTGADDTVLEEMSLPGRWKPKMIGGIGGFIKVRQYD"
            + "QILIEICGHKAIGTVLVGPTPVNIIGRNLLTQIGCTLN";

    /**
     * JUnit temporary folder, used only for the SEQ file written by -os=.
     */
    @TempDir
    Path dir;

    /** Seqc keeps the sequences read in a static list: each run starts as a fresh program would */
    @BeforeEach
    void reset() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test at setup; the cast relies on the field holding a List.
        Field f = Seqc.class.getDeclaredField("sequences");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    private static Capture seqc(String... args) throws Exception {
        // Capture.run executes the lambda and hands back its printed text as out and its messages
        // as log.
        return Capture.run(() -> Seqc.main(args));
    }

    @Test
    void pdbChainsToFasta() throws Exception {
        // FASTA records from a PDB file come with empty headers, one per chain, in the order the
        // chains are printed.
        assertEquals(">\nLNF\n>\nPQI\n", seqc("-ip=" + R + "1hpv.pdb", "-of").out);
    }

    @Test
    void fastaToSeqFileAndBack() throws Exception {
        String seq = dir.resolve("out.seq").toString();
        // "-os=" with a path writes the SEQ output to that file instead of standard output.
        seqc("-if=" + R + "seqs.fasta", "-os=" + seq);
        List<String> lines = Files.readAllLines(Path.of(seq));
        // One line per residue: 99 from the first FASTA record (HPV_A plus F) and 12 from
        // ELLKKLLEELKG.
        assertEquals(99 + 12, lines.size());
        // A SEQ line has the residue number right-aligned in four columns, the three-letter name,
        // and a secondary letter, C here.
        assertEquals("   1 PRO C", lines.get(0));
        // Without this the two FASTA sequences would still sit in the static list and be printed
        // before the SEQ one.
        reset();
        // a SEQ file holds one sequence: the two records come back joined
        assertEquals(">\n" + HPV_A + "FELLKKLLEELKG\n", seqc("-is=" + seq, "-of").out);
    }

    @Test
    void psiPredToFastaAndElements() throws Exception {
        String out = seqc("-ir=" + R + "1hpv_A.horiz", "-of", "-sse").out;
        // An element line gives its type, the chain (_ when none is known), and the first and last
        // residue, each written as name plus number.
        assertTrue(out.startsWith(">\n" + HPV_A + "\nE : _ GLN2 - THR4\n"), out);
        assertTrue(out.endsWith("H : _ ARG87 - LEU90\nE : _ THR96 - ASN98\n"), out);
    }

    @Test
    void blastProfileToSeq() throws Exception {
        // "-os" with no file name prints the SEQ lines to standard output.
        String[] lines = seqc("-ib=" + R + "1hpv_A84.pssm", "-os").out.split("\n");
        assertEquals(16, lines.length);
        assertEquals("   1 ILE C", lines[0]);
        assertEquals("  16 PHE C", lines[15]);
    }

    @Test
    void dsspToFastaSeqAndElements() throws Exception {
        String out = seqc("-id=" + R + "1hpv.dssp", "-of", "-os", "-sse").out;
        // Residue numbers come from the DSSP file itself, so the second chain starts at 1 again
        // after 99.
        assertTrue(out.startsWith(">\nIIGRNLLTQIGCTLNF\n>\nPQIT\n  84 ILE E\n"), out);
        assertTrue(out.contains("  91 THR T\n") && out.contains("  99 PHE C\n   1 PRO C\n   2 GLN E\n"), out);
        assertTrue(out.endsWith("\nE : _ ILE84 - ILE85\nH : _ ARG87 - LEU90\nE : _ THR96 - ASN98\nE : _ GLN2 - THR4\n"), out);
    }

    @Test
    void severalInputsInFixedOrder() throws Exception {
        String out = seqc("-id=" + R + "1hpv.dssp", "-if=" + R + "seqs.fasta", "-ip=" + R + "1hpv.pdb", "-of").out;
        // The output follows a fixed order of input kinds (PDB, then FASTA, then DSSP), not the
        // order of the arguments.
        assertEquals(">\nLNF\n>\nPQI\n>1HPV:A HIV-1 protease\n" + HPV_A + "F\n>3AL1:A\nELLKKLLEELKG\n"
                + ">\nIIGRNLLTQIGCTLNF\n>\nPQIT\n", out);
    }

    @Test
    void missingFileNameOrFileIsReportedAndOtherInputsRead() throws Exception {
        // "-if" with no "=file" only logs a message, and the PSIPRED input given next is still
        // read and printed.
        Capture c = seqc("-if", "-ir=" + R + "1hpv_A.horiz", "-of");
        assertTrue(c.log.contains("Please, specify a file name as a parameter for -if option"), c.log);
        assertEquals(">\n" + HPV_A + "\n", c.out);
        reset();
        c = seqc("-if=" + R + "none.fasta", "-ip=" + R + "1hpv.pdb", "-of");
        assertTrue(c.log.contains("Cannot read from a file: " + R + "none.fasta"), c.log);
        assertEquals(">\nLNF\n>\nPQI\n", c.out);
        reset();
        // With no arguments at all, only the log gets a message and nothing is printed.
        c = seqc();
        assertTrue(c.log.contains("Nothing to process"), c.log);
        assertEquals("", c.out);
    }
}
