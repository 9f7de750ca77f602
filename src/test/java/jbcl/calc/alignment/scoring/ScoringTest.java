/*
 * Checks the alignment scoring helpers: identity fractions, BLOSUM62 pseudocounts and pair
 * frequencies, and the secondary-structure score matrix. It also checks profile-to-profile scores
 * from the PSSM files under DIR. Several cases run a main method through Capture and compare its
 * printed text.
 */
package jbcl.calc.alignment.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jbcl.data.formats.BlastProfile;
import jbcl.data.types.ResidueProfile;
import jbcl.data.dict.Monomer;
import jbcl.util.Capture;

public class ScoringTest {

    static final String DIR = "src/test/resources/align/";

    @Test
    void fastSimilarityMain() throws Exception {
        String out = Capture.run(() -> FastSimilarity.main(new String[] { "AASGFAWTYALS", "AASFAAWRLAKK" })).out;
        // main prints two fractions for the pair, both 0.5 for these sequences.
        assertEquals("0.5 0.5\n", out);
    }

    @Test
    void matchingGapsAreNotIdentities() {
        // Id 26 is the gap. Position 0 matches and position 1 does not, and the paired gaps count
        // neither as identities nor toward either length, so the result is 1/2.
        byte[] a = { 0, 1, 26, 26 }, b = { 0, 2, 26, 26 };
        // one identity over the weighted lengths 2 and 2
        assertEquals(0.5, FastSimilarity.computeIdentityFraction(a, b), 1e-9);
        // letters: a gap is monomer id 26
        assertEquals(0.5, FastSimilarity.computeIdentityFraction(new byte[] { 0, 1, (byte) Monomer.get('_').getId(), 26 }, b), 1e-9);
        // the same for the letters
        assertEquals(0.5, FastSimilarity.computeIdentityFraction("AC--", "AD--"), 1e-9);
    }

    @Test
    void profileScoringToolsMain() throws Exception {
        // Twenty percentages, one per amino acid type, that sum to 100 and fall on four types.
        String[] freq = "70 10 10 10 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0".split(" ");
        String out = Capture.run(() -> ProfileScoringTools.main(freq)).out;
        assertTrue(out.startsWith("Input frequencies :      70     10     10     10      0"), out);
        byte[] f = new byte[20];
        for (int i = 0; i < 20; i++)
            f[i] = Byte.valueOf(freq[i]);
        double sum = 0;
        for (double p : ProfileScoringTools.pseudocounts(f))
            sum += p;
        // each observed percent is spread over the types by the BLOSUM62 pair frequencies
        assertEquals(100, sum, 3);
        // Only four entries are non-zero.
        assertEquals(4, ProfileScoringTools.observedAminoAcids(f));
    }

    @Test
    void mutationFrequenciesSumToOne() {
        // Pair frequencies derived from BLOSUM62 form a symmetric table whose entries sum to 1.
        double[][] q = SubstitutionMatrix.getMutationFrequencies(SubstitutionMatrix.loadMatrix("BLOSUM62"));
        double sum = 0;
        for (double[] row : q)
            for (double v : row)
                sum += v;
        assertEquals(1, sum, 1e-9);
        assertEquals(q[3][7], q[7][3], 1e-12);
    }

    @Test
    void secondarySimilarityMainAndUnknownCodes() throws Exception {
        String out = Capture.run(() -> SecondarySimilarity.main(new String[] { "HE", "HEC" })).out;
        // main prints one row per letter of the first string and one column per letter of the
        // second: 1.00 for equal codes and -1.00 otherwise.
        assertEquals("  1.00 -1.00 -1.00\n -1.00  1.00 -1.00\n", out);
        double[][] m = SubstitutionMatrix.loadSecondaryMatrix("DSSP3");
        // an unknown code is scored as coil (1), not as helix (2)
        double[][] s = SecondarySimilarity.compare(new byte[] { 7 }, new byte[] { 1, 2 }, m);
        assertEquals(1, s[0][0]);
        assertEquals(-1, s[0][1]);
    }

    @Test
    void profilesCompared() {
        // Each PSSM row becomes one ResidueProfile; the dot-product table has one row per profile
        // of a, 4 here.
        ResidueProfile[] a = BlastProfile.createProfileResidues(DIR + "a.pssm");
        ResidueProfile[] b = BlastProfile.createProfileResidues(DIR + "b.pssm");
        double[][] dot = DotProduct.compare(a, b);
        assertEquals(4, dot.length);
        // P and Q match P and Q, I does not match L
        assertTrue(dot[0][0] > dot[0][1] && dot[1][1] > dot[1][0] && dot[1][1] > dot[2][2]);
        double[][] cross = CrossProduct.compare(a, b, SubstitutionMatrix.loadMatrix("BLOSUM62"));
        assertTrue(cross[0][0] > cross[0][1]);
        // Rows index a and columns index b, so pic[1][0] scores a[1] against b[0].
        double[][] pic = Picasso3.compare(a, b);
        // compare scales the frequencies as evaluate does
        assertEquals(new Picasso3().evaluate(a[1].getAminoAcidFrequency(), b[0].getAminoAcidFrequency()), pic[1][0], 1e-9);
        assertTrue(pic[0][0] > pic[0][1]);
    }
}
