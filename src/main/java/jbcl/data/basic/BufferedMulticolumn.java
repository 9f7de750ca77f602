package jbcl.data.basic;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * Multicolumn is best with files where number of lines is fairly small.
 * It is optimal to read all data to RAM and then put then into 2D arrays.
 * However, in case when data sets are huge, which means that they were created
 * with external software, more sophisticated methods should be used. One of
 * such approaches is data buffering.
 */

public class BufferedMulticolumn extends Multicolumn {
	/**
	 * Shared by all instances, and a buffer of this length is allocated on each read.
	 */
	public static int BUFFER_SIZE = 1000000;
	
	public BufferedMulticolumn(){
		n_rows = -1;
		n_columns = -1;
	}
	
	public BufferedMulticolumn(int n_columns){
		//TODO consider general methods for working with all preliminary sizes
		this.n_columns = n_columns;
	}
	
	@Override
	public int read(String path) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			String line;
			String[] buffer = new String[BUFFER_SIZE];
			n_rows = 0;
			
			// At most BUFFER_SIZE data lines are kept, and anything after them is never read.
			while((n_rows < BUFFER_SIZE) && ((line = br.readLine()) != null)){
				if(line.trim().isEmpty()){
					// Blank lines and comment lines starting with '#' are skipped; this decrement
					// cancels the increment below.
					n_rows--;
				}else if(line.charAt(0) == '#'){
					n_rows--;
				}else buffer[n_rows] = line;
				n_rows++;
			}
			
			// If no column count was given, it is taken from the number of tokens on the first
			// kept line, or is 0 when no line was kept.
			if(n_columns < 0) n_columns = (n_rows > 0) ? buffer[0].trim().split("\\s+").length : 0;
			
			columns = new double[n_columns][n_rows];
			String[] tokens;
			
			for(int i=0; i<n_rows; i++){
				tokens = buffer[i].trim().split("\\s+");
				for(int j=0; j<n_columns; j++){
					columns[j][i] = Double.parseDouble(tokens[j]);
				}
			}
			
			br.close();
		}catch (IOException e) {
			logger.severe("Error while reading an input file: " + path);
			throw new java.io.UncheckedIOException(e);
		}
		
		return n_rows;
	}
	
	private static final Logger logger = JBCLLogger.getLogger();
	
}
