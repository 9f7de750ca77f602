/*
 * Holds a numeric table column by column, reads space-separated rows from a text file and writes
 * them back with one space between values.
 */
package jbcl.data.basic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

public class Multicolumn {
	protected int
		n_rows,
		n_columns;
	
	/**
	 * Column-major: columns[j][i] is column j of row i.
	 */
	protected double
		columns[][];

	public int nColumns(){ return n_columns; }
	public int nRows(){ return n_rows; }
	
	/**
	 * Returns the stored array, not a copy.
	 */
	public double[] getColumn(int i){
		return columns[i];
	}
	
	/**
	 * -1 marks the sizes as unknown; read on such an object reads no rows and returns -1.
	 */
	public Multicolumn(){
		n_rows = -1;
		n_columns = -1;
	}
	
	/**
	 * Allocates exactly n_rows rows, the most read can fill.
	 */
	public Multicolumn(int n_columns, int n_rows) {
		this.n_columns = n_columns;
		this.n_rows = n_rows;
		columns = new double[this.n_columns][this.n_rows];
	}
	
	public void write(PrintWriter pw) {
		for(int i=0; i<n_rows; i++){
			for (int j=0; j<n_columns-1; j++) {
				pw.print(columns[j][i]+" ");
			}
			pw.println(columns[n_columns-1][i]);
		}
	}
	
	/**
	 * Same layout as write(PrintWriter); an IOException is logged, not thrown.
	 */
	public void write(String path){
		try {
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
				for (int i=0; i<n_rows; i++){
					for (int j=0; j<n_columns-1; j++) {
						pw.print(columns[j][i]+" ");
					}
					pw.println(columns[n_columns-1][i]);
				}
				pw.close();
		}catch(IOException e){
			logger.severe("Error while writing an output file: " + path);
		}
	}
	
	
	public int read(String path) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			String line;
			// At most n_rows data lines are read, so n_rows must be set beforehand. Blank and '#'
			// lines are skipped without using up a row.
			int i = 0;
			while(i < n_rows && (line = br.readLine()) != null){
				if(line.trim().isEmpty()) continue;
				if(line.charAt(0) == '#') continue;
				
				// Only spaces split values, so tab-separated lines fail to parse, and a line with
				// fewer than n_columns tokens throws NoSuchElementException.
				StringTokenizer st = new StringTokenizer(line, " ");
				for(int j=0; j<n_columns; j++){
					columns[j][i] = Double.parseDouble(st.nextToken());
				}
				i++;
			}
			// When the file holds fewer rows, n_rows shrinks to the rows read.
			if(i < n_rows){
				n_rows = i;
				for(int j=0; j<n_columns; j++) columns[j] = java.util.Arrays.copyOf(columns[j], n_rows);
			}
			br.close();
		}catch (IOException e) {
			logger.severe("Error while reading an input file: " + path);
			// Read errors are logged and rethrown unchecked.
			throw new java.io.UncheckedIOException(e);
		}
		return n_rows;
	}
	
	private static final Logger logger = JBCLLogger.getLogger();
	
}
