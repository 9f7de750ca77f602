/*
 * Builds one- or two-dimensional histograms from numeric columns of a text file. main turns the
 * options into static settings (bin_size, range, nRows, the 0-based column indices), then either
 * loads the file into memory with -i or leaves data null so the -ii branch streams the file inside
 * the Histogram constructors. The calculateHistogram methods read range and bin_size, and every
 * call overwrites the shared rangeMin, rangeMax and nBins fields, so both must be set before any
 * call. Each resulting histogram is then optionally shown, normalized and written.
 */
import java.util.logging.Logger;

import jbcl.calc.statistics.Histogram;
import jbcl.calc.statistics.Histogram2D;
import jbcl.calc.statistics.SimpleStatistics;
import jbcl.data.basic.BufferedMulticolumn;
import jbcl.data.basic.Multicolumn;
import jbcl.util.CommandLineOption;
import jbcl.util.JBCLApplication;
import jbcl.util.JBCLLogger;

public class Hist extends JBCLApplication{

    /**
     * A one-element array means no -range was given: the in-memory methods check for more than 1
     * (1D) or more than 3 (2D) values, and the streaming methods need at least 2 or 4.
     */
    public static double[] range = new double[1];
    /**
     * bin_size[1] is used only for the y axis of 2D histograms; a single -bin_size value serves both.
     */
    public static double[] bin_size = {1.0, 1.0};
    /**
     * Scratch values that each calculateHistogram call recomputes before building a histogram;
     * they carry nothing from one call to the next.
     */
    private static double rangeMin, rangeMax;
    private static int nBins;
    private static double rangeMinY, rangeMaxY;
    private static int nBinsY;

    /**
     * nColumns is how many columns to read, which is the highest 0-based index used plus one;
     * nRows stays -1 unless -n is given, and then the row count comes from the file.
     */
    private static int nColumns = 1, nRows = -1;
    private static Multicolumn data = null;

    public static void main(String args[]) {
        setPrologue(prologue);
        if (!initJBCLApplication(options, args)) return;
        if (!(cmd.hasFlag("-i") || cmd.hasFlag("-ii"))) { // if nothing specified on input
            showInfo();
            return;
        }
        int[] columns = null;
        if (cmd.hasFlag("-bin_size")) bin_size = cmd.getDoubleArray("-bin_size");
        // Duplicating a single value keeps bin_size[1] valid for the 2D code.
        if (bin_size.length == 1) bin_size = new double[]{bin_size[0], bin_size[0]};
        if (cmd.hasFlag("-n")) nRows = cmd.getIntValue("-n");
        if (cmd.hasFlag("-range")) range = cmd.getDoubleArray("-range");
        if (cmd.hasFlag("-n_columns")) {
            nColumns = cmd.getIntValue("-n_columns");
            columns = new int[nColumns];
            for (int i = 0; i < nColumns; i++) columns[i] = i;
        }
        // The user's column number is 1-based and becomes both the column count and the index
        // minus one: -column=3 reads 3 columns and uses index 2.
        if (cmd.hasFlag("-column")) {// read-in just one column
            columns = new int[1];
            nColumns = (columns[0] = cmd.getIntValue("-column"));
            columns[0]--;
        }
        // Gives the same result as -column, so whichever of the two is present sets identical
        // values.
        if (cmd.hasFlag("-c")) {// read-in just one column
            nColumns = cmd.getIntValue("-c");
            columns = new int[1];
            columns[0] = cmd.getIntValue("-c") - 1;
        }
        // Processed last, so it replaces any earlier column choice; -columns=2,5 gives indices
        // {1,4} and nColumns 5, enough to reach index 4.
        if (cmd.hasFlag("-columns")) {
            columns = cmd.getIntArray("-columns");
            nColumns = -1;
            for (int i = 0; i < columns.length; i++) {
                columns[i]--;// since column numbers used by user start from 1
                if (nColumns < columns[i]) nColumns = columns[i];
            }
            nColumns++;// since we have to account for column 0
        }
        try {
            if (cmd.hasFlag("-i")) {
                // A known row count allows a fixed-size Multicolumn; otherwise the buffered
                // variant grows while reading and supplies nRows afterwards.
                if (nRows > 0) {// -n is specified
                    data = new Multicolumn(nColumns, nRows);
                    data.read(cmd.getStringValue("-i"));
                } else {
                    data = new BufferedMulticolumn(nColumns);
                    data.read(cmd.getStringValue("-i"));
                    nRows = data.nRows();
                }
            }
        } catch (Exception e) {
            log.severe("Error while reading an input file: " + cmd.getStringValue("-i") + "\n\t" + e);
            System.exit(1);
        }
        // columns stays null when no column option was given, and no histogram can be built even
        // if -i was read.
        if (columns == null) {
            log.severe("Please specify data columns for building a histogram");
            return;
        }
        // The 2D path uses exactly the first two indices, with in-memory data under -i or
        // streaming from the -ii file.
        if (cmd.hasFlag("-2d")) {
            Histogram2D h = null;
            if (columns.length != 2) {
                log.severe("Please specify exactly two columns for a two-dimensional histogram");
                return;
            }
            try {
                if (data != null)
                    h = calculateHistogram2D(data.getColumn(columns[0]), data.getColumn(columns[1]));
                else h = calculateHistogram2D(cmd.getStringValue("-ii"), columns[0], columns[1]);
                // The 2D histogram is only produced as a file; without -o it is built and
                // discarded.
                if (cmd.hasFlag("-o")) h.write(cmd.getStringValue("-o"));
            } catch (RuntimeException e) {
                log.severe(e.getMessage());
                System.exit(1);
            }
            return;
        }
        Histogram h = null;
        String outputFileName = "";
        if (cmd.hasFlag("-o")) outputFileName = cmd.getStringValue("-o");
        if (columns.length > 1) outputFileName = "h_";
        double[] dataColumn;
        try {
            // Each selected column gets its own histogram, and with -o and several columns the
            // files are named by position, e.g. out_1, out_2.
            for (int i = 0; i < columns.length; i++) {
                if (data != null) {
                    dataColumn = data.getColumn(columns[i]);
                    h = calculateHistogram(dataColumn);
                    // underflow and overflow count values outside the histogram range, which is
                    // non-zero only when -range was narrower than the data.
                    if (cmd.hasFlag("-describe_data")) {
                        System.out.println("# col n_data min max ave var under over");
                        System.out.println(columns[i] + " " +
                                h.entries() + " " +
                                SimpleStatistics.min(dataColumn) + " " +
                                SimpleStatistics.max(dataColumn) + " " +
                                SimpleStatistics.average(dataColumn) + " " +
                                SimpleStatistics.variance(dataColumn) + " " +
                                h.underflow() + " " + h.overflow());
                    }
                } else h = calculateHistogram(cmd.getStringValue("-ii"), columns[i]);
                if (cmd.hasFlag("-show")) {
                    // With no value given, the graph is drawn 80 characters wide.
                    if (cmd.hasValue("-show")) h.showGraph(cmd.getIntValue("-show"));
                    else h.showGraph(80);
                }
                // Normalizing after showGraph means the screen shows raw counts while the written
                // file holds the normalized histogram.
                if (cmd.hasFlag("-normalize")) h.normalize();
                if (cmd.hasFlag("-o")) {
                    if (columns.length > 1)
                        outputFileName = cmd.getStringValue("-o") + "_" + (i + 1);
                    h.write(outputFileName);
                } else h.write();

            }
        } catch (RuntimeException e) {
            log.severe(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Derives the bin count from the range; the 1.0e-6 keeps a quotient that lands just below a
     * whole number from being truncated one bin short, e.g. range 0..10 with bin 0.5 gives 20
     * bins.
     */
    public static Histogram calculateHistogram(double[] data) {
        // IndexOutOfBoundsException is a RuntimeException, so main catches it, logs the message
        // and exits with status 1.
        if (data.length == 0) {
            log.severe("Cannot create a histogram from an emty array of data");
            throw new IndexOutOfBoundsException("Cannot create a histogram from an emty array of data");
        }
        if (range.length > 1) {/// parameter -range is specified
            rangeMin = range[0];
            rangeMax = range[1];
            nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);
        } else { // all rith, no -range specified, calculate rangeMin and rangeMax
            // Without -range, the data bounds are snapped outward to bin multiples and padded by
            // one extra bin on each side: min 2.3 and max 7.1 with bin 1.0 become 2 and 8, then 1
            // and 9, giving 8 bins.
            rangeMin = SimpleStatistics.min(data);
            rangeMax = SimpleStatistics.max(data);
            rangeMin = Math.floor(rangeMin / bin_size[0]) * bin_size[0];
            rangeMax = Math.ceil(rangeMax / bin_size[0]) * bin_size[0];
            rangeMin -= bin_size[0];
            rangeMax += bin_size[0];
            nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);
        }
        Histogram h = new Histogram(nBins, rangeMin, rangeMax);
        h.insert(data);
        return h;
    }

    /**
     * Streaming never scans the data beforehand, so the range must come from -range; range 0 10
     * with bin 2 gives 5 bins, and the file column is read inside the Histogram constructor.
     */
    public static Histogram calculateHistogram(String fileName, int column) {
        // no data to build histogram
        if (range.length < 2) {
            log.severe("To build histogranm with -ii option,");
            log.severe("you have to specify data range and bin size (-bin_size and -range options)");
            System.exit(0);
        }
        rangeMin = range[0];
        rangeMax = range[1];
        nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);
        return new Histogram(nBins, rangeMin, rangeMax, fileName, column);
    }

    /**
     * range must hold xmin, xmax, ymin and ymax, and x uses bin_size[0] while y uses bin_size[1].
     */
    public static Histogram2D calculateHistogram2D(double[] dataX, double[] dataY) {
        if (dataX.length == 0 || dataY.length == 0) {
            log.severe("Cannot create a histogram from an emty array of data");
            throw new IndexOutOfBoundsException("Cannot create a histogram from an emty array of data");
        }
        if (range.length > 3) {// parameter -range is specified
            rangeMin = range[0];
            rangeMax = range[1];
            rangeMinY = range[2];
            rangeMaxY = range[3];
            nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);
            nBinsY = (int) ((rangeMaxY - rangeMinY) / bin_size[1] + 1.0e-6);
        } else { // all rith, no -range specified, calculate rangeMin and rangeMax
            rangeMin = SimpleStatistics.min(dataX);
            rangeMax = SimpleStatistics.max(dataX);
            // The int cast truncates toward zero: x min -2.5 with bin 1 becomes -2 and then -3
            // after padding, and x max 7.9 becomes 7 and then 8.
            rangeMin = (int) (rangeMin / bin_size[0]) * bin_size[0];
            rangeMax = (int) (rangeMax / bin_size[0]) * bin_size[0];
            rangeMin -= bin_size[0];
            rangeMax += bin_size[0];
            nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);

            rangeMinY = SimpleStatistics.min(dataY);
            rangeMaxY = SimpleStatistics.max(dataY);
            // y bounds use floor for both ends and then the same one-bin padding: ymin 0.4 and
            // ymax 3.6 with bin 1 become -1 and 4, giving 5 bins.
            rangeMinY = Math.floor(rangeMinY / bin_size[1]) * bin_size[1];
            rangeMaxY = Math.floor(rangeMaxY / bin_size[1]) * bin_size[1];
            rangeMinY -= bin_size[1];
            rangeMaxY += bin_size[1];
            nBinsY = (int) ((rangeMaxY - rangeMinY) / bin_size[1] + 1.0e-6);
        }
        Histogram2D h = new Histogram2D(nBins, rangeMin, rangeMax, nBinsY, rangeMinY, rangeMaxY);
        h.insert(dataX, dataY);
        return h;
    }

    /**
     * The streaming 2D form needs all four range values, because the bins must be fixed before the
     * file is read.
     */
    public static Histogram2D calculateHistogram2D(String fileName, int column1, int column2) {
        // no data to build histogram
        if (range.length < 4) {
            log.severe("To build histogranm with -ii option,");
            log.severe("you have to specify data range and bin size (-bin_size -range options)");
            System.exit(0);
        }
        rangeMin = range[0];
        rangeMax = range[1];
        rangeMinY = range[2];
        rangeMaxY = range[3];
        nBins = (int) ((rangeMax - rangeMin) / bin_size[0] + 1.0e-6);
        nBinsY = (int) ((rangeMaxY - rangeMinY) / bin_size[1] + 1.0e-6);
        return new Histogram2D(nBins, rangeMin, rangeMax, nBinsY, rangeMinY, rangeMaxY,
                fileName, column1, column2);
    }

    private static String prologue =
            "\n    Hist calculates a 1D od 2D histogram from one-dimensional\n" +
                    "or two-dimensional data\n\n" +
                    "Application reads a file with multiple columns. Then prepares a histogram\n" +
                    "from data" +
                    "found in a specified column.\n";

    private static CommandLineOption[] options = new CommandLineOption[]{
            new CommandLineOption("-i", "< file name>", "",
                    "input file with data."),
            new CommandLineOption("-ii", "< file name>", "",
                    "an input file. in this case the data is not stored in " +
                            " memory.\n\t\tThis allows to build a histogram" +
                            "from a very large file.\n\t\tData range and bin size however must be specified by the user"),
            new CommandLineOption("-n", "<number>", "",
                    "maximum number of data observations in each column."),
            new CommandLineOption("-column", "<number>", "",
                    "uses only this column from the input file (starts from 1)", "-c"),
            new CommandLineOption("-columns", "<number>", "",
                    "specifies several column as a data source. This way two columns may" +
                            "\n\t\tbe given to build 2D histogram. This option may be also used to build\n" +
                            "\t\tseveral single-dimensional histograms.", "-cc"),
            new CommandLineOption("-n_columns", "<number>", "",
                    "the number of columns in the input file. The program creates a separate\n" +
                            "\t\thistogram for each column"),
            new CommandLineOption("-o", "< file name>", "", "an output file."),
            new CommandLineOption("-2d", "", "", "build two dimensional histogram. Two columns of data must be provided to do this."),
            new CommandLineOption("-show", "<number>", "80", "shows the histogram on standard output (usually a screen)\n\t\t." +
                    "in an asci-art like fashion. The parameter - screen's width" +
                    "\n\t\t.changes the maximum height of the histogram"),
            new CommandLineOption("-describe_data", "", "", "prints some simple statistics for each column"),
            new CommandLineOption("-normalize", "", "", "makes the area under this histogram equal to 1.0"),
            new CommandLineOption("-range", "<values>", "",
                    "an output file."),
            new CommandLineOption("-bin_size", "<values>", "1.0",
                    "size of a bin in a histogram"),
            new CommandLineOption("-help", "", "", "print this message", "-h"),
            new CommandLineOption("-verbose", "", "", "print some more information on what is done", "-v"),
            new CommandLineOption("-echo", "", "", "echo program parameters")
    };

    private static final Logger log = JBCLLogger.getLogger();

}
