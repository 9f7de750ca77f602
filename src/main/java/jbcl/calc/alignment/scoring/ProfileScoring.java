package jbcl.calc.alignment.scoring;

/**
 * One profile row comes in two scales: doubles as fractions 0..1 and bytes as 0..100. Each
 * implementation rescales the byte form itself. Only the first 20 entries are read.
 */
public interface ProfileScoring {
    /**
     * Evaluate the similarity between 2 arrays of residue type frequencies. <br>
     * One frequency array takes the place of an {@link ResidueProfile} object. <br>
     * Frequencies should be normalized between 0.0 and 1.0
     * 
     * @param a
     *            The first profile row
     * @param b
     *            The second profile row
     * @return The similarity score between these two profile rows
     */
    double evaluate(double[] a, double[] b);

    /**
     * Evaluate the similarity between 2 profiles<br>
     * Frequencies should be normalized between 0 and 100
     * 
     * @param a
     *            The first profile
     * @param b
     *            The second profile
     * @return The similarity 2 profiles
     */
    double evaluate(byte[] a, byte[] b);
}
