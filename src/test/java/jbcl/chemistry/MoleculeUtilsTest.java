/*
 * Tests ring detection and the enumeration of bond and torsion angles along a molecule's bond
 * graph. Rings are checked on benzene and on single side chains from a PDB cut. The angle tests
 * build a four-atom chain with right angles and a 60 degree torsion, from coordinates or from an
 * explicit bond list.
 */
package jbcl.chemistry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import jbcl.calc.structural.PlanarAngle;
import jbcl.calc.structural.TorsionalAngle;
import jbcl.data.dict.AtomType;
import jbcl.data.dict.BondType;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Atom;
import jbcl.data.types.Structure;

public class MoleculeUtilsTest {

    @Test
    void ringsOfBenzeneAndSideChains() {
        // The water is searched as well, but only the benzene ring is found.
        LinkedList<Atom[]> rings = MoleculeUtils.findRings(Molecule.createMolecule(MoleculeTest.benzeneAndWater()), 6);
        assertEquals(1, rings.size());
        int[] ids = new int[6];
        for (int i = 0; i < 6; i++) ids[i] = rings.getFirst()[i].getId();
        // The ring holds exactly the odd ids, which are the carbons from the benzene builder.
        assertArrayEquals(new int[] { 1, 3, 5, 7, 9, 11 }, ids);

        // rings of 5 and of 6 atoms in PHE5, TRP47, TYR55, PRO56 (chain D) and HIS42 (chain A)
        Structure s = ProteinMoleculeTest.entry();
        AAResidue[] r = s.getAAResiduesArray();
        AAResidue[] sideChains = { r[0], r[3], r[4], r[5], r[7] };
        // Each pair is {5-rings, 6-rings}: PHE and TYR have a 6-ring, TRP has both, and PRO and
        // HIS have a 5-ring.
        int[][] expected = { { 0, 1 }, { 1, 1 }, { 0, 1 }, { 1, 0 }, { 1, 0 } };
        for (int i = 0; i < sideChains.length; i++) {
            Molecule m = ProteinMolecule.create(sideChains[i]);
            assertArrayEquals(expected[i], new int[] { MoleculeUtils.findRings(m, 5).size(),
                    MoleculeUtils.findRings(m, 6).size() }, sideChains[i].toString());
        }
    }

    @Test
    void planarAndTorsionalAnglesFollowBonds() {
        // a-b-c-d with a-b-c and b-c-d at 90 degrees and the a-b-c-d torsion at -60 degrees;
        // the ids (2, 1, 3, 4) do not follow the bonds
        Atom a = new Atom(2, AtomType.C, 0, 0, 1.5);
        Atom b = new Atom(1, AtomType.C, 0, 0, 0);
        Atom c = new Atom(3, AtomType.C, 1.5, 0, 0);
        // d - c = (0, 1.5 sin 60, 1.5 cos 60), which is perpendicular to b - c and 60 degrees from
        // the z direction of a - b about the b-c axis.
        Atom d = new Atom(4, AtomType.C, 1.5, 1.5 * Math.sin(Math.PI / 3), 0.75);
        // Bonds are perceived from distances: the three 1.5 A links bond, while a-c at about 2.12
        // A does not.
        Molecule m = Molecule.createMolecule(new Atom[] { a, b, c, d });
        assertEquals(3, m.countBonds());

        PlanarAngle[] planar = MoleculeUtils.findPlanarAngles(m);
        // The two angles are a-b-c and b-c-d, and each is 90 degrees.
        assertEquals(2, planar.length);
        for (PlanarAngle p : planar) assertEquals(Math.PI / 2, p.evaluate(), 1e-9);

        TorsionalAngle[] torsional = MoleculeUtils.findTorsionalAngles(m);
        assertEquals(1, torsional.length);
        assertEquals(-Math.PI / 3, torsional[0].evaluate(), 1e-9);
    }

    @Test
    void torsionFoundWhateverTheBondOrder() {
        // the chain a-b-c-d with its middle bond b-c given last: b lists a first, c lists d first
        Atom[] at = { new Atom(1, AtomType.C, 0, 0, 1.5), new Atom(2, AtomType.C, 0, 0, 0),
                new Atom(3, AtomType.C, 1.5, 0, 0), new Atom(4, AtomType.C, 1.5, 1.5 * Math.sin(Math.PI / 3), 0.75) };
        BondType[] single = { BondType.SINGLE, BondType.SINGLE, BondType.SINGLE };
        // The bond list is given as index pairs, with the middle bond b-c listed last.
        Molecule m = Molecule.createMolecule(at, new int[][] { { 0, 1 }, { 2, 3 }, { 1, 2 } }, single);
        TorsionalAngle[] torsional = MoleculeUtils.findTorsionalAngles(m);
        assertEquals(1, torsional.length);
        // Only the magnitude is asserted here.
        assertEquals(Math.PI / 3, Math.abs(torsional[0].evaluate()), 1e-9);
    }
}
