/*
 * Checks superposition-based and superposition-free similarity scores on the 45 CA atoms of a PDB
 * chain against rigidly moved copies. Each copy is rotated by fixed Euler angles and shifted; one
 * copy also has a single atom displaced by 3 A first. An exact copy must score perfectly, and the
 * one outlier sets the bounds asserted for the perturbed copy.
 */
package jbcl.calc.structural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.data.basic.ThreeTuple;
import jbcl.data.formats.PDB;
import jbcl.data.types.Atom;
import jbcl.util.Capture;

public class StructureComparisonTest {

    static Atom[] ca() {
        return new PDB("src/test/resources/align/1hpv_a.pdb").getStructure().getCaAtomsArray();
    }

    /** A rotated and translated copy; atom k (if not negative) is moved by 3 A more. */
    static Atom[] copy(Atom[] x, int k) {
        Rototranslation rt = Rototranslation.fromEulerAngles(0.3, 1.1, -0.7);
        Atom[] y = new Atom[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = x[i].clone();
            if (i == k)
                y[i].x += 3;
            rt.transform(y[i]);
            y[i].add(5.0);
        }
        return y;
    }

    @Test
    void exactAndPerturbedCopies() {
        Atom[] x = ca(), y = copy(x, -1), z = copy(x, 10);
        // the superposition converges to about 1e-3
        assertEquals(0, Crmsd.createCrmsdMeasure().calculate(x, y), 1e-3);
        // dRMSD compares internal distances, so it needs no superposition and is exact to 1e-9.
        assertEquals(0, Drmsd.createDrmsdMeasure().calculate(x, y), 1e-9);
        assertEquals(1, GDT.createGdtTsMeasure().calculate(x, y), 1e-9);
        assertEquals(1, LCS.createLcsMeasure(0.1).calculate(x, y), 1e-9);
        assertEquals(1, new TMScore().tmScore(x, y), 1e-6);
        double crmsd = Crmsd.createCrmsdMeasure().calculate(x, z);
        // With only one atom off by 3 A, the unoptimised RMSD is sqrt(9 / 45) = 3 / sqrt(45),
        // about 0.447. An optimal superposition cannot exceed this.
        assertTrue(crmsd > 0.2 && crmsd < 3 / Math.sqrt(45), "" + crmsd);
        assertTrue(Drmsd.createDrmsdMeasure().calculate(x, z) > 0);
        // At a 1 A cutoff, 44 of the 45 atoms lie within range, while the moved atom does not.
        assertEquals(44 / 45.0, GDT.createGdtMeasure(1).calculate(x, z), 1e-9);
        double tm = new TMScore().tmScore(x, z);
        assertTrue(tm > 0.95 && tm < 1, "" + tm);
        // For 10 residues the formula 1.24 * cbrt(10 - 15) - 1.8 is negative (about -3.9), and 0.5
        // is returned instead.
        assertEquals(0.5, TMScore.computeCutoff(10));
        assertEquals(1.24 * Math.cbrt(85) - 1.8, TMScore.computeCutoff(100), 1e-12);
    }

    @Test
    void optimalGdtWhenEveryWindowScoresZero() {
        // windows of 5 atoms are below the shortest seed: every window scores 0, the first is kept
        ThreeTuple<Double, Integer, Integer> best = new GDT().optimalGdt(ca(), copy(ca(), -1), 1, 5);
        assertEquals(0.0, best.first);
        assertEquals(0, best.second);
        assertEquals(0, best.third);
    }

    @Test
    void gdtMain() throws Exception {
        assertEquals("0.5\n", Capture.run(() -> GDT.main(new String[0])).out);
    }

    @Test
    void gdtCurveConsidersTheFirstAtom() {
        Atom[] x = ca();
        Atom[] g = new Atom[8], s = new Atom[8];
        System.arraycopy(x, 0, g, 0, 8);
        // Only the first 8 atoms are compared, and atom 1 of the model is the displaced one.
        System.arraycopy(copy(x, 1), 0, s, 0, 8);
        // seed 2..7 plus the exact atom 0 superimposes exactly; atom 1 is the one moved
        assertEquals(0, new GDT().gdtCurve(g, s)[7], 1e-3);
    }

    @Test
    void lcsNormalisedByTheReference() {
        Atom[] x = ca();
        Atom[] part = new Atom[30];
        System.arraycopy(x, 0, part, 0, 30);
        // All 30 reference atoms match, so the score is 1 even though the model has 45 atoms.
        assertEquals(1, new LCS().lcs(part, copy(x, -1), 0.1), 1e-9);
    }
}
