package jbcl.calc.alignment;

import jbcl.data.dict.Monomer;

/**
 * Scores every pair of residues of two sequences with a substitution matrix, giving the table that
 * {@link Align} aligns.
 */
public class SequenceSimilarity
{
    /**
     * @param a the first sequence (one-letter codes); its residues index the rows
     * @param b the second sequence (one-letter codes); its residues index the columns
     * @param matrix substitution scores indexed by monomer ids
     * @return the score of every residue pair, a.length() x b.length()
     */
    public static double[][] compare(String a, String b, double[][] matrix)
    {
        int[] idsB = new int[b.length()];
        for (int j = 0; j < idsB.length; j++)
            idsB[j] = Monomer.get(b.charAt(j)).getId();
        double[][] scores = new double[a.length()][b.length()];
        for (int i = 0; i < a.length(); i++)
        {
            double[] row = matrix[Monomer.get(a.charAt(i)).getId()];
            for (int j = 0; j < idsB.length; j++)
                scores[i][j] = row[idsB[j]];
        }
        return scores;
    }
}
