package jbcl.calc.rotamers;

import java.util.ArrayList;
import java.util.HashMap;

import jbcl.data.dict.Monomer;

/**
 * Ideal side-chain rotamers of amino acids. Every Chi angle of an ideal rotamer sits at one of
 * the three staggered positions: p (+60 degrees), t (180) or m (-60); a rotamer is named by these
 * letters, Chi1 first, e.g. "mt" for a leucine with Chi1 = -60 and Chi2 = 180.
 */
public class IdealRotamers {

    /**
     * A named ideal rotamer.
     */
    public static class Rotamer {

        private final String name;
        private final double[] chi;

        private Rotamer(String name, double[] chi) {
            this.name = name;
            this.chi = chi;
        }

        /**
         * @return the name of this rotamer, one letter (p, t or m) for each Chi angle
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Finds the ideal rotamer of a given residue type that is the closest to given Chi angles. The
     * distance is the sum of squared angular differences. Chi2 of PHE, TYR and ASP and Chi3 of GLU
     * are symmetric: an angle and the angle rotated by 180 degrees describe the same side chain.
     *
     * @param residueType type of the residue
     * @param chi         the Chi angles of the residue, in radians
     * @return the closest ideal rotamer; for a type with no Chi angles, a rotamer with an empty
     *         name
     */
    public static Rotamer findClosestRotamer(Monomer residueType, double[] chi) {

        String code = residueType.toString();
        ArrayList<Rotamer> candidates = rotamers.get(code);
        if (candidates == null)
            return new Rotamer("", new double[0]);
        int symmetric = symmetricChi.containsKey(code) ? symmetricChi.get(code) : -1;

        Rotamer best = candidates.get(0);
        double bestDistance = Double.MAX_VALUE;
        for (Rotamer r : candidates) {
            double d = 0;
            for (int i = 0; i < Math.min(chi.length, r.chi.length); i++) {
                double delta = angularDistance(chi[i], r.chi[i]);
                if (i == symmetric)
                    delta = Math.min(delta, angularDistance(chi[i] + Math.PI, r.chi[i]));
                d += delta * delta;
            }
            if (d < bestDistance) {
                bestDistance = d;
                best = r;
            }
        }
        return best;
    }

    /**
     * @return the absolute difference between two angles, from [0, PI]
     */
    private static double angularDistance(double a, double b) {
        return Math.abs(Math.IEEEremainder(a - b, 2 * Math.PI));
    }

    private static final char[] POSITION_NAMES = {'p', 't', 'm'};
    private static final double[] POSITIONS = {Math.PI / 3, Math.PI, -Math.PI / 3};

    /** Ideal rotamers of each amino acid type, by three-letter code */
    private static final HashMap<String, ArrayList<Rotamer>> rotamers = new HashMap<String, ArrayList<Rotamer>>();
    /** Index (from 0) of the Chi angle symmetric by 180 degrees */
    private static final HashMap<String, Integer> symmetricChi = new HashMap<String, Integer>();

    static {
        String[] codes = {"ARG", "ASN", "ASP", "CYS", "GLN", "GLU", "HIS", "ILE", "LEU", "LYS",
                "MET", "PHE", "PRO", "SER", "THR", "TRP", "TYR", "VAL"};
        int[] nChi = {4, 2, 2, 1, 3, 3, 2, 2, 2, 4, 3, 2, 2, 1, 1, 2, 2, 1};
        for (int i = 0; i < codes.length; i++) {
            ArrayList<Rotamer> list = new ArrayList<Rotamer>();
            // every combination of the staggered positions, Chi1 varying slowest
            int n = (int) Math.pow(3, nChi[i]);
            for (int k = 0; k < n; k++) {
                char[] name = new char[nChi[i]];
                double[] chi = new double[nChi[i]];
                for (int j = nChi[i] - 1, rest = k; j >= 0; j--, rest /= 3) {
                    name[j] = POSITION_NAMES[rest % 3];
                    chi[j] = POSITIONS[rest % 3];
                }
                list.add(new Rotamer(new String(name), chi));
            }
            rotamers.put(codes[i], list);
        }
        symmetricChi.put("PHE", 1);
        symmetricChi.put("TYR", 1);
        symmetricChi.put("ASP", 1);
        symmetricChi.put("GLU", 2);
    }
}
