/*
 * Builds an n×m score table for two secondary-structure strings by mapping each letter to a small
 * code and reading the cell secScoreMatrix[code of a][code of b]. The atom and string entry points
 * convert their input and pass it down to the byte version. Each of them checks that the matrix
 * has 5 rows, and a wrong size logs an error and ends the process through System.exit(0).
 */
package jbcl.calc.alignment.scoring;

import java.util.logging.Logger;

import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Residue;
import jbcl.util.JBCLLogger;

public class SecondarySimilarity {
    /**
     * Evaluate the similarity between 2 arrays of atoms based on their secondary structure/geometry
     */
    public static double[][] compare(PdbAtom[] atoms1, PdbAtom[] atoms2, double[][] secScoreMatrix) {
        if (secScoreMatrix.length != 5) {
            logger.severe("Wrong dimension of scoring matrix");
            logger.severe("It must be 5x5 instead of " + secScoreMatrix.length + "x" + secScoreMatrix[0].length);
            System.exit(0);
        }

        // Atoms whose owner is not an AAResidue leave the zero char in the array, and
        // encodeSecondaryStructure maps that to coil.
        char[] ss1 = new char[atoms1.length];
        for (int i = 0; i < atoms1.length; i++) {
            Residue r = atoms1[i].getOwner();
            if (r instanceof AAResidue)
                ss1[i] = ((AAResidue) r).ssLetter;
        }

        char[] ss2 = new char[atoms2.length];
        for (int i = 0; i < atoms2.length; i++) {
            Residue r = atoms2[i].getOwner();
            if (r instanceof AAResidue)
                ss2[i] = ((AAResidue) r).ssLetter;
        }

        return compare(String.valueOf(ss1), String.valueOf(ss2), secScoreMatrix);
    }

    /**
     * Evaluate the similarity between 2 secondary structure strings using the secondary structure similarity matrix
     * 
     * @param A
     *            The first sequence
     * @param B
     *            The second sequence
     * @param secScoreMatrix
     *            The substitution matrix for the secondary structure
     */
    public static double[][] compare(String A, String B, double[][] secScoreMatrix) {
        if (secScoreMatrix.length != 5) {
            logger.severe("Wrong dimension of scoring matrix");
            logger.severe("It must be 5x5 instead of " + secScoreMatrix.length + "x" + secScoreMatrix[0].length);
            System.exit(0);
        }
        byte[] a, b;
        a = new byte[A.length()];
        for (int i = 0; i < A.length(); i++)
            a[i] = encodeSecondaryStructure(A.charAt(i));

        b = new byte[B.length()];
        for (int i = 0; i < B.length(); i++)
            b[i] = encodeSecondaryStructure(B.charAt(i));

        return compare(a, b, secScoreMatrix);
    }

    public static double[][] compare(byte[] a, byte[] b, double[][] secScoreMatrix) {
        // The byte version accepts codes 0 to 4 and relies on every row of secScoreMatrix being at
        // least 5 long, since only the number of rows is checked.
        if (secScoreMatrix.length != 5) {
            logger.severe("Wrong dimension of scoring matrix");
            logger.severe("It must be 5x5 instead of " + secScoreMatrix.length + "x" + secScoreMatrix[0].length);
            System.exit(0);
        }
        double[][] similarityMatrix = null;

        int n = a.length;
        int m = b.length;
        similarityMatrix = new double[n][m];

        // check that the secondary structure string contains only allowed characters
        // and convert other codes to coil
        for (int i = 0; i < n; i++)
            if (a[i] > 4) {
                logger.severe("Unknown SS type at position " + (i + 1) + " in a target sequence\n" + "Converted to coil");
                // Codes above 4 are rewritten to coil in the caller's own array, so the arrays
                // passed in are changed. Only values above 4 are checked.
                a[i] = 1;
            }
        for (int i = 0; i < m; i++)
            if (b[i] > 4) {
                logger.severe("Unknown SS type at position " + (i + 1) + " in a template sequence\n" + "Converted to coil");
                b[i] = 1;
            }

        // matching elements: convert to numerical values and compute similarity matrix
        double[] secScoreMatrixRow;
        double[] similarityMatrixRow;
        for (int i = 0; i < n; i++) {
            // Looking up the row of secScoreMatrix once per i leaves one array index per cell. For
            // example, a[i] = 2 (H) and b[j] = 4 (E) store secScoreMatrix[2][4].
            secScoreMatrixRow = secScoreMatrix[a[i]];
            similarityMatrixRow = similarityMatrix[i];
            for (int j = 0; j < m; j++)
                similarityMatrixRow[j] = secScoreMatrixRow[b[j]];
        }
        return similarityMatrix;
    }

    public static void main(String[] args) {
        String A = null, B = null;
        if (args.length == 0) {
            A = "HECHECHEC";
            B = "HHHEEECCC";
        } else {
            A = args[0];
            B = args[1];
        }
        double[][] secondaryMatrix;
        // The default strings have equal length, but compare works on any two lengths and returns
        // an A.length × B.length table.
        secondaryMatrix = SubstitutionMatrix.loadSecondaryMatrix("DSSP3");
        double[][] score = SecondarySimilarity.compare(A, B, secondaryMatrix);

        for (int i = 0; i < score.length; i++) {
            for (int j = 0; j < score[i].length; j++)
                System.out.printf("%6.2f", score[i][j]);
            System.out.println();
        }
    }

    private static byte encodeSecondaryStructure(char ss) {
        // Only C, c, H and E get their own codes (1, 2, 4). Every other character, lowercase h and
        // e included, becomes coil 1, so codes 0 and 3 never come from text.
        byte ssc = 1; // default to coil

        switch (ss) {
        case 'C':
        case 'c':
            ssc = 1;
            break;

        case 'H':
            ssc = 2;
            break;

        case 'E':
            ssc = 4;
            break;

        default:
            break;
        }

        return ssc;
    }

    private final static Logger logger = JBCLLogger.getLogger();
}
