package jbcl.data.dict;

import java.io.Serializable;

/**
 * <b>MonomerAtom</b>
 * <p/>
 * A class representing atoms from the PDB CIF file.
 *
 */

public class MonomerAtom implements Serializable {
    public final short id;
    public final byte charge;
    public final String atomName;
    public final String elementName;
    public final char stereo;
    public final boolean isLeaving;
    public final boolean isAromatic;
    private static final long serialVersionUID = 10008L;

    /**
     * <b>MonomerAtom</b>
     *
     * @param id the ID of the atom within the residue
     * @param charge atom charge
     * @param name name of the atom
     * @param element name of the atom's element for this atom
     * @param stereo stereochemisty (R or S)
     * @param aromatic whether the atom is aromatic
     * @param gone whether the atom is leaving
     */
    public MonomerAtom(short id, byte charge, String name, String element,
                       char stereo, boolean aromatic, boolean gone) {
        this.id = id;
        this.charge = charge;
        this.atomName = name;
        this.elementName = element;
        this.stereo = stereo;
        this.isAromatic = aromatic;
        this.isLeaving = gone;
    }

    /**
     * <b>MonomerAtom</b>
     * <p/>
     * An alternative constructor for a Monomer Atom. The parameters are
     * in the same order as the column names from jbcl.data.dict.Monomer
     * Specifically:
     * <p/>
     * private static final String[] atomColumnNames = {
     * "_chem_comp_atom.atom_id", "_chem_comp_atom.type_symbol",
     * "_chem_comp_atom.charge", "_chem_comp_atom.pdbx_align",
     * "_chem_comp_atom.pdbx_aromatic_flag",
     * "_chem_comp_atom.pdbx_leaving_atom_flag",
     * "_chem_comp_atom.pdbx_stereo_config", "_chem_comp_atom.pdbx_ordinal"};
     *
     * @param data
     *            array of fields, all strings
     */
    public MonomerAtom(String... data) {
        String nm;
        // The pdbx_ordinal column supplies the id, which getAtomNumber returns. A non-numeric
        // value throws NumberFormatException.
        this.id = Short.parseShort(data[7]); // ordinal number is an id - most
        // likely the same as position in the list
        this.elementName = data[1]; // element code
        // A non-numeric charge such as "?" throws NumberFormatException.
        this.charge = Byte.parseByte(data[2]); // atom charge
        nm = data[0]; // prep for the align fix by pasting the whole ID
        // An align flag of '1' adds one leading space. An empty flag throws
        // StringIndexOutOfBoundsException.
        if (data[3].charAt(0) == '1') { // ugly - if align is 1, then we have to
            // shift right
            nm = " " + nm;
        } // as the atom name in a CIF is awry
        // Names are right-padded to four characters. For example "CA" with align 1 becomes " CA ",
        // and "OXT" becomes "OXT ". Names of four or more characters are left unchanged.
        switch (nm.length()) {
            case 1:
                nm = nm + "   ";
                break;
            case 2:
                nm = nm + "  ";
                break;
            case 3:
                nm = nm + " ";
                break;
        }
        this.atomName = nm;
        // Only an exact 'Y' counts; any other first character gives false.
        if (data[4].charAt(0) == 'Y') {
            this.isAromatic = true;
        } else {
            this.isAromatic = false;
        }
        if (data[5].charAt(0) == 'Y') {
            this.isLeaving = true;
        } else {
            this.isLeaving = false;
        }
        // Only the first character of the stereo value is kept.
        this.stereo = data[6].charAt(0); // stereochemistry
    }
}
