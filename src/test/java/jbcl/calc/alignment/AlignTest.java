/*
 * Checks sequence and structure alignment. It covers Align's local and global dynamic programming
 * over substitution scores, and Alignment's text forms and .ali round trip. It also covers errors
 * on bad input, Conservation's entropy and divergence in bits, and AlignStructures on CA traces.
 * Several cases call a main method and read what it prints through Capture or a replaced
 * System.err.
 */
package jbcl.calc.alignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.calc.alignment.scoring.SubstitutionMatrix;
import jbcl.calc.structural.Crmsd;
import jbcl.calc.structural.TMScore;
import jbcl.data.dict.Monomer;
import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.util.Capture;

public class AlignTest {

    static final String DIR = "src/test/resources/align/";

    @Test
    void mainAlignsLocallyWithBlosum50() {
        // Align.main writes its alignment to System.err, so the stream is swapped for a buffer and
        // put back in finally for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            Align.main(new String[] { "HEAGAWGHEE", "PAWHEAE" });
        } finally {
            System.setErr(err);
        }
        // A5 W15 G/gap -12 H10 E6
        assertEquals("AWGHE\nAW_HE\n", buf.toString());
    }

    @Test
    void globalAlignmentWithBlosum62() {
        double[][] m = SubstitutionMatrix.loadMatrix("BLOSUM62");
        assertEquals(11, m[Monomer.TRP.getId()][Monomer.TRP.getId()]);
        assertEquals(-1, m[20][20]);
        // The score table for target WCHK against template WHK, with gap values -8 and -1; the
        // expected score shows that one single-residue gap costs 8.
        Align a = new Align(SequenceSimilarity.compare("WCHK", "WHK", m), -8, -1);
        // fillGlobal fills the table that backtraceGlobal and globalScore then read, so it runs
        // first.
        a.fillGlobal();
        Alignment al = a.backtraceGlobal();
        // W11 C/gap -8 H8 K5
        assertEquals(16, a.globalScore(), 1e-9);
        // The target and template strings take the raw sequence and insert '_' wherever the path
        // leaves that sequence without a residue.
        assertEquals("WCHK", al.getTargetString("WCHK"));
        assertEquals("W_HK", al.getTemplateString("WHK"));
    }

    @Test
    void alignmentMainAndAliRoundTrip(@TempDir File dir) throws Exception {
        assertTrue(Capture.run(() -> Alignment.main(new String[0])).out.contains("AA_XA\nAAY_A\n"));
        Alignment a = Alignment.fromFastaStrings("AB-D", 0, "A-CD", 0);
        // a 0-based start keeps the first residue at index 0
        assertEquals("AB_D", a.getTargetString("ABD"));
        String f = new File(dir, "x.ali").getPath();
        // Writes the alignment to an .ali file, and fromAliFile returns the number of columns it
        // read back, 4.
        a.toAliFile(f);
        Alignment b = new Alignment();
        assertEquals(4, b.fromAliFile(f));
        // One digit per column: 2 where both sequences have a residue, 3 for B over a gap and 1
        // for a gap over C.
        assertEquals("2312", b.getPathString());
        assertEquals("A_CD", b.getTemplateString("ACD"));
        // loading over six earlier pairs keeps none of their counts, maxima or partners
        Alignment c = Alignment.fromFastaStrings("ABCDEF", "ABCDEF");
        assertEquals(4, c.fromAliFile(f));
        assertEquals("A_CD", c.getTemplateString("ACD"));
        // Target residue 5 existed in the six-pair alignment, but after the reload it has no
        // partner.
        assertEquals(-1, c.getTargetPartner(5));
        // a column gapped in both strings takes no index from either
        assertEquals("22", Alignment.fromFastaStrings("A-C", "A-C").getPathString());
        // '_' is read as a gap here just like '-'.
        assertEquals("AC", Alignment.fromFastaStrings("A_C", 0, "A-C", 0).getTemplateString("AC"));
    }

    @Test
    void badAlignmentInputReachesTheCaller(@TempDir File dir) {
        String missing = new File(dir, "none.ali").getPath();
        // A file that cannot be read surfaces as UncheckedIOException, and Capture.run lets it
        // propagate to the caller.
        assertThrows(UncheckedIOException.class, () -> Capture.run(() -> new Alignment().fromAliFile(missing)));
        // Strings of different lengths are rejected with IllegalArgumentException, with or without
        // start indices.
        assertThrows(IllegalArgumentException.class, () -> Capture.run(() -> Alignment.fromFastaStrings("AB", "A")));
        assertThrows(IllegalArgumentException.class, () -> Capture.run(() -> Alignment.fromFastaStrings("AB", 0, "A", 0)));
    }

    @Test
    void conservationInBits() {
        String[] msa = { "WAC", "WRC", "WN-" };
        // Column 0 is all W, so its entropy is 0; column 1 holds A, R and N once each, giving log2
        // 3.
        assertEquals(0, Conservation.entropy(msa)[0], 1e-9);
        assertEquals(Math.log(3) / Math.log(2), Conservation.entropy(msa)[1], 1e-9);
        // the gap is left out, not counted at index -1
        assertEquals(0, Conservation.columnEntropy("CC-"), 1e-9);
        // Twenty distinct letters once each give the largest entropy, log2 20.
        assertEquals(Math.log(20) / Math.log(2), Conservation.columnEntropy("GASCVTIPMDNLKEQRHFYW"), 1e-9);
        // An all-W column scores log2 of one over 0.01330, which the test takes as W's background
        // frequency.
        assertEquals(Math.log(1 / 0.01330) / Math.log(2), Conservation.columnDivergence("WW"), 1e-9);
        // group [C] against the background of C, not of amino acid 8
        assertEquals(Math.log(1 / 0.01925) / Math.log(2), Conservation.columnDivergence9("CC"), 1e-9);
    }

    @Test
    void structuresAlignedToThemselvesAndToAnother() throws Exception {
        String a = DIR + "1hpv_a.pdb";
        String self = Capture.run(() -> AlignStructures.main(new String[] { a, a })).out;
        // A structure aligned to itself gives zero crmsd and full GDT and TM-score, with all 45
        // residues identical.
        assertTrue(self.startsWith("crmsd:  0.000 gdt(1): 1.000 gdt(2): 1.000 gdt(4): 1.000 tmscore: 1.000"), self);
        assertTrue(self.contains("identical:  45"), self);
        String two = Capture.run(() -> AlignStructures.main(new String[] { a, DIR + "1tii_d.pdb" })).out;
        // Every one of the 45 target residues is aligned, while the template has 50.
        assertTrue(two.contains("Aligned in target:  45 out of   45 Aligned in template:  45 out of   50"), two);
    }

    @Test
    void secondaryStructureStartAndRefinement() {
        // The CA atoms' owning residues get their ssLetter set directly: all of the target is
        // marked H, and template indices 20 to 29 are marked H as well.
        PdbAtom[] t = new PDB(DIR + "1hpv_a.pdb").getStructure().getCaAtomsArray();
        PdbAtom[] u = new PDB(DIR + "1tii_d.pdb").getStructure().getCaAtomsArray();
        for (PdbAtom a : t)
            ((AAResidue) a.getOwner()).ssLetter = 'H';
        for (int i = 20; i < 30; i++)
            ((AAResidue) u[i].getOwner()).ssLetter = 'H';
        AlignStructures s = new AlignStructures();
        // the ten helix letters of the template match, not residue letters H, E and C
        Alignment start = s.initialLocalAlignmentSecondary(t, u);
        // The start alignment pairs ten residues, one digit 2 per column, beginning at template
        // index 20, where the helix letters start.
        assertEquals("2".repeat(10), start.getPathString());
        assertEquals(20, start.getTemplateFrom());
        // The TM-score cutoff is computed from the template length and passed to the threading
        // start.
        Alignment gdt = s.initialGapplesThreadingGdt(t, u, TMScore.computeCutoff(u.length));
        double crmsd = s.alignLocal(t, u, gdt);
        // alignLocal returns the crmsd of the pairs it keeps, and getAlignedTarget and
        // getAlignedTemplate return those same atoms, since the recomputed optimum agrees.
        assertEquals(crmsd, Crmsd.optimalCrmsd(s.getAlignedTarget(), s.getAlignedTemplate()), 1e-6);
    }
}
