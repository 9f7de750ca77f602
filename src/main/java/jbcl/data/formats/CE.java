/*
 * Parses a CE structural-alignment result file by fixed line positions. The sixth and seventh
 * lines describe the query and target chains, and the ninth holds the alignment statistics; each
 * is matched against a regular expression. The static factory fills the public fields of a new
 * instance. It logs and returns null when the file cannot be read or any of the three lines does
 * not match, and main prints the parsed values for each argument.
 */
package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jbcl.util.JBCLLogger;

/**
 * A container class for basic data of a CE result file 
 */
public class CE {

	public String nameQuery;
	public char chainQuery;
	public int lengthQuery;
	public String nameTarget;
	public char chainTarget;
	public int lengthTarget;
	public int alignLength;
	public double crmsd;
	public double zScore;
	public int nGaps;
	public double seqId;

	private static final Logger logger=JBCLLogger.getLogger();
	
	/**
	 * Matches e.g. "Chain 1: 1abc:A Size=120 ...": group 2 is the name 1abc, group 3 the
	 * one-character chain A and group 4 the length 120. The trailing .+ requires some text after
	 * the size.
	 */
	private static final Pattern proteinPattern=Pattern.compile("Chain (\\d): (\\S+):(\\w).+Size=(\\d+).+");
	/**
	 * Group 1 is the alignment length, 2 the RMSD before its 'A' suffix, 3 the Z-score, 4 the gap
	 * count and 5 the sequence identity. The decimal groups accept only digits and dots, so a
	 * negative value does not match.
	 */
	private static final Pattern alignmentPattern=Pattern.compile("Alignment length = (\\d+) Rmsd = ([\\d\\.]+)A Z-Score = ([\\d\\.]+) Gaps = (\\d+).+Sequence identities = ([\\d\\.]+).+");
	
	/**
	 * 
	 * @param ceFile the path to CE-file
	 * @return A new {@link CE} instance with data from a given CE-file; null if given file is bad  
	 */
	public static final CE createCE(String ceFile) {
		CE ce=new CE();
		Matcher m=null;
		BufferedReader br;
		try {
			br=new BufferedReader(new FileReader(new File(ceFile)));
			// The five header lines are discarded unread; the parse depends on this exact layout.
			for (int i=0; i<5; i++)
				br.readLine();
			String line=br.readLine();
			m=proteinPattern.matcher(line);
			if (!m.matches()) {
				logger.severe("Cannot obtain query protein data from a line:\n\t"+line+"\n\tChect your CE file");
				return null;
			}
			ce.nameQuery=m.group(2);
			ce.chainQuery=m.group(3).charAt(0);
			ce.lengthQuery=Integer.parseInt(m.group(4));
			line=br.readLine();
			m=proteinPattern.matcher(line);
			if (!m.matches()) {
				logger.severe("Cannot obtain target protein data from a line:\n\t"+line+"\n\tChect your CE file");
				return null;
			}
			ce.nameTarget=m.group(2);
			ce.chainTarget=m.group(3).charAt(0);
			ce.lengthTarget=Integer.parseInt(m.group(4));
			// The eighth line is skipped; the ninth must carry the alignment statistics.
			line=br.readLine();
			line=br.readLine();
			m=alignmentPattern.matcher(line);
			if (!m.matches()) {
				logger.severe("Cannot obtain alignment statistics from a line:\n\t"+line+"\n\tChect your CE file");
				return null;
			}
			ce.alignLength=Integer.parseInt(m.group(1));
			ce.crmsd=Double.parseDouble(m.group(2));
			ce.zScore=Double.parseDouble(m.group(3));
			ce.nGaps=Integer.parseInt(m.group(4));
			ce.seqId=Double.parseDouble(m.group(5));
		} catch (IOException e) {
			logger.severe("Can't find file "+ceFile+"\n\tNull value returned");
			return null;
		}
		return ce;

	}
	
	/**
	 * Prints the data read from the given CE files
	 * @param args ce-files
	 */
	public static void main(String[] args) {
		CE ce;
		for (String arg : args) {
			if ((ce=createCE(arg))!=null)
				System.out.println(arg+" "+ce.nameQuery+" "+ce.nameTarget+" "+ce.crmsd+" "+ce.zScore+" "+ce.seqId+" "+ce.alignLength+" "+ce.nGaps);
		}
	}
}
