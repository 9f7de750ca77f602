/*
 * Tests helix-axis fitting, CA-to-CA connectivity and distance geometry, both on a synthetic ideal
 * helix and on CA atoms read from a PDB helix. The helix-axis test places CAs by formula, checks
 * the fitted axis against the known z direction and rise, then runs the command-line entry on a
 * DSSP file. The distance-geometry tests either feed an exact CA distance matrix and compare the
 * rebuilt coordinates, or hand-set a few bounds and check how they are smoothed.
 */
package jbcl.calc.structural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jbcl.data.dict.AtomType;
import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Residue;
import jbcl.data.types.Structure;
import jbcl.data.types.Vector3D;
import jbcl.util.Capture;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * Helix axis, CA connectivity and distance geometry; real data is the IL2 helix 84-98.
 */
public class ChainGeometryTest {

    /**
     * Reloads the file on every call, so removing an atom in one test leaves the residues of other
     * tests intact.
     */
    static AAResidue[] helix() {
        return new PDB("src/test/resources/hbond/il2_helix.pdb").getStructure().getAAResiduesArray();
    }

    @Test
    void axisOfIdealAlphaHelix() throws Exception {
        // 3.6 residues per turn, radius 2.3 A, rise 1.5 A, along z
        AAResidue[] r = new AAResidue[10];
        for (int k = 0; k < r.length; k++) {
            // Each residue turns by 100 degrees, which gives 360 / 100 = 3.6 residues per turn.
            double t = Math.toRadians(100 * k);
            r[k] = new AAResidue(k + 1, 'A');
            r[k].addAtom(new PdbAtom(k, " CA ", AtomType.C, 2.3 * Math.cos(t), 2.3 * Math.sin(t), 1.5 * k));
        }
        HelixAxisKahn kahn = HelixAxisKahn.findAxis(r);
        // Ten CAs give seven per-position axis values, three fewer than the residues. This is the
        // same offset as the DSSP run below, where 13 residues give 10 points.
        assertEquals(7, kahn.evaluateSeparately().length);
        Vector3D axis = kahn.evaluate();
        axis.normalize();
        // The absolute value is used because only the line of the axis is checked, not which way
        // along z it points.
        assertEquals(1.0, Math.abs(axis.getZ()), 1e-9);
        Vector3D step = new Vector3D(r[5].getCa());
        step.sub(r[4].getCa());
        // Projecting one CA-to-CA step onto the unit axis recovers the 1.5 A rise per residue.
        assertEquals(1.5, Math.abs(step.dotProduct(axis)), 1e-9);
        // Three residues are too few to fit an axis, so findAxis throws instead of returning.
        assertThrows(NoDataAcquiredException.class, () -> HelixAxisKahn.findAxis(new AAResidue[] {r[0], r[1], r[2]}));

        // mkdssp's H 85-97: 13 residues give 10 axis points and their sum
        Capture c = Capture.run(() -> HelixAxisKahn.main(new String[] {"src/test/resources/hbond/il2_helix.dssp"}));
        String[] lines = c.out.split("\n");
        // One header line, ten axis points and one sum line: 1 + 10 + 1 = 12.
        assertEquals(12, lines.length);
        assertEquals("H : A LEU85 - LYS97", lines[0].trim());
        assertTrue(lines[1].startsWith("LISN "), lines[1]);
    }

    @Test
    void caConnectivity() {
        AAResidue[] r = helix();
        // Neighbours i and i+1 fall within the class's CA distance range, while i and i+2 fall
        // outside it.
        assertTrue(IsCaConnected.evaluate(r[0], r[1], IsCaConnected.MIN_CA_DISTANCE, IsCaConnected.MAX_CA_DISTANCE));
        assertFalse(IsCaConnected.evaluate(r[0], r[2], IsCaConnected.MIN_CA_DISTANCE, IsCaConnected.MAX_CA_DISTANCE));

        IsCaConnected connected = new IsCaConnected();
        connected.setFirstBody(r);
        assertTrue(connected.evaluate());
        // Skipping from r[1] to r[7] breaks the chain, even though the whole helix passes.
        connected.setFirstBody(new Residue[] {r[0], r[1], r[7]});
        assertFalse(connected.evaluate());

        // a residue without CA is not connected
        r[1].removeAtom(r[1].getCa());
        // Even with the wide 0..100 range the result is false, so a missing CA fails before any
        // distance is tested.
        assertFalse(IsCaConnected.evaluate(r[0], r[1], 0, 100));
        connected.setFirstBody(r);
        assertFalse(connected.evaluate());
    }

    @Test
    void distanceGeometryRebuildsRealChain() {
        AAResidue[] r = helix();
        int n = r.length;
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                d[i][j] = r[i].getCa().distance(r[j].getCa());
        DistanceGeometry dg = new DistanceGeometry(n);
        dg.uploadDistanceMatrix(d);
        PdbAtom[] atoms = dg.getAtoms();
        for (int i = 0; i < n; i++)
            for (int j = 0; j < i; j++)
                assertEquals(d[i][j], atoms[i].distance(atoms[j]), 1e-6);

        // The 15 sequence letters match the 15 residues of the helix, one CA per letter.
        Structure s = dg.getCaProtein("DLISNINVIVLELKG", "il2");
        AAResidue[] ca = s.getAAResiduesArray();
        assertEquals(n, ca.length);
        assertEquals(d[0][n - 1], ca[0].getCa().distance(ca[n - 1].getCa()), 1e-6);
        // A 4-letter sequence does not match n = 15, and the result is null.
        assertNull(dg.getCaProtein("DLIS", "il2"));
    }

    @Test
    void triangleInequalitySmoothsBounds() {
        DistanceGeometry dg = new DistanceGeometry(3, 1.0, 100.0);
        double[][] max = dg.getMaxBounds(), min = dg.getMinBounds();
        max[0][1] = max[1][0] = 3.0;
        max[1][2] = max[2][1] = 4.0;
        min[0][2] = min[2][0] = 5.0;
        // The first smoothing pass returns false, and a second pass on the smoothed bounds returns
        // true.
        assertFalse(dg.applyTriangleInequality());
        // Upper bound 0-2 is cut to max(0,1) + max(1,2) = 3 + 4 = 7.
        assertEquals(7.0, dg.getBounds(0, 2).second, 1e-12);
        // Lower bound 1-2 is raised to min(0,2) - max(0,1) = 5 - 3 = 2.
        assertEquals(2.0, dg.getBounds(1, 2).first, 1e-12);
        // Lower bound 0-1 would become 5 - 4 = 1, which equals the starting minimum, so it stays
        // 1.0.
        assertEquals(1.0, dg.getBounds(0, 1).first, 1e-12);
        assertTrue(dg.applyTriangleInequality());
    }
}
