package jbcl.calc.structural;

import java.util.logging.Logger;

import jbcl.data.types.Atom;
import jbcl.util.JBCLLogger;

/**
 * Distance RMSD.
 *
 */
public class Drmsd {

    private final static Logger logger = JBCLLogger.getLogger();

    /**
     * Creates distance-matrix RMSD measure.
     *
     * @return such created measure.
     * @see Drmsd#drmsd(Atom[], Atom[])
     */
    public static ProteinDistance createDrmsdMeasure() {
        // Wraps drmsd(Atom[], Atom[]) so it can be passed wherever a ProteinDistance is expected.
        return new ProteinDistance() {
            public final double calculate(Atom[] x0, Atom[] x1) {
                return drmsd(x0, x1);
            }
        };
    }

    /**
     * Calculates RMSD on matrix of distances.
     *
     * @param x0 first set of atoms. Must be in the same order as the second one
     * @param x1 second set of atoms. Must be in the same order as the first one
     * @return RMSD value on matrix of distances
     */
    public static double drmsd(Atom[] x0, Atom[] x1) {
        // -1.0 marks mismatched sizes. A real result is never negative, so callers can tell the
        // two apart.
        if (x0.length != x1.length) {
            logger
                    .severe("The two sets of atoms cannot differ in size (now is " + x0.length + " vs. " + x1.length + ").\n\tReturning -1.0");
            return -1.0;
        }

        // The output arrays are sized to match, so calculateMatrix fills them in place.
        double[][] D0 = new double[x0.length][x0.length];
        double[][] D1 = new double[x1.length][x1.length];
        Distance.calculateMatrix(x0, D0);
        Distance.calculateMatrix(x1, D1);
        return drmsd(D0, D1);
    }

    /**
     * @see Drmsd#drmsd(Atom[], Atom[])
     */
    public static double drmsd(double[][] D0, double[][] D1) {
        // Checked only when assertions are enabled.
        assert D0.length == D1.length;

        int n = 0;
        double drmsd = 0.0;
        int l = D0[0].length;
        // Only the upper triangle D[j][i], j < i, is compared, so n ends as l(l-1)/2. With a
        // single atom n is 0 and the result is NaN.
        for (int i = 1; i < l; ++i)
            for (int j = 0; j < i; ++j) {
                ++n;
                double delta = D0[j][i] - D1[j][i];
                drmsd += delta * delta;
            }

        // Example: three pairs differing by 1, 0 and 2 give sqrt(5/3) ≈ 1.29.
        drmsd = drmsd / n;

        return Math.sqrt(drmsd);
    }

    /**
     * Creates Q-measure.
     *
     * @return such created measure.
     * @see Drmsd#q(Atom[], Atom[])
     */
    public static ProteinDistance createQMeasure() {
        return new ProteinDistance() {
            public final double calculate(Atom[] x0, Atom[] x1) {
                return q(x0, x1);
            }
        };
    }

    /**
     * Calculates Q-measure value on matrix of distances.
     *
     * @param x0 first set of atoms. Must be in the same order as the second one
     * @param x1 second set of atoms. Must be in the same order as the first one
     * @return Q-measure value on matrix of distances
     */
    public static double q(Atom[] x0, Atom[] x1) {
        if (x0.length != x1.length) {
            logger
                    .severe("The two sets of atoms cannot differ in size (now is " + x0.length + " vs. " + x1.length + ").\n\tReturning -1.0");
            return -1.0;
        }

        double[][] D0 = new double[x0.length][x0.length];
        double[][] D1 = new double[x1.length][x1.length];
        Distance.calculateMatrix(x0, D0);
        Distance.calculateMatrix(x1, D1);
        return q(D0, D1);
    }

    /**
     * @see jbcl.calc.structural.Drmsd#q(Atom[], Atom[])
     */
    public static double q(final double[][] D0, final double[][] D1) {
        assert D0.length == D1.length;

        int n = 0;
        double q = 0.0;
        int l = D0[0].length;
        for (int i = 1; i < l; ++i)
            for (int j = 0; j < i; ++j) {
                ++n;
                double delta = D0[j][i] - D1[j][i];
                // Each pair scores exp(-delta²/9): 1 for equal distances, about 0.37 at a
                // difference of 3. The mean lies between 0 and 1, with 1 meaning identical
                // matrices.
                q += Math.exp(-((delta * delta) / (3 * 3)));
            }

        q = q / n;

        return q;
    }
}
