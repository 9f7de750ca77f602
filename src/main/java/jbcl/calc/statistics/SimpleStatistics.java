package jbcl.calc.statistics;

import java.util.Arrays;
import java.util.logging.Logger;

import jbcl.data.basic.SixTuple;
import jbcl.data.basic.Tuple;
import jbcl.util.JBCLLogger;

/**
 * This class may in several ways compute several metrics for sets.
 * Examples include the increasing avg computed elementwise with {@link #add(double)} or
 * complete methods to directly compute descriptive statistics such as mean, variance,
 * skewness or kurtosis.
 */
public class SimpleStatistics {
    private double sum = 0;  // x+y+...
    private double sumOfSquares = 0; // x^2 + y^2 + ...
    /**
     * Starts at the most negative finite double (Double.MIN_VALUE is the smallest positive one),
     * so the first add always replaces it. Before any add, getMax and getMin return these starting
     * values.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;
    /**
     * Kept as double so that getAvg with no values yields 0/0 = NaN instead of throwing.
     */
    private double count = 0;
    private final static Logger logger = JBCLLogger.getLogger();

    public double getAvg() {
        return sum / count;
    }

    /**
     * One-pass sample variance, sum(x^2)/(n-1) - sum^2/(n(n-1)). For 1, 2, 3 this is 14/2 - 36/6 =
     * 1. Fewer than two values give NaN.
     */
    public double getVar() {
        return (sumOfSquares / (count - 1)) - (sum * sum / (count * (count - 1)));
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public void add(double x) {
        count++;
        sum += x;
        sumOfSquares += x * x;
        // Two independent ifs, not else-if, so the first value sets both min and max. A NaN fails
        // both comparisons and never becomes min or max, though it still enters sum.
        if (min > x) {
            min = x;
        }
        if (max < x) {
            max = x;
        }
    }

    /**
     * The average of an array of integer.
     */
    public static double average(int[] x) {
        long sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
        }
        // Summed in long and divided in double, so {1, 2} gives 1.5. An empty array gives NaN.
        return ((double) sum / x.length);
    }

    public static double average(int[] values, int[] weights) {
        double weightedSum = 0.0, sumWeight = 0.0;
        for (int i = 0; i < values.length; i++) {
            // weights must be at least as long as values, and a zero total weight gives NaN or an
            // infinity.
            weightedSum += (double) values[i] * weights[i];
            sumWeight += weights[i];
        }
        return weightedSum / sumWeight;
    }

    /**
     * The average of an array of double.
     * Float division yields a float result.
     */
    public static double average(double x[]) {
        double sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
        }
        // An empty array gives 0.0/0 = NaN.
        return (sum / x.length);
    }

    /**
     * the average for a set of tuples given as a 2-d array of double (columns) and rows (data)
     *
     * @param data[row][col]
     * @return an array of doubles with the size of a row
     */
    public static double[] average(double[][] data) {
        // The column count comes from the first row. Shorter later rows throw, extra columns in
        // longer rows are ignored, and an empty data array throws here.
        double[] answer = new double[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < data.length; i++)
            for (j = 0; j < tot; j++) {
                answer[j] += data[i][j];
            }
        for (i = 0; i < tot; i++) {
            answer[i] /= data.length;
        }

        return answer;
    }

    /**
     * the average for a set of tuples given as a 2-d array of double (columns) and rows (data)
     * It weights each one according to {@code w}.
     *
     * @param data[i][col] where i is the data counter
     * @param w            the weight of each element
     * @return an array of doubles with the size of a row
     */
    public static double[] average(double[][] data, double[] w) {
        double[] answer = new double[data[0].length];
        int i, j, tot;
        double totalWeight = 0.0;
        for (i = 0, tot = data[0].length; i < data.length; i++) {
            for (j = 0; j < tot; j++) {
                answer[j] += data[i][j] * w[i];
            }
            // Added once per row, outside the column loop, so each row's weight counts once for
            // all columns.
            totalWeight += w[i];
        }
        for (i = 0; i < tot; i++) {
            answer[i] /= totalWeight;
        }

        return answer;
    }

    /**
     * the average for a set of tuples given as a 2-d array of double (columns) and rows (data)
     *
     * @param data[row][col]
     * @return an array of doubles with the size of a row
     */
    public static double[] average(int[][] data) {
        // Summed into double, so large int columns do not wrap.
        double[] answer = new double[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < data.length; i++)
            for (j = 0; j < tot; j++) {
                answer[j] += data[i][j];
            }
        for (i = 0; i < tot; i++) {
            answer[i] /= data.length;
        }

        return answer;
    }

    public static double average(double values[], double weights[]) {
        double weightedSum = 0, sumWeight = 0;
        for (int i = 0; i < values.length; i++) {
            weightedSum += values[i] * weights[i];
            sumWeight += weights[i];
        }

        return weightedSum / sumWeight;
    }

    /**
     * The absolute minimum of an array of integers.
     */
    public static int min(int[] x) {
        // Seeded with the first element, so no sentinel is needed. An empty array throws
        // ArrayIndexOutOfBoundsException.
        int min = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i] < min) {
                min = x[i];
            }
        }
        return min;
    }

    /**
     * For a set of data (2-dim array) this method computes
     * per-column min(x)
     */
    public static int[] min(int[][] data) {
        // The first row seeds every column, and comparison starts from row 1. An empty data array
        // throws here.
        int[] answer = new int[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < tot; i++) {
            answer[i] = data[0][i];
        }
        for (i = 1; i < data.length; i++) {
            for (j = 0; j < tot; j++) {
                if (data[i][j] < answer[j]) {
                    answer[j] = data[i][j];
                }
            }
        }
        return answer;
    }

    /**
     * The absolute minimum of an array of floats.
     */
    public static double min(double[] x) {
        // A NaN after the first element fails every comparison and is skipped. A NaN at x[0] is
        // returned as the result.
        double min = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i] < min) {
                min = x[i];
            }
        }
        return min;
    }

    /**
     * For a set of data (2-dim array) this method computes
     * per-column min(x)
     */
    public static double[] min(double[][] data) {
        double[] answer = new double[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < tot; i++) {
            answer[i] = data[0][i];
        }
        for (i = 1; i < data.length; i++) {
            for (j = 0; j < tot; j++)
                if (data[i][j] < answer[j]) {
                    answer[j] = data[i][j];
                }
        }
        return answer;
    }

    /**
     * The absolute maximum of an array of integers.
     */
    public static int max(int[] x) {
        int max = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i] > max) {
                max = x[i];
            }
        }
        return max;
    }

    /**
     * For a set of data (2-dim array) this method computes
     * per-column max(x)
     */
    public static int[] max(int[][] data) {
        int[] answer = new int[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < tot; i++) {
            answer[i] = data[0][i];
        }
        for (i = 1; i < data.length; i++) {
            for (j = 0; j < tot; j++)
                if (data[i][j] > answer[j]) {
                    answer[j] = data[i][j];
                }
        }
        return answer;
    }

    /**
     * The absolute max of an array of doubles.
     */
    public static double max(double[] x) {
        double max = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i] > max) {
                max = x[i];
            }
        }
        return max;
    }

    /**
     * For a set of data (2-dim array) this method computes
     * per-column max(x)
     */
    public static double[] max(double[][] data) {
        double[] answer = new double[data[0].length];
        int i, j, tot;
        for (i = 0, tot = data[0].length; i < tot; i++) {
            answer[i] = data[0][i];
        }
        for (i = 1; i < data.length; i++) {
            for (j = 0; j < tot; j++)
                if (data[i][j] > answer[j]) {
                    answer[j] = data[i][j];
                }
        }
        return answer;
    }

    /**
     * Together with correlation and covariance this method is one
     * of the most useful available.
     */
    public static double variance(int x[]) {
        double sum = 0, sumOfSquares = 0;
        double n = x.length;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
            sumOfSquares += (double) x[i] * x[i];
        }
        return (((sumOfSquares) / (n - 1)) - ((sum * sum) / (n * (n - 1))));
    }

    /**
     * Compute the median of the given set of values
     */
    public static double median(int x[]) {
        // Sorts a copy so the caller's array keeps its order.
        int array[] = new int[x.length];
         System.arraycopy(x,0,array,0,array.length);

         Arrays.sort(array);

         // Even lengths return the mean of the two middle values, so {1, 2, 3, 4} gives 2.5.
         // Empty input throws.
         return (x.length % 2 == 1) ? array[x.length/2] : (array[x.length/2 - 1] + (double) array[x.length/2]) / 2;

     }
 /**
     * Compute the median of the given set of values
     */
    public static double median(double x[]) {
        double array[] = new double[x.length];
         System.arraycopy(x,0,array,0,array.length);

         Arrays.sort(array);

         return (x.length % 2 == 1) ? array[x.length/2] : (array[x.length/2 - 1] + array[x.length/2]) / 2;

     }

    /**
     * Together with correlation and covariance this method is one
     * of the most useful available.
     */
    public static double variance(double x[]) {
        double sum = 0, sumOfSquares = 0;
        double n = x.length;
        for (int i = 0; i < n; i++) {
            sum += x[i];
            sumOfSquares += x[i] * x[i];
        }
        return (((sumOfSquares) / (n - 1)) - ((sum * sum) / (n * (n - 1))));
    }

    /**
     * Computes the variance for a set of values with given weight.
     */
    public static double variance(double x[], double w[]) {
        double avg = average(x, w);
        double vw = 0, sumW = 0, sum2W = 0, n = x.length;
        int i;
        for (i = 0; i < n; i++) {
            double delta = x[i] - avg;
            vw += delta * delta * w[i];
            sumW += (w[i]);
            sum2W += (w[i] * w[i]);
        }
        // Unbiased weighted variance V1/(V1^2 - V2) * sum w(x - avg)^2, with V1 = sum w and V2 =
        // sum w^2. With all n weights equal to 1 the factor is n/(n^2 - n) = 1/(n-1).
        return ((sumW / (sumW * sumW - sum2W)) * vw);
    }

    /**
     * Computes the covariance for set of values of int type.
     */
    public static double covariance(int x[], int y[]) {
        double sumX = 0, sumY = 0, sumXY = 0;
        // Checked only when assertions are enabled. Otherwise a shorter y throws and extra
        // elements of a longer y are ignored.
        assert (x.length == y.length);
        for (int i = 0; i < x.length; i++) {
            sumX += x[i];
            sumY += y[i];
            sumXY += (double) x[i] * y[i];
        }
        return ((sumXY / (x.length - 1)) - (sumX * sumY / ((double) x.length * (x.length - 1))));
    }

    /**
     * Computes the covariance for set of values of double type.
     */
    public static double covariance(double x[], double y[]) {
        double sumX = 0, sumY = 0, sumXY = 0;
        assert (x.length == y.length);
        double n = x.length;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
            sumXY += x[i] * y[i];
        }
        return ((sumXY / (n - 1)) - (sumX * sumY / (n * (n - 1))));
    }

    /**
     * Computes the covariance matrix for a set of rows (data) each one with a given number of columns (properties).
     * The result is squared of the number of properties (columns).
     * Use {@link #correlation(double[], double[])} for correlation
     *
     * @param data where each row has all the properties to get the correlation
     * @return a matrix as double[columns][columns]
     */

    public static double[][] covariance(double[][] data) {
        int i, j, k, size = data.length;
        double[][] answer = new double[data[0].length][data[0].length];
        double sumJ, sumK, avgJ, avgK, c, degrees = (size - 1.0);

        // Each (j, k) pair recomputes both column means, so the result is symmetric and its
        // diagonal holds the column variances with divisor n-1. A single row makes degrees zero.
        for (j = 0; j < answer.length; j++)
            for (k = 0; k < answer.length; k++) {
                c = 0.0;
                sumJ = sumK = 0.0;
                for (i = 0; i < size; i++) {
                    sumJ += data[i][j];
                    sumK += data[i][k];
                }
                avgJ = sumJ / size;
                avgK = sumK / size;
                //  covariance = SUM_i((x_i - avg_x)*(y_i - avg_y)) / (n-1)
                for (i = 0; i < size; i++) {
                    c += (data[i][j] - avgJ) * (data[i][k] - avgK);
                }
                answer[j][k] = (c / degrees);
            }
        return answer;
    }

    /**
     * Computes the covariance matrix for a set of rows (data) each one with a given number of columns (properties).
     * The result is squared of the number of properties (columns).
     *
     * @param data where each row has all the properties to get the correlation
     * @return a matrix as double[columns][columns]
     */
    public static double[][] covariance(double[][] data, double[] w) {
        int i, j, k, size = data.length;
        double[][] answer = new double[data[0].length][data[0].length];
        double sumJ, sumK, avgJ, avgK, c, sumW, sum2W;

        for (j = 0; j < answer.length; j++)
            for (k = 0; k < answer.length; k++) {
                c = 0.0;
                sumJ = sumK = 0.0;
                sumW = sum2W = 0.0;
                for (i = 0; i < size; i++) {
                    sumJ += data[i][j] * w[i];
                    sumK += data[i][k] * w[i];
                    sumW += w[i];
                    sum2W += w[i] * w[i];
                }
                avgJ = sumJ / sumW;
                avgK = sumK / sumW;
                for (i = 0; i < size; i++) {
                    c += (data[i][j] - avgJ) * (data[i][k] - avgK) * w[i];
                }
                // Same normalization as variance(double[], double[]). With all weights 1 this is
                // c/(n-1), matching the unweighted matrix.
                answer[j][k] = (sumW * c) / (sumW * sumW - sum2W);
            }
        return answer;
    }

    /**
     * Computes the correlation for set of values of int type.
     */
    public static double correlation(int x[], int y[]) {
        double sumX = 0, sumY = 0, sumXX = 0, sumYY = 0, sumXY = 0, sXX = 0, sYY = 0;
        double avgX, avgY, sXY = 0, delta1, delta2, n = x.length;
        int i;
        // Means first, deviations second. This two-pass form avoids the cancellation of the
        // one-pass sums used by variance. A constant x or y makes the denominator zero and the
        // result NaN.
        for (i = 0; i < x.length; i++) {
            sumX += x[i];
            sumY += y[i];
        }
        avgX = sumX / n;
        avgY = sumY / n;
        for (i = 0; i < x.length; i++) {
            delta1 = x[i] - avgX;
            delta2 = y[i] - avgY;
            sXX += delta1 * delta1;
            sYY += delta2 * delta2;
            sXY += delta1 * delta2;
        }

        return sXY / Math.sqrt(sXX * sYY);
    }


    /**
     * Computes the correlation coefficient (R) for set of values.
     */
    public static double correlation(double x[], double y[]) {
        double sumX = 0, sumY = 0, sumXX = 0, sumYY = 0, sumXY = 0, sXX = 0, sYY = 0;
        double avgX, avgY, sXY = 0, delta1, delta2;
        for (int i = 0; i < x.length; i++) {
            sumX += x[i];
            sumY += y[i];
        }
        avgX = sumX / x.length;
        avgY = sumY / x.length;
        for (int i = 0; i < x.length; i++) {
            delta1 = x[i] - avgX;
            delta2 = y[i] - avgY;
            sXX += delta1 * delta1;
            sYY += delta2 * delta2;
            sXY += delta1 * delta2;
        }

        return sXY / Math.sqrt(sXX * sYY);
    }


    /**
     * See <a target="_blank" href="http://mathworld.wolfram.com/Skewness.html">Wolfram</a>.
     */
    public static double skewness(double[] x) {
        if (x.length < 2) {
            logger.warning("Skewness cannot be computed for data sets smaller that 4 elements\nReturning NaN");
            return Double.NaN;
        }
        double xAvg, sDev, xSkewness = 0.0,sum = 0, sumOfSquares = 0;
        double n = x.length;
        for (int i = 0; i < n; i++) {
            sum += x[i];
            sumOfSquares += x[i] * x[i];
        }
        xAvg = sum / n;
        sDev = Math.sqrt((sumOfSquares / (n - 1)) - ((sum * sum) / (n * (n - 1))));
        for (int i = 0; i < n; i++) {
            xSkewness += Math.pow((x[i] - xAvg), 3);
        }
        // Adjusted sample skewness n/((n-1)(n-2)) * sum(x-avg)^3 / s^3, where s is the sample
        // standard deviation with divisor n-1.
        return ((n / ((n - 1) * (n - 2))) * (xSkewness / Math.pow(sDev, 3)));
    }

    /**
     * See <a target="_blank" href="http://mathworld.wolfram.com/Kurtosis.html">Wolfram</a>.
     */
    public static double kurtosis(double[] x) {
        if (x.length < 2) {
            logger.warning("Skewness cannot be computed for data sets smaller that 4 elements\nReturning NaN");
            return Double.NaN;
        }
        double xAvg, sDev, xKurtosis = 0.0,sum = 0, sumOfSquares = 0;
        double n = x.length;
        for (int i = 0; i < n; i++) {
            sum += x[i];
            sumOfSquares += x[i] * x[i];
        }
        xAvg = sum / n;
        sDev = Math.sqrt((sumOfSquares / (n - 1)) - ((sum * sum) / (n * (n - 1))));
        for (int i = 0; i < n; i++) {
            xKurtosis += Math.pow((x[i] - xAvg), 4);
        }
        // Excess kurtosis. The second term removes the normal-distribution baseline, so normally
        // distributed data give about 0.
        return (((n * (n + 1)) / ((n - 1) * (n - 2) * (n - 3))) * (xKurtosis / Math.pow(sDev, 4))) -

                ((3 * (n - 1) * (n - 1)) / ((n - 2) * (n - 3)));
    }

    /**
     * end is inclusive, so n = end - init + 1. min and max are seeded from x[init], so they are
     * filled even on the early return.
     */
    public static SixTuple<Double,Double,Double,Double,Double,Double> statistics(double[] x, int init, int end) {
        double min = x[init];
        double max = x[init];
        double avg = Double.NaN;
        double sDev = Double.NaN; //standard deviation
        double xSkewness = Double.NaN;
        double xKurtosis = Double.NaN;
        if (x.length < 2) {
            logger.warning("Skewness and kurtosis cannot be computed for data sets smaller that 4 elements\nReturning NaN");

            // On this early return only min and max hold values, and the other four stay NaN.
            return Tuple.tuple(min, max, avg, sDev, xSkewness, xKurtosis);
        }

        double sum = 0.0;
        double sumOfSquares = 0.0;
        double skewSum = 0.0;
        double kurtSum = 0.0;
        double n = (end - init + 1);

        int i;
        for (i = init; i <= end; i++) {
            if (x[i] < min) min = x[i];
            if (x[i] > max) max = x[i];
            sum += x[i];
            sumOfSquares += x[i] * x[i];
        }
        avg = sum / n;
        double variance = (sumOfSquares / (n - 1)) - ((sum * sum) / (n * (n - 1)));
        sDev = Math.sqrt(variance);
        for (i = init; i <= end; i++) {
            skewSum += Math.pow((x[i] - avg), 3);
            kurtSum += Math.pow((x[i] - avg), 4);
        }
        xSkewness = skewSum / Math.pow(sDev, 3);
        xKurtosis = ((n * (n + 1)) / ((n - 1) * (n - 2) * (n - 3))) * (kurtSum / Math.pow(sDev, 4)) - ((3 * Math.pow((n - 1), 2)) / ((n - 2) * (n - 3)));

        // The order is min, max, average, variance, skewness, kurtosis. The fourth entry is the
        // variance; sDev only scales the third and fourth moments. Skewness gets its
        // n/((n-1)(n-2)) factor here.
        return Tuple.tuple(min, max, avg, variance, ((n / ((n - 1) * (n - 2)) * xSkewness)), xKurtosis);
    }

    public static SixTuple<Double,Double,Double,Double,Double,Double> statistics(double[] x) {
        // Covers the whole array. An empty array throws at x[0].
        return statistics(x,0,x.length-1);
    }
}
