/*
 * Tests chair detection on six-membered saturated rings built on a flat hexagon, with per-atom z
 * lifts.
 */
package jbcl.chemistry.geometry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jbcl.data.dict.AtomType;
import jbcl.data.types.Atom;

public class SaturatedRing6Test {

    /** Cyclohexane ring atoms on a hexagon of radius 1.45 A, each lifted by z[k] */
    static Atom[] ring(double... z) {
        Atom[] atoms = new Atom[6];
        for (int k = 0; k < 6; k++)
            atoms[k] = new Atom(k + 1, AtomType.C, 1.45 * Math.cos(k * Math.PI / 3), 1.45 * Math.sin(k * Math.PI / 3), z[k]);
        return atoms;
    }

    @Test
    void chairAndBoat() {
        // Alternating lifts of +0.25 and -0.25 A give a chair.
        assertTrue(new SaturatedRing6(ring(0.25, -0.25, 0.25, -0.25, 0.25, -0.25)).hasChairConformation());
        // Lifting two opposite atoms (0 and 3) gives a boat, which is not a chair.
        assertFalse(new SaturatedRing6(ring(0.5, 0, 0, 0.5, 0, 0)).hasChairConformation());
    }
}
