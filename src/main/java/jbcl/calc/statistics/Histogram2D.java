package jbcl.calc.statistics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.logging.Logger;

import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.util.JBCLLogger;

/**
 * Two dimensional fixed bin width histogram.
 * 
 */
public class Histogram2D {
	/**
	 * Applied to both axis values of every line written by write(); formatted with formatLocale,
	 * so the decimal separator is always '.'.
	 */
	public static String OUTPUT_VALUE_FORMAT = "%8.3f";
	public static String OUTPUT_COUNTS_FORMAT = "%8f";
	public static String OUTPUT_SEPARATOR = " ";

	protected double[][] histogramData;
	protected double minValX;
	protected double maxValX;
	protected double minValY;
	protected double maxValY;
	protected int nBinsX;
	protected int nBinsY;
	protected int nEntries;
	protected double nOverflow;
	protected double nUnderflow;
	protected double binWidthX;
	protected double binWidthY;

	private static final Logger logger = JBCLLogger.getLogger();

	public Histogram2D() {

	}

	/**
	 * Creates two dimensional fixed bin number histogram.
	 * 
	 * @param nBinsX
	 *            Number of bins for <code>x</code> axis.
	 * @param minValX
	 *            Minimal value on <code>x</code> axis.
	 * @param maxValX
	 *            Maximal value on <code>x</code> axis.
	 * @param nBinsY
	 *            Number of bins for <code>y</code> axis.
	 * @param minValY
	 *            Minimal value on <code>y</code> axis.
	 * @param maxValY
	 *            Maximal value on <code>y</code> axis.
	 */
	public Histogram2D(int nBinsX, double minValX, double maxValX, int nBinsY,
			double minValY, double maxValY) {
		this.nBinsX = nBinsX;
		this.minValX = minValX;
		this.maxValX = maxValX;
		nUnderflow = 0;
		nOverflow = 0;
		// A value equal to maxValX belongs to the last bin; insert puts it there. Example: range
		// 0..10 with 10 bins gives width 1, 1 maps to index 1 and 10 to index 9.
		binWidthX = (this.maxValX - this.minValX) / this.nBinsX;
		this.nBinsY = nBinsY;
		this.minValY = minValY;
		this.maxValY = maxValY;
		nUnderflow = 0;
		nOverflow = 0;
		binWidthY = (this.maxValY - this.minValY) / this.nBinsY;
		histogramData = new double[this.nBinsX][this.nBinsY];
	}

	/**
	 * Creates two dimensional fixed bin number histogram, data is read from
	 * file. Throws RuntimeException if the file cannot be read or a value is
	 * not a number.
	 * 
	 * @param nBinsX
	 *            Number of bins for <code>x</code> axis.
	 * @param minValX
	 *            Minimal value on <code>x</code> axis.
	 * @param maxValX
	 *            Maximal value on <code>x</code> axis.
	 * @param nBinsY
	 *            Number of bins for <code>y</code> axis.
	 * @param minValY
	 *            Minimal value on <code>y</code> axis.
	 * @param maxValY
	 *            Maximal value on <code>y</code> axis.
	 * @param fileName
	 *            Input file name.
	 * @param columnX
	 *            Column holding values for <code>x</code> axis.
	 * @param columnY
	 *            Column holding values for <code>y</code> axis.
	 */
	public Histogram2D(int nBinsX, double minValX, double maxValX, int nBinsY,
			double minValY, double maxValY, String fileName, int columnX,
			int columnY) {
		this.nBinsX = nBinsX;
		this.minValX = minValX;
		this.maxValX = maxValX;
		nUnderflow = 0;
		nOverflow = 0;
		binWidthX = (this.maxValX - this.minValX) / this.nBinsX;
		this.nBinsY = nBinsY;
		this.minValY = minValY;
		this.maxValY = maxValY;
		nUnderflow = 0;
		nOverflow = 0;
		binWidthY = (this.maxValY - this.minValY) / this.nBinsY;
		histogramData = new double[this.nBinsX][this.nBinsY];
		String line = "_BEFORE_READING_";
		int processedLines = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String[] splittedLine;
			do {
				line = reader.readLine();
				// Lines shorter than 3 characters and '#' lines are skipped silently. Columns are zero-based
				// indices after splitting on whitespace.
				if (line != null && line.length() >= 3 && line.charAt(0) != '#') {
					splittedLine = line.trim().split("\\s+");
					if (splittedLine.length <= columnX
							|| splittedLine.length <= columnY) {
						logger.warning("Warning while reading an input file: "
								+ fileName);
						logger.warning("Data line contains too few items");
						// processedLines counts only inserted lines, so this is not the line's
						// position in the file.
						logger.warning("Data line: " + line
								+ "\nLine number: " + processedLines);
					} else {
						insert(Double.parseDouble(splittedLine[columnX]),
								Double.parseDouble(splittedLine[columnY]));
						processedLines++;
					}
				}
			} while (line != null);
			reader.close();
		} catch (Exception e) {
			logger.severe("Error while reading an input file: " + fileName);
			logger.severe("Last data line was: " + line
					+ "\nNumber of processed lines: " + processedLines);
			logger.severe(e.toString());
			throw new RuntimeException("Error while reading an input file: " + fileName, e);
		}
	}

	/**
	 * Creates two dimensional fixed bin number histogram.
	 * 
	 * @param xData
	 *            Set of observables on <code>x</code> axis.
	 * @param yData
	 *            Set of observables on <code>y</code> axis.
	 * @param nBinsX
	 *            Number of bins for <code>x</code> axis.
	 * @param nBinsY
	 *            Number of bins for <code>y</code> axis.
	 */
	public Histogram2D(double[] xData, double[] yData, int nBinsX, int nBinsY) {
		// Needs at least one point, because element 0 seeds the range. The assert only runs with
		// assertions enabled.
		int length = xData.length;
		assert xData.length == yData.length;
		minValX = maxValX = xData[0];
		minValY = maxValY = yData[0];
		nEntries = 0;
		for (int i = 1; i < length; i++) {
			if (minValX > xData[i])
				minValX = xData[i];
			if (maxValX < xData[i])
				maxValX = xData[i];
			if (minValY > yData[i])
				minValY = yData[i];
			if (maxValY < yData[i])
				maxValY = yData[i];
		}
		this.nBinsX = nBinsX;
		this.nBinsY = nBinsY;
		histogramData = new double[this.nBinsX][this.nBinsY];
		nUnderflow = 0;
		nOverflow = 0;
		// The range comes from the data; insert puts the maximum value in the last bin.
		binWidthX = (maxValX - minValX) / this.nBinsX;
		binWidthY = (maxValY - minValY) / this.nBinsY;
		for (int i = 0; i < length; i++)
			insert(xData[i], yData[i]);
	}

	/**
	 * Checks the number of observations in a bin, which specified
	 * specified by given values of observables.
	 * 
	 * @param valX
	 *            Value of observable on <code>x</code> axis;
	 * @param valY
	 *            Value of observable on <code>y</code> axis;
	 * @return The number of observations in the bin or <code>-1</code> if
	 *         specified values are out of defined ranges.
	 */
	public double checkBin(double valX, double valY) {
		if (valX < minValX) // underflow?
			return -1;
		if (valX > maxValX) // overflow?
			return -1;
		if (valY < minValY) // underflow?
			return -1;
		if (valY > maxValY) // overflow?
			return -1;
		// Bin index is the truncated offset divided by the width. A value inside the range
		// therefore lands in bin floor((val - min) / width); the maximum value in the last bin.
		int binX = (int) ((valX - minValX) / binWidthX);
		int binY = (int) ((valY - minValY) / binWidthY);
		return histogramData[Math.min(binX, nBinsX - 1)][Math.min(binY, nBinsY - 1)];
	}

	/**
	 * Finds low boundary of a bin with specified number on <code>x</code>
	 * axis.
	 * 
	 * @param n
	 *            Bin number.
	 * @return Value of low boundary of a bin.
	 */
	public double xBinMinVal(int n) {
		return n * binWidthX + minValX;
	}

	/**
	 * Finds high boundary of a bin with specified number on <code>x</code>
	 * axis.
	 * 
	 * @param n
	 *            Bin number.
	 * @return Value of high boundary of a bin.
	 */
	public double xBinMaxVal(int n) {
		n += 1;
		return n * binWidthX + minValX;
	}

	/**
	 * Finds low boundary of a bin with specified number on <code>y</code>
	 * axis.
	 * 
	 * @param n
	 *            The number of a bin.
	 * @return Value of low boundary of a bin.
	 */
	public double yBinMinVal(int n) {
		return n * binWidthY + minValY;
	}

	/**
	 * Finds high boundary of a bin with specified number on <code>y</code>
	 * axis.
	 * 
	 * @param n
	 *            Bin number.
	 * @return  Value of high boundary of a bin.
	 */
	public double yBinMaxVal(int n) {
		n += 1;
		return n * binWidthY + minValY;
	}

	/**
	 * Returns the number of observations in a given bin, which is specified by
	 * bin numbers on <code>x</code> and <code>y</code> axes.
	 * 
	 * @param binX
	 *            Number of a bin on <code>x</code> axis.
	 * @param binY
	 *            Number of a bin on <code>y</code> axis.
	 * @return  The number of observations in a given bin.
	 */
	public double checkBin(int binX, int binY) {
		return histogramData[binX][binY];
	}

	/**
	 * Adds next observation into fixed bin number histogram.
	 * 
	 * @param valX
	 *            Value of observable on <code>x</code> axis.
	 * @param valY
	 *            Value of observable on <code>y</code> axis.
	 */
	public void insert(double valX, double valY) {
		// Out-of-range points go to the counters only, not to bins or nEntries. Axis x is checked
		// first, so a point outside both ranges is counted once, by its x side.
		if (valX < minValX) {
			nUnderflow++;
			return;
		}
		if (valX > maxValX) {
			nOverflow++;
			return;
		}
		if (valY < minValY) {
			nUnderflow++;
			return;
		}
		if (valY > maxValY) {
			nOverflow++;
			return;
		}
		// An index past the last bin is logged instead of thrown. Such a point still increments
		// nEntries.
		try {
			int binX = (int) ((valX - minValX) / binWidthX);
			int binY = (int) ((valY - minValY) / binWidthY);
			histogramData[Math.min(binX, nBinsX - 1)][Math.min(binY, nBinsY - 1)]++;
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.warning("Incorrect bin number = " + e.getMessage());
			logger.warning("Input data: " + valX + " " + valY);
		}
		nEntries++;
	}

	/**
	 * Adds set of next observations into fixed bin number histogram.
	 * 
	 * @param xData
	 *            Values of observables on <code>x</code> axis.
	 * @param yData
	 *            Values of observables on <code>y</code> axis. The dimensions
	 *            of <code>xData</code> and <code>yData</code> arrays must be
	 *            equal.
	 */
	public void insert(double[] xData, double[] yData) {
		int length = xData.length;
		assert xData.length == yData.length;
		for (int i = 0; i < length; i++)
			insert(xData[i], yData[i]);
	}

	/**
	 * Normalizes the area of histogram to unity.
	 */
	public void normalize() {
		// An empty histogram has area 0, so every bin becomes NaN (0/0).
		double area = area();
		for (int i = 0; i < nBinsX; i++)
			for (int j = 0; j < nBinsY; j++)
				histogramData[i][j] /= area;
	}

	/**
	 * Returns the area of histogram, i.e., its  integral.
	 */
	public double area() {
		double wynik = 0;
		for (int i = 0; i < nBinsX; i++)
			for (int j = 0; j < nBinsY; j++)
				wynik += histogramData[i][j];
		// Sum of bin contents times the area of one bin. Example: 20 x 20 bins over -10..10 give a
		// bin area of 1.0, so the area equals the total count.
		return wynik * binWidthX * binWidthY;
	}

	/**
	 * Writes histogram into a text file. Throws UncheckedIOException if the output
	 * file cannot be created.
	 * 
	 * @param fileName
	 *            Output file name.
	 */
	public void write(String fileName) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(new FileOutputStream(fileName));
			for (int i = 0; i < nBinsX; i++)
				for (int j = 0; j < nBinsY; j++) {
					// Prints the lower edge of each bin, not its centre. One line per bin, with x
					// in the outer loop.
					writer.printf(formatLocale, OUTPUT_VALUE_FORMAT
							+ OUTPUT_SEPARATOR, (minValX + binWidthX * i));
					writer.printf(formatLocale, OUTPUT_VALUE_FORMAT
							+ OUTPUT_SEPARATOR, (minValY + binWidthY * j));
					writer.printf(formatLocale, OUTPUT_COUNTS_FORMAT + "\n",
							histogramData[i][j]);
				}
			writer.close();
		} catch (FileNotFoundException e) {
			logger.severe("File not found: " + fileName);
			throw new UncheckedIOException(e);
		}

	}

	/**
	 * Writes histogram into the standard output.
	 */
	public void write() {
		for (int i = 0; i < nBinsX; i++)
			for (int j = 0; j < nBinsY; j++) {
				System.out.printf(formatLocale, OUTPUT_VALUE_FORMAT
						+ OUTPUT_SEPARATOR, (minValX + binWidthX * i));
				System.out.printf(formatLocale, OUTPUT_VALUE_FORMAT
						+ OUTPUT_SEPARATOR, (minValY + binWidthY * j));
				System.out.printf(formatLocale, OUTPUT_COUNTS_FORMAT + "\n",
						histogramData[i][j]);
			}
	}

	/**
	 * Returns the total number of entries.
	 * 
	 * @return Total number of entries.
	 */
	public int entries() {
		return nEntries;
	}

	/**
	 * Returns the integral of bins above the histogram range.
	 * 
	 * @return Number of observations above maximal value on histogram axes.
	 */
	public double overflow() {
		return nOverflow;
	}

	/**
	 * Returns the integral of bins below the histogram range.
	 * 
	 * @return Number of observations below minimal value on histogram axes.
	 */
	public double underflow() {
		return nUnderflow;
	}

	/**
	 * Returns two dimensional array which contains bins of histogram
	 * 
	 * @return Two dimensional array (not copy).of histogram
	 */
	public double[][] getArray() {
		return histogramData;
	}

	/**
	 * Clears (zeros) the histogram.
	 */
	public void clear() {
		// Ranges and bin widths are kept; only contents and counters reset.
		for (int i = 0; i < nBinsX; i++)
			for (int j = 0; j < nBinsY; j++)
				histogramData[i][j] = 0;
		nUnderflow = 0;
		nOverflow = 0;
		nEntries = 0;
	}

	/**
	 * Returns a pair of numbers of the most filled bin.
	 * 
	 * @return Pair of integers indicating the most filled bin.
	 */
	public TwoTuple<Integer, Integer> highestBin() {
		int maxX = 0, maxY = 0;
		// Assumes at least one bin. Ties keep the first bin in x-then-y order, so an all-zero
		// histogram returns (0, 0).
		double maxValue = histogramData[0][0];
		for (int i = 0; i < nBinsX; i++)
			for (int j = 0; j < nBinsY; j++)
				if (histogramData[i][j] > maxValue) {
					maxValue = histogramData[i][j];
					maxX = i;
					maxY = j;
				}
		return Tuple.tuple(maxX, maxY);
	}

	// Locale for using decimal points in all formatted ouput, regardless of the
	// local conventions.
	private static final Locale formatLocale = Locale.ENGLISH;

	/*
	 * Test programme of the class.
	 */
	public static void main(String[] args) {
		int size = 100000;
		double[] xData = new double[size];
		double[] yData = new double[size];
		RandGenerator.randNormal(xData);
		RandGenerator.randNormal(yData);
		// 20 bins over -10..10 give a width of 1 on each axis.
		Histogram2D histo = new Histogram2D(20, -10, 10, 20, -10, 10);
		histo.insert(xData, yData);
		histo.write();
	}
}
