package jbcl.calc.statistics;

import jbcl.data.basic.Multicolumn;

public class VarianceOfBlocks {
    /**
     * Compute variance over blocks of certain sizes.
     * It stores each value in the specified index.
     * As an example, at 1 it is stored the value computed for blocks of one element,
     * at 2 for blocks of two elements and so on.
     * @param values from which the blocks variances will be computed
     * @param variance where the result will be stored
     */
    public static void calculate(double[] values, double[] variance) {
        double average, mean = 0.0;
        int blockSize, blocks, nTot = values.length;
        double length = variance.length;

        for (int i = 0; i < nTot; i++) {
            mean += values[i];
        }
        mean /= nTot;

        for (blockSize = 1; blockSize < length; blockSize++) {
            int n = 0;
            // Blocks are consecutive and non-overlapping from index 0, and leftover tail values
            // are dropped: 10 values of size 3 give 3 blocks, and index 9 is unused. variance[0]
            // is never written.
            blocks = (int) Math.floor((values.length) / ((double) blockSize));
            variance[blockSize] = 0;
            for (int i = 0; i < blocks; i++) {
                average = 0.0;
                for (int j = 0; j < blockSize; j++) {
                    average += values[n++];
                }
                average /= blockSize;
                variance[blockSize] += ((average - mean) * (average - mean));
            }
            // Divides by blocks, not blocks-1. A size with no full block gives 0/0 = NaN.
            variance[blockSize] /= blocks;
        }
    }

    public static void main(String[] args) {
        if (args.length >= 1) {
            Multicolumn results = new Multicolumn(1, 900000);
            try {
                results.read(args[0]);
            } catch (Exception ioException) {
                System.err.println(ioException);
            }
            int points = results.nRows();
            // Block sizes run up to points/100, so every size has at least 100 blocks.
            double[] var = new double[(int) (points / 100.0) + 1];
            System.err.println("Number of data points: " + points);
            System.err.println("Number of variance points: " + var.length);
            calculate(results.getColumn(0), var);

            for (int i = 1; i <= (int) (points / 100.0); i++) {
                // Uncorrelated data give about 1 at every i, since a mean of i independent values
                // has variance var[1]/i.
                System.out.println(i + " " + ((var[i] / var[1]) * i));
            }
            if (args.length == 2) System.out.println("Saving PDB file to: " + args[1]);

        }
    }
}
