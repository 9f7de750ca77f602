/*
 * Scores pairs of residue profiles by a symmetric cross-entropy: each side's frequencies weight
 * the log-odds of the other side's frequencies against amino-acid background frequencies. The
 * background values come from the AAFrequency dictionary and sit in a static array that all
 * instances share. compare precomputes weighted rows through ProfileScoringTools and then repeats
 * the formula of the byte-based evaluate for every pair.
 */
package jbcl.calc.alignment.scoring;

import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;
import jbcl.data.types.ResidueProfile;

public class Picasso3 implements ProfileScoring {
    private static double[] backgroundFrequencies = new double[20];

    public Picasso3() {
        backgroundFrequencies = new double[20];
        Dictionary dict = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        for (int i = 0; i < 20; i++)
            backgroundFrequencies[i] = dict.findDouble(Monomer.get(i).threeLetterCode);
    }

    @Override
    public double evaluate(double[] a, double[] b) {
        double outer_sum = 0;
        double inner_sum = 0;
        for (int i = 0; i < 20; i++) {
            outer_sum += a[i] * Math.log((b[i] + pseudocount) / backgroundFrequencies[i]);
            // The second term is the first with a and b swapped, so evaluate(a, b) equals
            // evaluate(b, a). The pseudocount keeps each logarithm's argument above zero when a
            // frequency is 0.
            inner_sum += b[i] * Math.log((a[i] + pseudocount) / backgroundFrequencies[i]);
        }
        return outer_sum + inner_sum;
    }

    @Override
    public double evaluate(byte[] a, byte[] b) {
        double outer_sum = 0;
        double inner_sum = 0;

        double[] wa = ProfileScoringTools.weightedFrequency(a);
        double[] wb = ProfileScoringTools.weightedFrequency(b);
        for (int i = 0; i < 20; i++) {
            // Raw bytes are percentages, scaled to 0..1 by 0.01, while the logarithm uses the
            // pseudocount-weighted row. For example, a[i] = 50, wb[i] = 20 and a background of
            // 0.05 add 0.5 * ln(0.2 / 0.05) ≈ 0.69.
            outer_sum += a[i] * 0.01 * Math.log(wb[i] * 0.01 / backgroundFrequencies[i]);
            inner_sum += b[i] * 0.01 * Math.log(wa[i] * 0.01 / backgroundFrequencies[i]);
        }
        return outer_sum + inner_sum;
    }

    /**
     * Compare 2 arrays of profiles using the cross entropy criteria. <br>
     * We adopt the formula: <br>
     * score(p,p_b) = sum[i=0..19]{ P_i * log(p_i + d_i) / p_i} + sum[i=0..19]{ p_i * log(P_i + d_i) / P_i}
     */
    public static double[][] compare(ResidueProfile[] p1, ResidueProfile[] p2) {
        double[][] comparison = new double[p1.length][p2.length];
        double[][] a = new double[p1.length][];
        for (int i = 0; i < p1.length; i++)
            a[i] = ProfileScoringTools.weightedFrequency(p1[i].getAminoAcidFrequency());
        double[][] b = new double[p2.length][];
        for (int i = 0; i < p2.length; i++)
            b[i] = ProfileScoringTools.weightedFrequency(p2[i].getAminoAcidFrequency());
        for (int i = 0; i < p1.length; i++) {
            // The raw row of p1 is paired with the weighted rows of p2 and the other way round.
            // Each cell therefore matches evaluate on the two byte rows, without recomputing
            // pseudocounts for every pair.
            byte[] prof_backbone = p1[i].getAminoAcidFrequency();
            for (int j = 0; j < p2.length; j++) {
                double outer_sum = 0.0;
                double inner_sum = 0.0;
                byte[] prof_query = p2[j].getAminoAcidFrequency();
                for (int res = 0; res < 20; res++) {
                    outer_sum += prof_backbone[res] * 0.01 * Math.log(b[j][res] * 0.01 / backgroundFrequencies[res]);
                    inner_sum += prof_query[res] * 0.01 * Math.log(a[i][res] * 0.01 / backgroundFrequencies[res]);
                }
                comparison[i][j] = outer_sum + inner_sum;
            }
        }
        return comparison;
    }

    private static double pseudocount = 0.01;

    static {
        Dictionary dict = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        for (int i = 0; i < 20; i++)
            backgroundFrequencies[i] = dict.findDouble(Monomer.get(i).threeLetterCode);
    }
}
