package jbcl.data.dict;

import java.io.Serializable;
import java.util.HashMap;

import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * <b>MonomerBond</b>
 * <p/>
 * A class representing bonds from the PDB CIF file.
 *
 */
public class MonomerBond implements Serializable {
    public final MonomerAtom firstAtom;
    public final MonomerAtom secondAtom;
    public final byte order; // bond order further affected by flags below
    public final char stereo; // stereo-specific
    public final boolean isAromatic; // delocalized bond, between aromatic atoms
    private static final long serialVersionUID = 10009L;

    /**
     * <b>MonomerBond</b>
     *
     * @param atom1 first atom bonded
     * @param atom2 second atom bonded
     * @param order
     *            order of the bond (such as single, double, triple)
     * @param stereo   stereochemistry of the bond
     * @param aromatic true if the bond is aromatic
     *
     */
    public MonomerBond(MonomerAtom atom1, MonomerAtom atom2, byte order,
                       char stereo, boolean aromatic) {
        this.firstAtom = atom1;
        this.secondAtom = atom2;
        this.order = order;
        this.stereo = stereo;
        this.isAromatic = aromatic;
    }

    /**
     * <b>MonomerBond</b>
     * <p/>
     * An alternative constructor for a MonomerBond. The parameters are
     * in the same order as in
     * jbcl.data.dict.Monomer.bondColumnNames:
     * 0) "_chem_comp_bond.atom_id_1"
     * 1) "_chem_comp_bond.atom_id_2"
     * 2) "_chem_comp_bond.value_order"
     * 3) "_chem_comp_bond.pdbx_aromatic_flag"
     * 4) "_chem_comp_bond.pdbx_stereo_config"
     *
     * @param atoms HashMap with atoms that have been defined already
     * @param data  array of fields, same as above
     */
    public MonomerBond(HashMap<String, MonomerAtom> atoms, String... data) {
        // Keys must match the trimmed atom names used to build the map. An unknown id yields a
        // null atom.
        this.firstAtom = atoms.get(data[0]);
        this.secondAtom = atoms.get(data[1]);
        this.stereo = data[4].charAt(0);
        // Only an exact 'Y' marks the bond aromatic.
        if (data[3].charAt(0) == 'Y') {
            this.isAromatic = true;
        } else {
            this.isAromatic = false;
        }
        // Only SING, DOUB and TRIP are accepted, and they are case-sensitive.
        if (data[2].equals("SING")) {
            this.order = 1;
        } else if (data[2].equals("DOUB")) {
            this.order = 2;
        } else if (data[2].equals("TRIP")) {
            this.order = 3;
        } else {
            // This is thrown without a throws clause, so NoDataAcquiredException is unchecked. It
            // propagates out of the Monomer file constructor.
            throw new NoDataAcquiredException("Unknown bond type: " + data[2]);
        }
    }
}
