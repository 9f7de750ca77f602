package jbcl.calc.structural;

import java.util.HashMap;

import jbcl.data.types.AAResidue;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * A side-chain torsional angle Chi of an amino acid residue, in radians.
 */
public class ChiAngle extends TorsionalAngle {

    private ChiAngle(AAResidue residue, String[] atomNames) throws AtomNotFoundException {
        super(residue.findAtom(atomNames[0]), residue.findAtom(atomNames[1]),
                residue.findAtom(atomNames[2]), residue.findAtom(atomNames[3]));
    }

    /**
     * Creates the side-chain angles Chi1, Chi2, ... of a residue.
     *
     * @param residue an amino acid residue
     * @return the Chi angles of the residue in their order; an empty array for GLY, ALA and any
     *         residue type that has no standard Chi angles
     * @throws AtomNotFoundException when the residue lacks an atom of its Chi angles
     */
    public static ChiAngle[] create(AAResidue residue) throws AtomNotFoundException {
        String[][] quadruples = chiAtoms.get(residue.residueType.toString());
        if (quadruples == null)
            return new ChiAngle[0];
        ChiAngle[] out = new ChiAngle[quadruples.length];
        for (int i = 0; i < quadruples.length; i++)
            out[i] = new ChiAngle(residue, quadruples[i]);
        return out;
    }

    private static final String[] CHI1_CG = {" N  ", " CA ", " CB ", " CG "};
    private static final String[] CHI2_CD = {" CA ", " CB ", " CG ", " CD "};
    private static final String[] CHI2_CD1 = {" CA ", " CB ", " CG ", " CD1"};

    /** The atom quadruples of the Chi angles of each amino acid type, by three-letter code */
    private static final HashMap<String, String[][]> chiAtoms = new HashMap<String, String[][]>();
    static {
        chiAtoms.put("ARG", new String[][]{CHI1_CG, CHI2_CD,
                {" CB ", " CG ", " CD ", " NE "}, {" CG ", " CD ", " NE ", " CZ "}});
        chiAtoms.put("ASN", new String[][]{CHI1_CG, {" CA ", " CB ", " CG ", " OD1"}});
        chiAtoms.put("ASP", new String[][]{CHI1_CG, {" CA ", " CB ", " CG ", " OD1"}});
        chiAtoms.put("CYS", new String[][]{{" N  ", " CA ", " CB ", " SG "}});
        chiAtoms.put("GLN", new String[][]{CHI1_CG, CHI2_CD, {" CB ", " CG ", " CD ", " OE1"}});
        chiAtoms.put("GLU", new String[][]{CHI1_CG, CHI2_CD, {" CB ", " CG ", " CD ", " OE1"}});
        chiAtoms.put("HIS", new String[][]{CHI1_CG, {" CA ", " CB ", " CG ", " ND1"}});
        chiAtoms.put("ILE", new String[][]{{" N  ", " CA ", " CB ", " CG1"},
                {" CA ", " CB ", " CG1", " CD1"}});
        chiAtoms.put("LEU", new String[][]{CHI1_CG, CHI2_CD1});
        chiAtoms.put("LYS", new String[][]{CHI1_CG, CHI2_CD,
                {" CB ", " CG ", " CD ", " CE "}, {" CG ", " CD ", " CE ", " NZ "}});
        chiAtoms.put("MET", new String[][]{CHI1_CG, {" CA ", " CB ", " CG ", " SD "},
                {" CB ", " CG ", " SD ", " CE "}});
        chiAtoms.put("PHE", new String[][]{CHI1_CG, CHI2_CD1});
        chiAtoms.put("PRO", new String[][]{CHI1_CG, CHI2_CD});
        chiAtoms.put("SER", new String[][]{{" N  ", " CA ", " CB ", " OG "}});
        chiAtoms.put("THR", new String[][]{{" N  ", " CA ", " CB ", " OG1"}});
        chiAtoms.put("TRP", new String[][]{CHI1_CG, CHI2_CD1});
        chiAtoms.put("TYR", new String[][]{CHI1_CG, CHI2_CD1});
        chiAtoms.put("VAL", new String[][]{{" N  ", " CA ", " CB ", " CG1"}});
    }
}
