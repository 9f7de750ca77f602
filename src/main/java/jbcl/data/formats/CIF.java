/*
 * Loads a CIF text file into memory as a map of single-valued items plus a list of loop tables,
 * and can write them back out. The constructor reads the whole file through parse. Parse first
 * folds semicolon-delimited text fields into the preceding line, then walks the lines, storing
 * "_name value" pairs in entries and each loop_ section as a DataBlock of column names and rows.
 * DataBlock splits a row on whitespace but keeps double-quoted values whole.
 */
package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * An auxiliary class to handle cif-files
 *
 */
public class CIF {
	/**
	 * A constructor of CIF class
	 * @param cifFileName a path to cif-file
	 * @throws IOException 
	 * @throws NoDataAcquiredException 
	 */
	public CIF(String cifFileName) throws IOException, NoDataAcquiredException {
		// The reader is closed on every exit path; a NoDataAcquiredException is rethrown with the
		// file name attached.
		try (BufferedReader br=new BufferedReader(new FileReader(new File(cifFileName)))) {
			parse(br);
		} catch (NoDataAcquiredException e) {
			throw new NoDataAcquiredException(e.getMessage(), cifFileName);
		}
	}

	/**
	 * Entries come out in HashMap iteration order, not file order, with each key left-justified in
	 * a 50-character column. Blocks follow in the order they were read, each after its own loop_
	 * header, with row values joined by single spaces.
	 */
	public void write(PrintWriter pw) {
		for (String s : entries.keySet()) {
			pw.printf("%-50s %s\n",s,entries.get(s));
		}
		pw.println("#");
		for (DataBlock block : dataBlocks) {
			pw.println("loop_");
			for (String s : block.columnNames)
				pw.println(s);
			for (String[] sa : block.dataRows)
				pw.println(String.join(" ", sa));
			pw.println();
		}
	}
	
	/**
	 * Creates or truncates the file and closes the writer once everything is written.
	 */
	public void write(String fileName) throws FileNotFoundException {
		PrintWriter pw = new PrintWriter(new File(fileName));
		write(pw);
		pw.close();
	}
	
	public final HashMap<String,String> entries = new HashMap<String,String>();
	public final ArrayList<DataBlock> dataBlocks = new ArrayList<DataBlock>();

	/**
	 * Prints every entry as "name : value", then each block's column names followed by its rows.
	 */
	public static void main(String[] args) throws IOException {
		CIF cif = new CIF(args[0]);
		for (String s : cif.entries.keySet())
			System.out.println(s+" : "+cif.entries.get(s));
		for (DataBlock block : cif.dataBlocks) {
			for (String s : block.columnNames)
				System.out.print(s+" ");
			System.out.println();
			for (String[] sa : block.dataRows) {
				for (String s : sa)
					System.out.print(s+" ");
				System.out.println();
			}
		}
	}

	/**
	 * As a non-static inner class, a DataBlock can only be created through a CIF instance.
	 */
	public class DataBlock {
		public final String[] columnNames;
		public final ArrayList<String[]> dataRows = new ArrayList<String[]>();

		public DataBlock(String[] columnNames) {
			this.columnNames = columnNames;
		}
				
		public DataBlock(ArrayList<String> columnNames) {
			this.columnNames = columnNames.toArray(new String[columnNames.size()]);
		}

		public void addRow(String[] row) {
			dataRows.add(row);
		}

		// whitespace inside double quotes is kept as part of a single value
		public void addRow(String line) {
			Pattern p = Pattern.compile("#+");
			boolean inQuotes = false;
			char[] ca = line.toCharArray();
			// Index 0 is checked separately because the loop below starts at 1; parse never passes
			// an empty line, since it drops blank lines.
			if (ca[0]=='"')
				inQuotes = true;
			// Whitespace inside quotes is masked as '#' so the split keeps the value whole. For
			// example, 1 "a b" c becomes 1 "a#b" c and splits into three tokens; the '#' run in
			// the quoted token then turns back into a space, giving "a b" with its quotes kept.
			for (int i=1;i<ca.length;i++) {
				if (ca[i]=='"')
					inQuotes = !inQuotes;
				else if (Character.isWhitespace(ca[i]) && inQuotes)
					ca[i]='#';				
			}
			String[] row = new String(ca).trim().split("\\s+");
			for (int i=0;i<row.length;i++)
				if (row[i].charAt(0)=='"') {
					Matcher m = p.matcher(row[i]);
					row[i] = m.replaceAll(" ");
				}
			dataRows.add(row);
		}
		/**
		 * Returns the block's own list, so changes made through it alter the stored rows and later
		 * writes.
		 */
		public ArrayList<String[]> getRows() {
			return dataRows;
		}
	}

	private final void parse(BufferedReader br) throws IOException, NoDataAcquiredException {
		ArrayList<String> lines = new ArrayList<String>();
		String line;
		while ((line=br.readLine())!=null) {
			// Blank lines and lines starting with '#' are dropped before any structure is read.
			if (line.length()==0)
				continue;
			if (line.charAt(0)=='#')
				continue;
			if (line.charAt(0)==';') {
				String newLine = line.substring(1);
				while ((line=br.readLine())!=null) {
					if (line.trim().equals(";"))
						break;
					newLine += " " + line;
				}
				// Lines up to a lone ';' are joined with spaces and appended to the previous kept
				// line. The closing ';' line is not kept.
				lines.set(lines.size()-1, lines.get(lines.size()-1)+" "+newLine);
				continue;
			}
			lines.add(line);
		}
		if (lines.size()==0)
			return;
		int p = 0;
		while (p < lines.size()) {
			line = lines.get(p);
			// A value normally follows the name on the same line. When the line holds only the
			// name, the next line is taken as the value and consumed. Extra tokens, such as a
			// folded text field, are rejoined with single spaces: "_struct.title Some long title"
			// stores "Some long title".
			if (line.charAt(0)=='_') {
				String[] parts = line.split("\\s+");
				if (parts.length<2) {
					parts = new String[2];
					parts[0]=line.trim();
					line = lines.get(++p);
					parts[1]=line.trim();
				} else if (parts.length>2) {
					for (int i=2;i<parts.length;i++)
						parts[1]+=" "+parts[i];
				}				
				entries.put(parts[0], parts[1]);
				p++;
			} else if (line.startsWith("loop_")) {
				// Column names are the consecutive lines starting with '_' after loop_; the first
				// other line is already the first data row.
				line = lines.get(++p);
				ArrayList<String> names = new ArrayList<String>();
				while (true) {
					names.add(line.trim());
					line = lines.get(++p);
					if (line.charAt(0)!='_')
						break;
				}
				DataBlock dataBlock = new DataBlock(names);
				// Rows continue until the lines run out or a line opens a new item, loop, data
				// block or save frame.
				while (true) {
					dataBlock.addRow(line);
					p++;
					if (p >= lines.size())
						break;
					line = lines.get(p);
					if (line.startsWith("_"))
						break;
					if (line.startsWith("loop_"))
						break;
					if (line.startsWith("data_"))
						break;
					if (line.startsWith("save_"))
						break;
				}
				dataBlocks.add(dataBlock);
			} else {
				p++;
			}
		}
	}
}
