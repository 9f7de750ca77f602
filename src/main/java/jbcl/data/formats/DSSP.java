package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.dict.AtomType;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;

/**
 * This class is an API for reading DSSP files (secondary structure assigned to a protein).
 * Every residue line after the <code>  #  RESIDUE</code> header gives an amino acid residue
 * with its secondary structure letter and its alpha carbon.
 * The most common main usage example follows:
 * <code>
Structure s = new DSSP("myfile.dssp").getProtein("1abc"); // existing file needs to be indicated
 * </code>
 */
public class DSSP {

	private static final Logger logger = JBCLLogger.getLogger();

	/** Residue lines of the file, as they stand */
	private final ArrayList<String> lines = new ArrayList<String>();

	/**
	 * Reads a DSSP file
	 * 
	 * @param fileName the name of a DSSP file
	 */
	public DSSP(String fileName) {
		String line;
		boolean residues = false;
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
			while ((line = br.readLine()) != null) {
				if (residues)
					lines.add(line);
				else if (line.startsWith("  #  RESIDUE"))
					residues = true;
			}
			br.close();
		} catch (IOException e) {
			logger.severe("Can't find file " + fileName);
		}
	}

	/**
	 * Creates a structure of the residues of this file, one protein chain for each chain id.
	 * Chain break lines ('!') are skipped, a blank structure letter becomes 'C' and a lower-case
	 * amino acid letter (a half-cystine) becomes a cysteine.
	 * 
	 * @param name name of the structure
	 * @return a structure holding the residues, each with its alpha carbon
	 */
	public Structure getProtein(String name) {
		Structure protein = new Structure(name);
		for (String line : lines) {
			char aa = line.charAt(13);
			if (aa == '!')
				continue;
			if (Character.isLowerCase(aa))
				aa = 'C';
			char ss = line.charAt(16);
			if (ss == ' ')
				ss = 'C';
			char chainId = line.charAt(11);
			if (!protein.hasChain(chainId))
				protein.addChain(new ProteinChain(chainId));
			AAResidue residue = new AAResidue(Integer.parseInt(line.substring(5, 10).trim()), aa, ss);
			residue.insCode = line.charAt(10);
			PdbAtom ca = new PdbAtom(Integer.parseInt(line.substring(0, 5).trim()), " CA ", AtomType.C, 0, 0, 0);
			ca.fromDsspLine(line);
			residue.addAtom(ca);
			((ProteinChain) protein.getChain(chainId)).addResidue(residue);
		}
		return protein;
	}
}
