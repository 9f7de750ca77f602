/*
 * Builds molecules from bare coordinates and by hand, then checks bond perception, fragment
 * counting and hydrogen removal. A benzene ring plus a distant water gives two fragments. Removing
 * hydrogens returns a new molecule with renumbered ids and leaves the source unchanged.
 */
package jbcl.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import jbcl.data.dict.AtomType;
import jbcl.data.dict.BondType;
import jbcl.data.types.Atom;

public class MoleculeTest {

    /** Benzene (C 1.39 A, C-H 1.08 A from the centre outwards) in the z=0 plane, then a water far off */
    static Atom[] benzeneAndWater() {
        ArrayList<Atom> atoms = new ArrayList<Atom>();
        for (int k = 0; k < 6; k++) {
            double c = Math.cos(k * Math.PI / 3), s = Math.sin(k * Math.PI / 3);
            // Ids follow list order, so carbons get the odd ids 1, 3, ..., 11 and hydrogens the
            // even ids.
            atoms.add(new Atom(atoms.size() + 1, AtomType.C, 1.39 * c, 1.39 * s, 0));
            // 2.47 - 1.39 = 1.08 A, the C-H length along each radius.
            atoms.add(new Atom(atoms.size() + 1, AtomType.H, 2.47 * c, 2.47 * s, 0));
        }
        // The water sits 10 A out, far from benzene, so no bond joins the two.
        atoms.add(new Atom(13, AtomType.O, 10, 0, 0));
        atoms.add(new Atom(14, AtomType.H, 10.96, 0, 0));
        atoms.add(new Atom(15, AtomType.H, 9.76, 0.93, 0));
        return atoms.toArray(new Atom[0]);
    }

    @Test
    void moleculeFromCoordinatesFragmentsAndHeavyAtoms() {
        Molecule m = Molecule.createMolecule(benzeneAndWater());
        assertEquals(15, m.countAtoms());
        // 6 ring C-C bonds + 6 C-H bonds + 2 O-H bonds = 14.
        assertEquals(14, m.countBonds());
        assertEquals(2, m.countFragments());
        Molecule water = m.getFragmentCopy(1);
        assertEquals(3, water.countAtoms());
        assertEquals(2, water.countBonds());

        Molecule heavy = Molecule.removeHydrogens(m);
        // The heavy atoms are 6 carbons and the oxygen, and only the 6 ring bonds remain.
        assertEquals(7, heavy.countAtoms());
        assertEquals(6, heavy.countBonds());
        assertEquals(2, heavy.countFragments());
        // ids restart at 1 in list order; the source keeps its hydrogens and ids
        assertEquals(2, heavy.getAtoms().get(1).getId());
        assertEquals(15, m.countAtoms());
        assertEquals(3, m.getAtoms().get(2).getId());
    }

    @Test
    void moleculeBuiltByHandRecountsFragments() {
        Molecule m = new Molecule();
        Atom a = new Atom(1, AtomType.C, 0, 0, 0), b = new Atom(2, AtomType.O, 1.2, 0, 0);
        m.addAtom(a);
        m.addAtom(b);
        // Two unbonded atoms count as two fragments, and one bond merges them.
        assertEquals(2, m.countFragments());
        m.bindAtoms(a, b, BondType.DOUBLE);
        assertEquals(1, m.countFragments());
        // The bond is found with its atoms in the reverse order from bindAtoms.
        assertNotNull(m.getBond(b, a));
    }
}
