package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.dict.Monomer;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Sequence;
import jbcl.util.JBCLLogger;

/**
 * This class is an API for the SEQ format: one residue a line, given by its residue number,
 * its three-letter code and its secondary structure letter, e.g.
 * <code>
   12 THR E
 * </code>
 * Both reading and writing use this layout.
 */
public class SEQ {

	private static final Logger logger = JBCLLogger.getLogger();

	/**
	 * Reads residues from a SEQ file. Lines with fewer than three fields are skipped.
	 * 
	 * @param fileName name of a SEQ file
	 * @return residues in the order of the file; an empty array if the file cannot be read
	 */
	public static AAResidue[] createResiduesArray(String fileName) {
		ArrayList<AAResidue> residues = new ArrayList<AAResidue>();
		String line;
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
			while ((line = br.readLine()) != null) {
				String[] tokens = line.trim().split("\\s+");
				if (tokens.length < 3)
					continue;
				AAResidue r = new AAResidue(Integer.parseInt(tokens[0]), Monomer.getOrUNK(tokens[1]));
				r.ssLetter = tokens[2].charAt(0);
				residues.add(r);
			}
			br.close();
		} catch (IOException e) {
			logger.severe("Can't read file " + fileName);
		}
		return residues.toArray(new AAResidue[residues.size()]);
	}

	/**
	 * Returns the lines of a SEQ file describing a sequence, without the final line break.
	 */
	public static String createSeqLines(Sequence sequence) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sequence.length(); i++) {
			if (i > 0)
				sb.append('\n');
			sb.append(String.format("%4d %3s %c", sequence.getid(i), sequence.getEntity(i), sequence.getSecondary(i)));
		}
		return sb.toString();
	}
}
