package jbcl.calc.alignment.scoring;

import jbcl.data.dict.Monomer;
import jbcl.data.types.Residue;
import jbcl.util.JBCLLogger;

/**
 * Utility class for fast sequence comparison
 */
public class FastSimilarity {

    /**
     * Weight per monomer id, used to count the length of a sequence. Id 26 weighs 0, so those
     * positions drop out of the length. Any id of 28 or more is out of range.
     */
    private final static int[] residueWeights = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1 };
    /**
     * Sized 28x28 so every weighted id can index it. Only the caller's first 21x21 entries and
     * [26][26] are set; everything else stays 0.
     */
    private double[][] similarityMatrix = new double[28][28];

    static {
        JBCLLogger.getLogger();
    }

    /**
     * The caller's matrix must be at least 21x21.
     */
    public FastSimilarity(double similarityMatrix[][], double gapOpen) {
        for (int i = 0; i < 21; i++)
            for (int j = 0; j < 21; j++)
                this.similarityMatrix[i][j] = similarityMatrix[i][j];

        this.similarityMatrix[26][26] = gapOpen;
    }

    /**
     * Converts letters to the monomer ids that index the matrix and the weights.
     */
    public double compare(String a, String b) {
        byte[] c, d;
        c = new byte[a.length()];
        for (int i = 0; i < a.length(); i++)
            c[i] = (byte) Monomer.get(a.charAt(i)).getId();
        d = new byte[b.length()];
        for (int i = 0; i < b.length(); i++)
            d[i] = (byte) Monomer.get(b.charAt(i)).getId();
        return compare(c, d);
    }

    /**
     * Summed similarity divided by the mean weighted length. For 10 positions with one id 26 in a,
     * dSum1 = 9 and dSum2 = 10, so the score is 2*score/19. Empty input gives 0/0, which is NaN.
     */
    public double compare(byte[] a, byte[] b) {
        double dSum1, dSum2;
        dSum1 = dSum2 = 0;
        int len = a.length;
        int len1 = b.length;
        // Asserts run only with -ea. Without them, a longer b is cut to a's length and a shorter b
        // throws.
        assert len == len1;
        double score = 0.0;
        for (int i = 0; i < len; i++) {
            dSum1 += residueWeights[a[i]];
            dSum2 += residueWeights[b[i]];
            score += similarityMatrix[a[i]][b[i]];
        }
        return score * 2.0 / (dSum1 + dSum2);
    }

    /**
     * Sums the number of identical residues between two sequences of equal length, preserves position!
     * 
     * @param a
     *            Sequence 1
     * @param b
     *            Sequence 2
     * @return The number of identical positions
     */
    public static int sumIdentical(String a, String b) {
        // Compares raw characters, so gap symbols at the same place count as identical too.
        assert (a.length() == b.length());
        int numIdentical = 0;
        for (int i = 0; i < a.length(); i++)
            if (a.charAt(i) == b.charAt(i))
                numIdentical++;
        return numIdentical;
    }

    /**
     * Sums the number of identical residues between two encoded sequences of equal length, preserves position!
     * 
     * @param a
     *            Sequence 1 - encoded as 1 byte
     * @param b
     *            Sequence 2 - encoded as 1 byte
     * @return The number of identical positions
     * @see Monomer.java
     */
    public static double sumIdentical(byte[] a, byte[] b) {
        assert (a.length == b.length);
        int numIdentical = 0;
        for (int i = 0; i < b.length; i++)
            if (a[i] == b[i])
                numIdentical++;
        return numIdentical;
    }

    /**
     * Sums the number of identical residues between two sequences of equal length, preserves position!
     * 
     * @param a
     *            Sequence 1
     * @param b
     *            Sequence 2
     * @return The number of identical positions
     */
    public static int sumIdentical(Residue[] a, Residue[] b) {
        assert (a.length == b.length);
        int numIdentical = 0;
        for (int i = 0; i < b.length; i++)
            if (a[i].residueType == b[i].residueType)
                numIdentical++;
        return numIdentical;
    }

    /**
     * Compute the normalized identity between 2 sequences encoded as char strings
     * 
     * @param a
     *            The first sequence
     * @param b
     *            The second sequence
     * @return The normalised identity for the 2 sequences.
     */
    public static double computeIdentityFraction(String a, String b) {
        // Identical characters count in the numerator unless they are gaps. The symbols '-', '.'
        // and '_' drop out of each sequence's length. b must be at least as long as a.
        double denomTerm1 = 0, denomTerm2 = 0;
        double numTerm1 = 0;
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) == b.charAt(i) && "-._".indexOf(a.charAt(i)) < 0)
                numTerm1++;
            switch (a.charAt(i)) {
            case '-':
            case '.':
            case '_':
                break;
            default:
                denomTerm1++;
                break;
            }
            switch (b.charAt(i)) {
            case '-':
            case '.':
            case '_':
                break;
            default:
                denomTerm2++;
                break;
            }
        }
        return 2.0 * numTerm1 / (denomTerm1 + denomTerm2);
    }

    /**
     * Compute the identity fraction of 2 sequences.
     * 
     * @param a
     *            The first sequence
     * @param b
     *            The second sequence
     * @return A real number indicating the fraction of identical residues between the 2 sequences, while correcting for gap
     *         positions.
     */
    public static double computeIdentityFraction(byte[] a, byte[] b) {
        // Like the String version, except the lengths are weighted through residueWeights.
        int len = a.length;
        int len1 = b.length;
        assert len == len1;
        double numTerm1 = 0;
        double denomTerm1 = 0, denomTerm2 = 0;
        for (int i = 0; i < len; i++) {
            denomTerm1 += residueWeights[a[i]];
            denomTerm2 += residueWeights[b[i]];
            // Equal ids count as identical except gaps (id 26).
            if (a[i] == b[i] && a[i] != 26)
                numTerm1++;
        }
        return 2.0 * numTerm1 / (denomTerm1 + denomTerm2);
    }

    /**
     * Compute the identity fraction of 2 sequences
     * 
     * @param a
     *            The first sequence
     * @param b
     *            The second sequence
     * @return A real number indicating the fraction of identical residues between the 2 sequences, while correcting for gap
     *         positions.
     */
    public static double computeIdentityFraction(Residue[] a, Residue[] b) {
        // Flattens residues to monomer ids so the byte version does the work.
        byte[] a_flat = new byte[a.length];
        for (int j = 0; j < a.length; j++)
            a_flat[j] = (byte) a[j].residueType.getId();
        byte[] b_flat = new byte[b.length];
        for (int j = 0; j < b.length; j++)
            b_flat[j] = (byte) b[j].residueType.getId();
        return computeIdentityFraction(a_flat, b_flat);
    }

    /**
     * Demo: with no arguments it uses a built-in pair, otherwise it needs two. The loop repeats
     * the byte version 100000 times for timing before printing both results.
     */
    public static void main(String[] args) {
        String seq1 = null;
        String seq2 = null;
        if (args.length == 0) {
            seq1 = "AASGFA_TYALS";
            seq2 = "AASFAAWRLA__";
        } else {
            seq1 = args[0];
            seq2 = args[1];
        }
        double[][] matrix = SubstitutionMatrix.loadMatrix("IDENTITY");
        new FastSimilarity(matrix, 0.0);

        byte[] a, b;
        a = new byte[seq1.length()];
        for (int i = 0; i < seq1.length(); i++)
            a[i] = (byte) Monomer.get(seq1.charAt(i)).getId();
        b = new byte[seq2.length()];
        for (int i = 0; i < seq2.length(); i++)
            b[i] = (byte) Monomer.get(seq2.charAt(i)).getId();

        double ds1 = 0.0;
        for (int i = 0; i < 100000; i++)
            ds1 = FastSimilarity.computeIdentityFraction(a, b);
        System.out.println(ds1 + " " + FastSimilarity.computeIdentityFraction(seq1, seq2));
    }
}
