/*
 * Turns 20-entry amino-acid count rows into smoothed target frequencies. It adds pseudocounts
 * predicted from BLOSUM62 mutation frequencies and background amino-acid frequencies, both loaded
 * once in the static block. weightedFrequency calls pseudocounts into a shared static buffer and
 * blends the result with the raw counts using the weight BETA.
 */
package jbcl.calc.alignment.scoring;

import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;

public class ProfileScoringTools {
    /**
     * Public and mutable: a new value changes every later weighting, including those made by the
     * profile scorers that call weightedFrequency.
     */
    public static double BETA = 20.0;

    private static double[][] blosumMatrix;
    private static double[][] mutationFrequencies;
    private static double[] backgroundFrequencies = new double[20];

    public static int observedAminoAcids(byte[] frequencies) {
        int sum = 0;
        for (int i = 0; i < 20; i++)
            if (frequencies[i] != 0)
                sum++;
        return sum;
    }

    public static double[] pseudocounts(byte[] frequencies) {
        double[] pseudocounts = new double[20];
        // Each observed type j spreads its count over all types i in proportion to the mutation
        // frequency of the pair divided by j's background frequency.
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                pseudocounts[i] += frequencies[j] * mutationFrequencies[i][j] / backgroundFrequencies[j];
        return pseudocounts;
    }

    public static void pseudocounts(byte[] frequencies, double[] pseudocounts) {
        for (int i = 0; i < 20; i++) {
            pseudocounts[i] = 0.0;
            for (int j = 0; j < 20; j++) {
                pseudocounts[i] += frequencies[j] * mutationFrequencies[i][j] / backgroundFrequencies[j];
            }
        }
    }

    public static double[] weightedFrequency(byte[] frequencies) {
        double[] weighted = new double[20];
        // Both overloads fill the single static pseudocountValues buffer, so its contents belong
        // only to the most recent call.
        pseudocounts(frequencies, pseudocountValues);
        for (int i = 0; i < 20; i++)
            weighted[i] = (frequencies[i] + BETA * pseudocountValues[i]) / (1.0 + BETA);
        return weighted;
    }

    public static void weightedFrequency(byte[] frequencies, double[] weighted) {
        pseudocounts(frequencies, pseudocountValues);
        for (int i = 0; i < 20; i++)
            weighted[i] = (frequencies[i] + BETA * pseudocountValues[i]) / (1.0 + BETA);
    }

    static {
        blosumMatrix = SubstitutionMatrix.loadMatrix("BLOSUM62");
        mutationFrequencies = SubstitutionMatrix.getMutationFrequencies(blosumMatrix);
        Dictionary dict = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        for (int i = 0; i < 20; i++)
            backgroundFrequencies[i] = dict.findDouble(Monomer.get(i).threeLetterCode);
    }

    public static void main(String args[]) {
        double[] pseudo;
        double[] wfreq;
        if (args.length == 20) {
            byte[] freq = new byte[20];
            for (int i = 0; i < 20; i++)
                freq[i] = Byte.valueOf(args[i]);
            pseudo = pseudocounts(freq);
            wfreq = weightedFrequency(freq);
            String line1 = "Input frequencies : ";
            String line2 = "Pseudocounts      : ";
            String line3 = "Target frequencies: ";
            for (int i = 0; i < 20; i++) {
                line1 += String.format(" %6d", freq[i]);
                line2 += String.format(" %6.4f", pseudo[i]);
                line3 += String.format(" %6.4f", wfreq[i]);
            }
            System.out.println(line1 + "\n" + line2 + "\n" + line3);
        }
    }

    private static double[] pseudocountValues = new double[20];
}
