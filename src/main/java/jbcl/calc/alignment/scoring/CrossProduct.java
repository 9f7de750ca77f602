package jbcl.calc.alignment.scoring;

import jbcl.data.types.ResidueProfile;

/**
 * Scores two profile rows as the bilinear form a·M·b over the first 20 residue types, so every
 * pair of types contributes, not only identical ones.
 */
public class CrossProduct implements ProfileScoring {
    private double[][] matrix; // The similarity matrix

    /**
     * The array is kept by reference, not copied, and must be at least 20x20.
     */
    public CrossProduct(double[][] aMatrix) {
        matrix = aMatrix;
    }

    @Override
    public double evaluate(double[] a, double[] b) {
        double score = 0.0;
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                score += a[i] * b[j] * matrix[i][j];
        return score;
    }

    @Override
    public double evaluate(byte[] a, byte[] b) {
        // Byte profiles hold values on a 0..100 scale, so each product is 100*100 too large.
        // Dividing by 10000 brings it back to the scale of the double version: 50 and 50 give
        // 2500*M/10000 = 0.25*M, the same as 0.5*0.5*M.
        double score = 0.0;
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                score += a[i] * b[j] * matrix[i][j];
        return score / 10000;
    }

    /**
     * Evaluate a score matrix with a cross-product profile-profile measure.<br>
     * The similarity matrix must be the full 20x20.
     * 
     * @param p1
     *            the first profile
     * @param p2
     *            the second profile
     * @param matrix
     *            the similarity matrix
     * @return the scoring matrix
     */
    public static double[][] compare(ResidueProfile[] p1, ResidueProfile[] p2, double[][] matrix) {
        CrossProduct scoring = new CrossProduct(matrix);
        double[][] comparison = new double[p1.length][p2.length];

        // Weighted frequencies are computed once per position rather than once per pair, so the
        // n*m loop below only evaluates.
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
