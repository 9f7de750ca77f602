/*
 * Keeps values in a two-dimensional array and converts them to and from text in two layouts: one
 * "row column value" line per cell, which fromStream reads back, and a rectangular grid with one
 * line per row. Static helpers copy between a matrix and primitive double or int arrays.
 */
package jbcl.data.basic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * 2D matrix. Cells filled at construction share the same fill value
 * object. It serves as a wrapper and contains a real data container inside.
 *
 * @param <D> type of the stored values
 */

//TODO methods for creation from collections of Tuples
//TODO write to rectangle format only rectangle matrices(but previous format should also be available)
public class Matrix<D> implements DataContainer2D<D> {
	
	public static String
		outColumnFormat = "%5d %5d %s\n",
		outRectFormat = "%s ";
	
	protected D[][] data;
	protected int i_size, j_size;
	
	@SuppressWarnings("unchecked")
	public Matrix(int i, int j, D fillvalue){
		// The array's element class is the fill value's runtime class, so a null fill value throws
		// and later inserts must be of that class.
		data = (D[][]) Array.newInstance(fillvalue.getClass(), i, j);
		i_size = i;	j_size = j;
		for(int ii=0; ii<i_size; ii++){
			for(int jj=0; jj<j_size; jj++){
				data[ii][jj] = fillvalue;
			}
		}
	}
	
	/**
	 * Wraps the given array without copying and takes the width from the first row, so values
	 * needs at least one row.
	 */
	public Matrix(D[][] values){
		data = values;
		i_size = values.length;
		j_size = values[0].length;
	}
	
	
	public int nColumns(){
		return j_size;
	}

	/**
	 * All rows have the same width, so the row index is ignored.
	 */
	public int nColumns(int i){
		return j_size;
	}
	
	public int nRows() {
		return i_size;
	}

	public D get(int i, int j){
		return data[i][j];
	}
	
	/**
	 * Returns the backing array itself; writes to it change the matrix.
	 */
	public D[][] getDataReference(){
		return data;
	}
	
	public void insert(int i, int j, D value){
		data[i][j] = value;
	}
	
	public int size(){
		return i_size*j_size;
	}
	
	//TODO maybe general methods for every type?
	//TODO imitation of fill value. often only valid cells are needed to be read, len data are empty
	
	public static Matrix<Double> fromFile(String fileName, Double fillvalue){
		try (BufferedReader br = new BufferedReader(new FileReader(new File(fileName)))) {
			return Matrix.fromStream(br, fillvalue);
		}catch (IOException e) {
			logger.severe("Can't read from a file: " + fileName);
		}
		return new Matrix<Double>(0,0,0D);	
	}
	
	public static Matrix<Double> fromStream(BufferedReader br, Double fillvalue){
		if(br == null){
			logger.severe("The input stream in null");
			return new Matrix<Double>(0,0,0D);	
		}
		
		String line, piece[];
		LinkedList<Integer> I=new LinkedList<Integer>(), J=new LinkedList<Integer>();
		LinkedList<Double> values = new LinkedList<Double>();
		
		try {
			while((line = br.readLine()) != null){
				// Lines shorter than two characters, starting with '#', or holding fewer than
				// three tokens are skipped; tokens after the third are ignored.
				if((line.length() < 2) || (line.charAt(0) == '#')) continue;
				piece = line.trim().split("\\s+"); 
				if(piece.length < 3) continue;
				
				I.add(Integer.valueOf(piece[0]));
				J.add(Integer.valueOf(piece[1]));
				values.add(Double.valueOf(piece[2]));
			}
		}catch (IOException e) {
			//TODO debug this error
			logger.severe("Can't read from a stream");
		}
		
		int imax=-1, jmax=-1, count=0, i, j;
		
		assert(I.size() == J.size());
		
		Iterator<Integer> ii = I.iterator(), ji = J.iterator();
		for(int k=0; k<I.size(); k++){
			i = ii.next();
			if(imax < i) imax = i;
			j = ji.next();
			if(jmax < j) jmax = j;
		}
		
		// Size is the largest index plus one: lines "0 0 1.5" and "2 1 3.0" give a 3 by 2 matrix
		// with every other cell holding fillvalue. With no lines both maxima stay -1, giving 0 by
		// 0.
		Matrix<Double> result = new Matrix<Double>(imax+1, jmax+1, fillvalue);
		
		Iterator<Double> vi;
		// Cells are filled in input order, so a repeated index pair keeps its last value.
		for(ii=I.iterator(), ji=J.iterator(), vi=values.iterator(); count<I.size(); count++){
			result.insert( ii.next(), ji.next(), vi.next() );
		}
		
		return result;
	} 
	
	
	public void write(String fileName){
		PrintWriter pw;
		try {
			pw = new PrintWriter(new FileOutputStream(fileName));
			write(pw);
			pw.close();
		} catch (FileNotFoundException e) {
			logger.severe("File " + fileName + " cannot be created");
		}
	}
	
	/**
	 * Writes to stream element wise, as tuple having two indexes and value
	 * @param pw
	 */
	public void write(PrintWriter pw){
		if(pw == null){
			logger.severe("The output stream in null\n\tNothing was written");
			return;
		}
		
		// Row-major output via outColumnFormat, e.g. "    0     1 2.5", which fromStream can read
		// back.
		for(int i=0; i<this.i_size; i++){
			for(int j=0; j<this.j_size; j++){
				pw.printf(outColumnFormat, i, j, this.data[i][j].toString());
			}
		}
	}
	
	
	public void writeRectangle(PrintWriter pw){
		if(pw == null){
			logger.severe("The output stream in null\n\tNothing was written");
			return;
		}
		
		// One line per row, every cell followed by a space from outRectFormat.
		for(int i=0; i<this.i_size; i++){
			for(int j=0; j<this.j_size; j++){
				pw.printf(outRectFormat, this.data[i][j]);
			}
			pw.println();
		}
	}
	
	public void writeRectangle(String fileName){
		PrintWriter pw;
		try {
			pw = new PrintWriter(new FileOutputStream(fileName));
			writeRectangle(pw);
			pw.close();
		} catch (FileNotFoundException e) {
			logger.severe("File " + fileName + " cannot be created");
		}
	}
	
	public static Matrix<Double> fromDoubles(double[][] A){
		// Width comes from A[0], so A must be non-empty; a later row shorter than A[0] leaves
		// zeros, and a longer one throws.
		Matrix<Double> B = new Matrix<Double>(A.length, A[0].length, 0D);
		for(int i=0; i<A.length; i++){
			for(int j=0; j<A[i].length; j++){
				B.insert(i, j, A[i][j]);
			}
		}
		return B;
	}
	
	public static Matrix<Integer> fromDoubles(int[][] A){
		// Same as the double version, for int arrays.
		Matrix<Integer> B = new Matrix<Integer>(A.length, A[0].length, 0);
		for(int i=0; i<A.length; i++){
			for(int j=0; j<A[i].length; j++){
				B.insert(i, j, A[i][j]);
			}
		}
		return B;
	}
	
	public static double[][] copyDoubles(Matrix<Double> A, double[][] B){
		// B is reused only when its shape matches A; otherwise a new array is filled, so callers
		// must use the returned array. B needs at least one row.
		if((A.i_size != B.length) || (A.j_size != B[0].length))
			B = new double[A.i_size][A.j_size];
		
		for(int i=0; i<A.i_size; i++){
			for(int j=0; j<A.j_size; j++){
				B[i][j] = A.get(i,j);
			}
		}
		
		return B;
	}
	
	public static int[][] copyIntegers(Matrix<Integer> A, int[][] B){
		// Same reuse rule as copyDoubles, for int arrays.
		if((A.i_size != B.length) || (A.j_size != B[0].length))
			B = new int[A.i_size][A.j_size];
		
		for(int i=0; i<A.i_size; i++){
			for(int j=0; j<A.j_size; j++){
				B[i][j] = A.get(i,j);
			}
		}
		
		return B;
	}
	
	
	private static final Logger logger = JBCLLogger.getLogger();
	
}
