/*
 * Tests placing an amide hydrogen on a residue's N from its own CA and the C of the residue before
 * it. The H must lie 1 A from N in the peptide plane and be added to the residue only once. A
 * proline N gets none.
 */
package jbcl.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Vector3D;

public class ReduceTest {

    @Test
    void amideHydrogenInPeptidePlaneOnce() {
        AAResidue[] r = ProteinMoleculeTest.entry().getAAResiduesArray();
        // CYS10 -> ASN11
        int n = r[2].countAtoms();
        PdbAtom h = Reduce.reducePeptideN(r[1], r[2]);
        PdbAtom nn = r[2].findAtom(" N  ");
        assertEquals(1.0, h.distance(nn), 1e-9);
        Vector3D c = new Vector3D(r[1].findAtom(" C  ")), ca = new Vector3D(r[2].findAtom(" CA ")), nh = new Vector3D(h);
        c.sub(nn);
        ca.sub(nn);
        nh.sub(nn);
        // A zero triple product of N->C, N->CA and N->H puts the hydrogen in the plane of these
        // three atoms.
        assertEquals(0, Vector3D.vectorProduct(c, ca).dotProduct(nh), 1e-9);
        assertEquals(n + 1, r[2].countAtoms());

        // a second call gives the same hydrogen and adds none
        assertSame(h, Reduce.reducePeptideN(r[1], r[2]));
        assertEquals(n + 1, r[2].countAtoms());
        // TYR55 -> PRO56: no amide hydrogen
        assertNull(Reduce.reducePeptideN(r[4], r[5]));
    }
}
