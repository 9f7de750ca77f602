/*
 * Reads a PSSM text file and turns each row that looks like per-residue data into a ResidueProfile
 * holding its position, residue letter, twenty scores and twenty frequencies. It works in two
 * passes. The first pass collects the qualifying lines and counts them so the result array can be
 * sized exactly. The second pass splits each line and copies its columns into the profile's order.
 */
package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.data.types.ResidueProfile;
import jbcl.util.JBCLLogger;

/**
 * Tools for creation of residues' profiles obtained from blastpgp executable file
 */
public class BlastProfile {

	private static final Logger logger=JBCLLogger.getLogger();
	
	/**
	 * Returns one profile per qualifying line, in file order. It returns null when the file cannot
	 * be opened, and an empty array when no line qualifies.
	 */
	public static ResidueProfile[] createProfileResidues(String pssmFile) {
		BufferedReader br;
		String line;
		LinkedList<String> lines = new LinkedList<String>();
		int count=0;
		try {
			br=new BufferedReader(new FileReader(new File(pssmFile)));
			while ((line=br.readLine())!=null) {
				// A line is kept only if it is longer than 140 characters, starts with a space and
				// has a non-space character at index 4; shorter lines fail this test.
				if (line.length()>140 && line.charAt(0)==' ' && line.charAt(4)!=' ') {
					lines.add(line);
					count++;
				}
			}
		} catch (FileNotFoundException e) {
			logger.severe("Can't find file: "+pssmFile);
			return null;
		} catch (IOException e) {
		}
		// If reading stops on an IOException, the lines gathered so far are still converted, so
		// count equals lines.size() here.
		ResidueProfile[] res = new ResidueProfile[count];
		count=0;
		// Both arrays are allocated once and refilled for every row before being handed to that
		// row's profile.
		byte[] pssm = new byte[20];
		byte[] frequency = new byte[20];
		for (String l : lines) {
			// After trimming, field 0 is the position and field 1 the residue letter. Fields 2 to
			// 21 are the twenty scores and fields 22 to 41 the twenty frequencies; a kept line
			// with fewer fields throws on the index.
			String[] fields = l.trim().split("\\s+");
			res[count] = new ResidueProfile(Integer.parseInt(fields[0]),fields[1].charAt(0));

			// columns are reordered from the blast file order into the profile's residue order
			pssm[0] =(byte)  Integer.parseInt(fields[ 9]);
			pssm[1] =(byte)  Integer.parseInt(fields[ 2]);
			pssm[2] =(byte)  Integer.parseInt(fields[17]);
			pssm[3] =(byte)  Integer.parseInt(fields[ 6]);
			pssm[4] =(byte)  Integer.parseInt(fields[21]);
			pssm[5] =(byte)  Integer.parseInt(fields[18]);
			pssm[6] =(byte)  Integer.parseInt(fields[11]);
			pssm[7] =(byte)  Integer.parseInt(fields[16]);
			pssm[8] =(byte)  Integer.parseInt(fields[14]);
			pssm[9] =(byte)  Integer.parseInt(fields[ 5]);
			pssm[10]=(byte)  Integer.parseInt(fields[ 4]);
			pssm[11]=(byte)  Integer.parseInt(fields[12]);
			pssm[12]=(byte)  Integer.parseInt(fields[13]);
			pssm[13]=(byte)  Integer.parseInt(fields[ 8]);
			pssm[14]=(byte)  Integer.parseInt(fields[ 7]);
			pssm[15]=(byte)  Integer.parseInt(fields[ 3]);
			pssm[16]=(byte)  Integer.parseInt(fields[10]);
			pssm[17]=(byte)  Integer.parseInt(fields[15]);
			pssm[18]=(byte)  Integer.parseInt(fields[20]);
			pssm[19]=(byte)  Integer.parseInt(fields[19]);
			
			// Frequencies use the same permutation as the scores, shifted by 20: frequency[0]
			// reads field 29 just as pssm[0] reads field 9.
			frequency[0] =(byte)  Integer.parseInt(fields[29]);
			frequency[1] =(byte)  Integer.parseInt(fields[22]);
			frequency[2] =(byte)  Integer.parseInt(fields[37]);
			frequency[3] =(byte)  Integer.parseInt(fields[26]);
			frequency[4] =(byte)  Integer.parseInt(fields[41]);
			frequency[5] =(byte)  Integer.parseInt(fields[38]);
			frequency[6] =(byte)  Integer.parseInt(fields[31]);
			frequency[7] =(byte)  Integer.parseInt(fields[36]);
			frequency[8] =(byte)  Integer.parseInt(fields[34]);
			frequency[9] =(byte)  Integer.parseInt(fields[25]);
			frequency[10]=(byte)  Integer.parseInt(fields[24]);
			frequency[11]=(byte)  Integer.parseInt(fields[32]);
			frequency[12]=(byte)  Integer.parseInt(fields[33]);
			frequency[13]=(byte)  Integer.parseInt(fields[28]);
			frequency[14]=(byte)  Integer.parseInt(fields[27]);
			frequency[15]=(byte)  Integer.parseInt(fields[23]);
			frequency[16]=(byte)  Integer.parseInt(fields[30]);
			frequency[17]=(byte)  Integer.parseInt(fields[35]);
			frequency[18]=(byte)  Integer.parseInt(fields[40]);
			frequency[19]=(byte)  Integer.parseInt(fields[39]);

			res[count].setAminoAcidFrequency(frequency);
			res[count].setPssm(pssm);
			count++;
		}
		return res;
	}

}
