package jbcl.calc.alignment.scoring;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;
import jbcl.util.JBCLLogger;

/**
 * Loads substitution matrices shipped as resources in /jbcl/calc/alignment/.
 * <p>
 * A matrix file holds '#' comment lines, one line of column labels and one row per label: the row
 * label followed by its scores. Amino acid matrices ("BLOSUM50", "BLOSUM62", "IDENTITY") are
 * returned as 21x21 arrays indexed by {@link Monomer} id (X being 20); labels of no such id (B, Z,
 * *) are skipped. The secondary structure matrix ("DSSP3") is returned as a 5x5 array indexed by the
 * codes C=1, H=2, E=4 that {@link SecondarySimilarity} uses.
 */
public class SubstitutionMatrix {

    private static final Logger logger = JBCLLogger.getLogger();

    /**
     * Loads an amino acid substitution matrix
     * 
     * @param name
     *            "BLOSUM50", "BLOSUM62" or "IDENTITY"
     * @return 21x21 scores indexed by monomer ids
     */
    public static double[][] loadMatrix(String name) {
        String[][] table = readTable(name);
        int[] ids = new int[table[0].length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = table[0][i].length() == 1 ? Monomer.getId(table[0][i].charAt(0)) : -1;
        return fill(table, ids, 21);
    }

    /**
     * Loads a secondary structure substitution matrix
     * 
     * @param name
     *            "DSSP3"
     * @return 5x5 scores indexed by secondary structure codes: C=1, H=2, E=4
     */
    public static double[][] loadSecondaryMatrix(String name) {
        String[][] table = readTable(name);
        int[] ids = new int[table[0].length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = "-CH-E".indexOf(table[0][i]);
        return fill(table, ids, 5);
    }

    /**
     * Target frequencies of the residue pairs behind a log-odds matrix: q(i,j) = p(i) p(j) exp(lambda
     * s(i,j)), where p are the background frequencies of the AAFrequency dictionary and lambda is the
     * positive root of sum q(i,j) = 1.
     * 
     * @param matrix
     *            log-odds scores indexed by monomer ids
     * @return 20x20 pair frequencies summing to 1
     */
    public static double[][] getMutationFrequencies(double[][] matrix) {
        Dictionary dict = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        double[] p = new double[20];
        double sum = 0;
        for (int i = 0; i < 20; i++)
            sum += p[i] = dict.findDouble(Monomer.get(i).threeLetterCode);
        for (int i = 0; i < 20; i++)
            p[i] /= sum;

        // the sum is 1 at lambda=0, falls below 1 and grows without bound: bisect for its second root
        double low = 0, high = 0.5;
        while (pairSum(matrix, p, high) < 1)
            high *= 2;
        for (int k = 0; k < 100; k++) {
            double mid = (low + high) / 2;
            if (pairSum(matrix, p, mid) < 1)
                low = mid;
            else
                high = mid;
        }
        double[][] q = new double[20][20];
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                q[i][j] = p[i] * p[j] * Math.exp(high * matrix[i][j]);
        return q;
    }

    private static double pairSum(double[][] matrix, double[] p, double lambda) {
        double s = 0;
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                s += p[i] * p[j] * Math.exp(lambda * matrix[i][j]);
        return s;
    }

    /**
     * Puts the scores at the indexes of their labels (rows come in the order of the columns); labels
     * of an index out of range are skipped.
     */
    private static double[][] fill(String[][] table, int[] ids, int size) {
        double[][] matrix = new double[size][size];
        for (int r = 1; r < table.length; r++) {
            int row = ids[r - 1];
            if (row < 0 || row >= size)
                continue;
            for (int c = 0; c < ids.length; c++)
                if (ids[c] >= 0 && ids[c] < size)
                    matrix[row][ids[c]] = Double.parseDouble(table[r][c + 1]);
        }
        return matrix;
    }

    /**
     * Reads a matrix file: the first row of the result holds the column labels, each next row a row
     * label and its scores. An unknown name is logged and gives null.
     */
    private static String[][] readTable(String name) {
        InputStream in = SubstitutionMatrix.class.getResourceAsStream("/jbcl/calc/alignment/" + name);
        if (in == null) {
            logger.severe("Unknown substitution matrix: " + name);
            return null;
        }
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null)
                if (!line.startsWith("#") && line.trim().length() > 0)
                    rows.add(line.trim().split("\\s+"));
        } catch (IOException e) {
            logger.severe("Can't read substitution matrix " + name);
            return null;
        }
        return rows.toArray(new String[rows.size()][]);
    }
}
