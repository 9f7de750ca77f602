/*
 * Scores two residue-type frequency rows by the cosine of the angle between them, using only the
 * first 20 entries. compare turns each profile position into a weighted row once, then fills an
 * n×m table with the cosine for every pair of positions.
 */
package jbcl.calc.alignment.scoring;

import jbcl.data.types.ResidueProfile;

public class DotProduct implements ProfileScoring {
    @Override
    public double evaluate(double[] a, double[] b) {
        double score = 0.0;
        double sa = 0.0, sb = 0.0;
        for (int i = 0; i < 20; i++) {
            score += (a[i] * b[i]);
            sa += (a[i] * a[i]);
            sb += (b[i] * b[i]);
        }
        // Dividing by both norms makes the score depend only on the rows' direction, so scaling
        // either row leaves it unchanged. For non-negative rows it lies in 0..1: (1,0,…) against
        // (1,1,0,…) gives 1/sqrt(2) ≈ 0.707. An all-zero row makes 0/0, which is NaN.
        return score / Math.sqrt(sa * sb);
    }

    @Override
    public double evaluate(byte[] a, byte[] b) {
        double score = 0.0;
        double sa = 0.0, sb = 0.0;
        for (int i = 0; i < 20; i++) {
            score += (a[i] * b[i]);
            sa += (a[i] * a[i]);
            sb += (b[i] * b[i]);
        }
        return score / Math.sqrt(sa * sb);
    }

    /**
     * Evaluate a score matrix with a dot-product profile-profile measure
     * 
     * @param p1
     *            the first profile
     * @param p2
     *            the second profile
     * @return the scoring matrix
     */
    public static double[][] compare(ResidueProfile[] p1, ResidueProfile[] p2) {
        DotProduct scoring = new DotProduct();
        double[][] comparison = new double[p1.length][p2.length];

        double[][] a = new double[p1.length][];
        for (int i = 0; i < p1.length; i++)
            a[i] = ProfileScoringTools.weightedFrequency(p1[i].getAminoAcidFrequency());

        double[][] b = new double[p2.length][];
        for (int i = 0; i < p2.length; i++)
            b[i] = ProfileScoringTools.weightedFrequency(p2[i].getAminoAcidFrequency());

        for (int i = 0; i < p1.length; i++)
            for (int j = 0; j < p2.length; j++)
                comparison[i][j] = scoring.evaluate(a[i], b[j]);
        return comparison;
    }
}
