/*
 * Checks geometry routines on points built from internal coordinates. A point placed by
 * ZMatrixToCartesian from a bond length, bend and torsion must give back that torsion, the
 * complementary planar angle and a chiral volume with the torsion's sign. A serine assembled from
 * four atoms with a known side-chain torsion then checks ChiAngle, and the test confirms that Phi
 * and Psi reject a residue lacking the atoms they need.
 */
package jbcl.calc.structural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import jbcl.calc.structural.transformations.ZMatrixToCartesian;
import jbcl.data.dict.AtomType;
import jbcl.data.dict.Monomer;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Vector3D;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * Angle conventions: atoms placed from internal coordinates give back the same angles.
 */
public class AnglesTest {

    /**
     * A, B and C make a right angle at the origin in the xy plane, and every placed point uses
     * them as its three reference atoms.
     */
    static final Vector3D A = new Vector3D(0, 1, 0), B = new Vector3D(0, 0, 0), C = new Vector3D(1.5, 0, 0);

    @Test
    void zMatrixRoundTrip() {
        for (double deg : new double[]{-179, -60, 0, 45, 120, 180}) {
            double theta = Math.toRadians(70);
            // d sits 1.2 from C, with bend theta = 70 degrees and the given torsion about B-C.
            Vector3D d = ZMatrixToCartesian.transform(A, B, C, 1.2, theta, Math.toRadians(deg));
            assertEquals(deg, Math.toDegrees(TorsionalAngle.calculateValue(A, B, C, d)), 1e-9);
            assertEquals(deg, Math.toDegrees(new TorsionalAngle(A, B, C, d).evaluate()), 1e-9);
            // theta is the deviation from a straight line, the planar angle its complement
            assertEquals(Math.PI - theta, PlanarAngle.calculateValue(B, C, d), 1e-9);
            // the chiral volume has the sign of the torsion
            if (deg % 180 != 0)
                assertEquals(Math.signum(deg), Math.signum(ChiralVolume.calculateValue(A, B, C, d)));
        }
        // Opposite directions from B give pi and identical directions give 0, the two ends of the
        // angle's range.
        assertEquals(Math.PI, PlanarAngle.calculateValue(A, B, new Vector3D(0, -1, 0)), 1e-12);
        assertEquals(0.0, PlanarAngle.calculateValue(A, B, A), 1e-12);
    }

    @Test
    void chiOfResidueOfKnownGeometry() {
        AAResidue ser = new AAResidue(1, Monomer.get("SER"));
        // OG is placed 1.4 from CB with torsion -65 degrees, so the Chi from N-CA-CB-OG must read
        // -65.
        Vector3D og = ZMatrixToCartesian.transform(A, B, C, 1.4, 1.2, Math.toRadians(-65));
        ser.addAtom(new PdbAtom(1, " N  ", AtomType.N, A.x, A.y, A.z));
        ser.addAtom(new PdbAtom(2, " CA ", AtomType.C, B.x, B.y, B.z));
        ser.addAtom(new PdbAtom(3, " CB ", AtomType.C, C.x, C.y, C.z));
        ser.addAtom(new PdbAtom(4, " OG ", AtomType.O, og.x, og.y, og.z));
        ChiAngle[] chi = ChiAngle.create(ser);
        assertEquals(1, chi.length);
        assertEquals(-65, Math.toDegrees(chi[0].evaluate()), 1e-9);

        // Glycine has no side-chain torsions, so the array is empty.
        assertEquals(0, ChiAngle.create(new AAResidue(2, Monomer.get("GLY"))).length);
        // a residue with no C: neither Phi nor Psi can be made
        assertThrows(AtomNotFoundException.class, () -> new PhiAngle(ser, ser));
        assertThrows(AtomNotFoundException.class, () -> new PsiAngle(ser, ser));
    }
}
