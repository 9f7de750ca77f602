package jbcl.data.dict;

/**
 * <b>WilliamsonGrouping</b>
 * <p/>
 * The nine groups of amino acids of Williamson's measure:
 * [VLIM] [FWY] [ST] [NQ] [HKR] [DE] [AG] [P] [C], numbered from 0 to 8.
 * <p/>
 * S. Williamson, Using Sequence Display Mutual Information to Indicate
 * Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
 */
public class WilliamsonGrouping {

    /**
     * <b>whichGroup</b>
     * <p/>
     * Returns the group of a monomer, found by its one letter code (so a
     * modified amino acid falls into the group of its parent)
     *
     * @param monomer a monomer to be classified
     *
     * @return the group index (0..8), or -1 for a monomer out of all the
     *         groups (a base, a gap, UNK)
     */
    public static int whichGroup(Monomer monomer) {
        char code = monomer.getChar();
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].indexOf(code) >= 0) {
                return i;
            }
        }

        return -1;
    }

    // one letter codes of the amino acids in each group
    private static final String[] groups = {"VLIM", "FWY", "ST", "NQ", "HKR", "DE", "AG", "P", "C"};
}
