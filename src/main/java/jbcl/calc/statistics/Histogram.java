package jbcl.calc.statistics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * One dimensional fixed bin width histogram.
 *
 */
public class Histogram {
	/**
	 * Applied to the lower edge of a bin in every line written by write(); formatted with
	 * formatLocale, so the decimal separator is always '.'.
	 */
	public static String OUTPUT_VALUE_FORMAT = "%8.3f";
	public static String OUTPUT_COUNTS_FORMAT = "%8f";
	public static String OUTPUT_SEPARATOR = " ";

	protected double[] histogramData;
	protected double minVal;
	protected double maxVal;
	protected int nBins;
	protected int nEntries;
	protected double nOverflow;
	protected double nUnderflow;
	protected double binWidth;

	private static final Logger logger = JBCLLogger.getLogger();

	/**
	 * Creates one dimensional fixed bin number histogram.
	 *
	 * @param nBins
	 *            Number of bins.
	 * @param minVal
	 *            Minimal value.
	 * @param maxVal
	 *            Maximal value.
	 */
	public Histogram(int nBins, double minVal, double maxVal) {
		this.nBins = nBins;
		this.minVal = minVal;
		this.maxVal = maxVal;
		binWidth = (this.maxVal - this.minVal) / this.nBins;
		histogramData = new double[this.nBins];
	}

	/**
	 * Creates one dimensional fixed bin number histogram, data is read from a file. Blank lines
	 * and lines starting with '#' are skipped. Throws RuntimeException if the file cannot be read
	 * or a value is not a number.
	 *
	 * @param nBins
	 *            Number of bins.
	 * @param minVal
	 *            Minimal value.
	 * @param maxVal
	 *            Maximal value.
	 * @param fileName
	 *            Input file name.
	 * @param column
	 *            Column holding the values (starts from 0).
	 */
	public Histogram(int nBins, double minVal, double maxVal, String fileName, int column) {
		this(nBins, minVal, maxVal);
		String line = "_BEFORE_READING_";
		int processedLines = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String[] splittedLine;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;
				splittedLine = line.split("\\s+");
				if (splittedLine.length <= column) {
					logger.warning("Data line contains too few items: " + line);
					continue;
				}
				insert(Double.parseDouble(splittedLine[column]));
				processedLines++;
			}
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
	 * Adds next observation into the histogram.
	 *
	 * @param val
	 *            Value of the observable.
	 */
	public void insert(double val) {
		if (val < minVal) {
			nUnderflow++;
			return;
		}
		if (val > maxVal) {
			nOverflow++;
			return;
		}
		// A value equal to maxVal belongs to the last bin.
		int bin = (int) ((val - minVal) / binWidth);
		histogramData[Math.min(bin, nBins - 1)]++;
		nEntries++;
	}

	/**
	 * Adds set of next observations into the histogram.
	 *
	 * @param data
	 *            Values of the observable.
	 */
	public void insert(double[] data) {
		for (double d : data)
			insert(d);
	}

	/**
	 * Normalizes the area of histogram to unity.
	 */
	public void normalize() {
		double area = area();
		for (int i = 0; i < nBins; i++)
			histogramData[i] /= area;
	}

	/**
	 * Returns the area of histogram, i.e., its integral.
	 */
	public double area() {
		double sum = 0;
		for (int i = 0; i < nBins; i++)
			sum += histogramData[i];
		return sum * binWidth;
	}

	/**
	 * Writes histogram into a text file: a line per bin, its lower edge and value. Throws
	 * UncheckedIOException if the output file cannot be created.
	 *
	 * @param fileName
	 *            Output file name.
	 */
	public void write(String fileName) {
		try {
			PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));
			write(writer);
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
		PrintWriter writer = new PrintWriter(System.out);
		write(writer);
		writer.flush();
	}

	private void write(PrintWriter writer) {
		for (int i = 0; i < nBins; i++)
			writer.printf(formatLocale, OUTPUT_VALUE_FORMAT + OUTPUT_SEPARATOR
					+ OUTPUT_COUNTS_FORMAT + "\n", (minVal + binWidth * i), histogramData[i]);
	}

	/**
	 * Draws the histogram on the standard output as horizontal bars; the tallest is
	 * <code>width</code> characters wide.
	 *
	 * @param width
	 *            The width of the tallest bar.
	 */
	public void showGraph(int width) {
		double max = 0;
		for (double d : histogramData)
			max = Math.max(max, d);
		for (int i = 0; i < nBins; i++) {
			int n = (max > 0) ? (int) Math.round(histogramData[i] / max * width) : 0;
			StringBuilder bar = new StringBuilder();
			for (int j = 0; j < n; j++)
				bar.append('*');
			System.out.printf(formatLocale, OUTPUT_VALUE_FORMAT + " |%s\n", (minVal + binWidth * i), bar);
		}
	}

	/**
	 * Returns the total number of entries.
	 */
	public int entries() {
		return nEntries;
	}

	/**
	 * Returns the number of observations above the histogram range.
	 */
	public double overflow() {
		return nOverflow;
	}

	/**
	 * Returns the number of observations below the histogram range.
	 */
	public double underflow() {
		return nUnderflow;
	}

	// Locale for using decimal points in all formatted ouput, regardless of the
	// local conventions.
	private static final Locale formatLocale = Locale.ENGLISH;
}
