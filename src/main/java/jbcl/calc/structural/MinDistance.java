package jbcl.calc.structural;

import jbcl.data.types.PdbAtom;

/**
 * The shortest distance between any atom of one group (e.g. a residue) and any atom of another.
 */
public class MinDistance extends TwoBodyProperty<PdbAtom[], Double> {

    /**
     * @param first  atoms of the first group
     * @param second atoms of the second group
     */
    public MinDistance(PdbAtom[] first, PdbAtom[] second) {
        super(first, second);
    }

    /**
     * Returns the current shortest atom-atom distance between the two groups.
     */
    public Double evaluate() {
        double min = Double.MAX_VALUE;
        for (PdbAtom a1 : firstBody)
            for (PdbAtom a2 : secondBody)
                min = Math.min(min, a1.distanceSquare(a2));
        return Math.sqrt(min);
    }

    /**
     * Creates full matrix of minimum distances between given groups of atoms.
     *
     * @param x groups of atoms, e.g. the atoms of each residue
     * @return symmetric matrix of minimum distances between the groups
     */
    public static MinDistance[][] createMatrix(PdbAtom[][] x) {

        MinDistance[][] out = new MinDistance[x.length][x.length];
        for (int i = 0; i < x.length; ++i) {
            for (int j = 0; j < i; ++j) {
                out[i][j] = new MinDistance(x[i], x[j]);
                out[j][i] = out[i][j];
            }
            out[i][i] = new MinDistance(x[i], x[i]);
        }
        return out;
    }
}
