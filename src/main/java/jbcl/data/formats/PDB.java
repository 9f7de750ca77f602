package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import jbcl.data.Keywords;
import jbcl.data.dict.AtomType;
import jbcl.data.dict.Monomer;
import jbcl.data.dict.PdbElementTypeDecoder;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Chain;
import jbcl.data.types.Ligand;
import jbcl.data.types.LigandsChain;
import jbcl.data.types.NResidue;
import jbcl.data.types.NucleicChain;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Residue;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;
import jbcl.util.Metadata;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * Reads a file in the PDB format. Every MODEL of the file becomes a
 * {@link Structure}; a file without MODEL records gives a single one.
 * <p>
 * ATOM and HETATM records are read by columns. Amino acids (also those
 * written as HETATM, e.g. MSE) go into protein chains, nucleotides into
 * nucleic chains and other hetero groups become ligands of the polymer chain
 * of the same id, or of a ligands chain when there is no such polymer. Of the
 * alternate locations of a residue only the first one is kept.
 * HEADER, TITLE, EXPDTA, the resolution (REMARK 2) and KEYWDS go into the
 * header of each structure, SSBOND records into its disulfide bonds, HELIX and
 * SHEET records into the secondary-structure letters of their residues.
 * </p>
 */
public class PDB {

	/**
	 * Reads a given PDB file.
	 *
	 * @param fileName the file to be read
	 * @throws NoDataAcquiredException if the file cannot be read
	 */
	public PDB(String fileName) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = br.readLine()) != null) {
				if (!readLine(line)) {
					break;
				}
			}
			br.close();
		} catch (IOException e) {
			logger.severe("Cannot read a PDB file: " + fileName);
			throw new NoDataAcquiredException("Cannot read a PDB file:", fileName);
		}
		placeLigands();
		for (Structure s : structures) {
			setDisulfideBonds(s);
			setSecondaryStructure(s);
		}
		logger.fine(structures.size() + " model(s) read from " + fileName);
	}

	/**
	 * @return the first model of the file, or null if the file has no atoms
	 */
	public Structure getStructure() {
		if (structures.size() == 0) {
			return null;
		}
		return structures.get(0);
	}

	/**
	 * @return every model of the file, in the file order
	 */
	public Structure[] getStructuresArray() {
		return structures.toArray(new Structure[structures.size()]);
	}

	/**
	 * Reads one line of the file; returns false at the END record.
	 */
	private boolean readLine(String line) {
		String record = field(line, 1, 6);
		if (record.equals("ATOM") || record.equals("HETATM")) {
			readAtom(line, record.equals("HETATM"));
		} else if (record.equals("MODEL")) {
			hasModels = true;
			newStructure();
			current.modelId = Integer.parseInt(field(line, 11, 14));
		} else if (record.equals("ENDMDL")) {
			placeLigands();
			current = null;
		} else if (record.equals("TER")) {
			residue = null;
		} else if (record.equals("END")) {
			return false;
		} else if (record.equals("HEADER")) {
			code = field(line, 63, 66);
			header.put(Keywords.PDB_CODE, code);
			header.put(Keywords.CLASSIFICATION, field(line, 11, 50));
			header.put(Keywords.DEPOSITION_DATE, field(line, 51, 59));
		} else if (record.equals("TITLE")) {
			append(Keywords.TITLE, field(line, 11, 80));
		} else if (record.equals("EXPDTA")) {
			append(Keywords.METHOD, field(line, 11, 79));
		} else if (record.equals("KEYWDS")) {
			append(Keywords.KEYWORDS, field(line, 11, 79));
		} else if (record.equals("REMARK") && field(line, 8, 10).equals("2")
				&& field(line, 12, 22).equals("RESOLUTION.")) {
			String[] tokens = field(line, 23, 80).split("\\s+");
			try {
				Double.parseDouble(tokens[0]);
				header.put(Keywords.RESOLUTION, tokens[0]);
			} catch (NumberFormatException e) {
				// e.g. "NOT APPLICABLE": no resolution given
			}
		} else if (record.equals("HELIX")) {
			// helix classes 3 and 5 are the pi and 3-10 helices, the others count as alpha
			String helixClass = field(line, 39, 40);
			elements.add(new String[] { field(line, 20, 20), field(line, 22, 25), field(line, 34, 37),
					helixClass.equals("3") ? "I" : helixClass.equals("5") ? "G" : "H" });
		} else if (record.equals("SHEET")) {
			elements.add(new String[] { field(line, 22, 22), field(line, 23, 26), field(line, 34, 37), "E" });
		} else if (record.equals("SSBOND")) {
			disulfides.add(new String[] { field(line, 16, 16), field(line, 18, 21), field(line, 22, 22),
					field(line, 30, 30), field(line, 32, 35), field(line, 36, 36) });
		}
		return true;
	}

	/**
	 * Appends the text of a continued record (TITLE, KEYWDS, ...) to a header entry.
	 */
	private void append(Keywords key, String text) {
		String value = header.get(key);
		header.put(key, (value == null) ? text : value + " " + text);
	}

	private void newStructure() {
		placeLigands();
		current = new Structure(code);
		current.header.put(header);
		structures.add(current);
		residue = null;
		proteinChains.clear();
		nucleicChains.clear();
		ligandsChains.clear();
	}

	private void readAtom(String line, boolean isHetero) {
		if (current == null) {
			// atoms outside MODEL records, or the first atom of a file with no MODEL records
			if (hasModels) {
				return;
			}
			newStructure();
		}
		char altLoc = column(line, 17);
		String resName = field(line, 18, 20);
		char chainId = column(line, 22);
		int resSeq = Integer.parseInt(field(line, 23, 26));
		char iCode = column(line, 27);

		if (residue == null || residue.residueId != resSeq || residue.insCode != iCode
				|| residueChainId != chainId) {
			residue = createResidue(resName, chainId, resSeq, iCode, isHetero);
			residueChainId = chainId;
			residueAltLoc = ' ';
		}
		// only the first alternate location of a residue is kept
		if (altLoc != ' ') {
			if (residueAltLoc == ' ') {
				residueAltLoc = altLoc;
			} else if (altLoc != residueAltLoc) {
				return;
			}
		}

		String atomName = line.substring(12, 16);
		// the element symbol (columns 77-78) if they name one, else the element coded in the atom name
		AtomType type = PdbElementTypeDecoder.getElement(rawField(line, 77, 78));
		if (type == null) {
			type = PdbElementTypeDecoder.getElement(atomName);
		}
		PdbAtom atom = new PdbAtom(Integer.parseInt(field(line, 7, 11)), atomName, type,
				Double.parseDouble(field(line, 31, 38)), Double.parseDouble(field(line, 39, 46)),
				Double.parseDouble(field(line, 47, 54)));
		atom.altLoc = altLoc;
		if (field(line, 55, 60).length() > 0) {
			atom.occupancy = Double.parseDouble(field(line, 55, 60));
		}
		if (field(line, 61, 66).length() > 0) {
			atom.temperatureFactor = Double.parseDouble(field(line, 61, 66));
		}
		residue.addAtom(atom);
	}

	/**
	 * Creates a residue of a given name and adds it to the right chain of the current structure;
	 * a ligand waits for placeLigands.
	 */
	private Residue createResidue(String resName, char chainId, int resSeq, char iCode, boolean isHetero) {
		// a name Monomer does not know is looked up (and reported) once per file
		Monomer type = monomers.get(resName);
		if (type == null) {
			type = Monomer.getOrUNK(resName);
			monomers.put(resName, type);
		}
		// getOrUNK gives UNK for a name it does not know
		boolean known = type != Monomer.UNK || resName.equals("UNK");
		Monomer parent = type.getParentMonomer();
		boolean isAminoAcid = type.isAminoAcid() || (parent != null && parent.isAminoAcid());

		Residue r;
		if (known && type.isNucleotide()) {
			NResidue n = new NResidue(resSeq, type);
			annotate(n, resName, iCode);
			chain(nucleicChains, chainId, NucleicChain::new).addResidue(n);
			r = n;
		} else if (!isHetero || (known && isAminoAcid)) {
			AAResidue aa = new AAResidue(resSeq, type);
			annotate(aa, resName, iCode);
			chain(proteinChains, chainId, ProteinChain::new).addResidue(aa);
			r = aa;
		} else {
			Ligand l = new Ligand(resSeq, type);
			annotate(l, resName, iCode);
			// the owner is set by placeLigands, when all the polymer chains are known
			ligandChainIds.append(chainId);
			ligands.add(l);
			r = l;
		}
		return r;
	}

	/**
	 * Gives the ligands of the current model to the polymer chains of their chain ids, or to
	 * ligands chains where there is no such polymer.
	 */
	private void placeLigands() {
		for (int i = 0; i < ligands.size(); i++) {
			char chainId = ligandChainIds.charAt(i);
			Chain c = proteinChains.get(chainId);
			if (c == null) {
				c = nucleicChains.get(chainId);
			}
			if (c == null) {
				c = chain(ligandsChains, chainId, LigandsChain::new);
			}
			c.addLigand(ligands.get(i));
		}
		ligands.clear();
		ligandChainIds.setLength(0);
	}

	/**
	 * The name and the insertion code are set before the residue joins a chain, which makes its key.
	 */
	private static void annotate(Residue r, String resName, char iCode) {
		r.residueName = resName;
		r.insCode = iCode;
	}

	/**
	 * The chain of an id among the current model's chains of one kind, created and added to the
	 * model when there is none yet.
	 */
	private <C extends Chain> C chain(HashMap<Character, C> chains, char chainId, Function<Character, C> create) {
		return chains.computeIfAbsent(chainId, id -> {
			C c = create.apply(id);
			current.addChain(c);
			return c;
		});
	}

	/**
	 * Joins the cysteines named by the SSBOND records.
	 */
	private void setDisulfideBonds(Structure s) {
		for (String[] ss : disulfides) {
			AAResidue one = findResidue(s, ss[0], ss[1], ss[2]);
			AAResidue two = findResidue(s, ss[3], ss[4], ss[5]);
			if (one == null || two == null) {
				logger.warning("Cannot find the residues of a disulfide bond: " + ss[0] + ss[1] + ss[2] + " - "
						+ ss[3] + ss[4] + ss[5]);
				continue;
			}
			s.setDisulfideBond(one, two);
		}
	}

	/**
	 * Gives the residues that each HELIX and SHEET record spans (by residue number, so residues
	 * missing from the file at an element's ends do not matter) their secondary-structure letter.
	 */
	private void setSecondaryStructure(Structure s) {
		for (String[] e : elements) {
			char chainId = (e[0].length() == 0) ? ' ' : e[0].charAt(0);
			int first = Integer.parseInt(e[1]), last = Integer.parseInt(e[2]);
			for (ProteinChain c : s.getProteinChains()) {
				if (c.chainId != chainId) {
					continue;
				}
				for (AAResidue r : c.getResidues()) {
					if (r.residueId >= first && r.residueId <= last) {
						r.ssLetter = e[3].charAt(0);
					}
				}
			}
		}
	}

	private static AAResidue findResidue(Structure s, String chain, String resSeq, String iCode) {
		char chainId = (chain.length() == 0) ? ' ' : chain.charAt(0);
		char insCode = (iCode.length() == 0) ? ' ' : iCode.charAt(0);
		int id = Integer.parseInt(resSeq);
		for (ProteinChain c : s.getProteinChains()) {
			if (c.chainId != chainId) {
				continue;
			}
			for (AAResidue r : c.getResidues()) {
				if (r.residueId == id && r.insCode == insCode) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * The trimmed text of columns from-to (counted from 1, as in the PDB format description),
	 * empty where the line is shorter.
	 */
	private static String field(String line, int from, int to) {
		return rawField(line, from, to).trim();
	}

	private static String rawField(String line, int from, int to) {
		if (line.length() < from) {
			return "";
		}
		return line.substring(from - 1, Math.min(to, line.length()));
	}

	private static char column(String line, int col) {
		if (line.length() < col) {
			return ' ';
		}
		return line.charAt(col - 1);
	}

	private final ArrayList<Structure> structures = new ArrayList<Structure>();
	private final Metadata<Keywords> header = new Metadata<Keywords>();
	private final ArrayList<String[]> disulfides = new ArrayList<String[]>();
	private final ArrayList<String[]> elements = new ArrayList<String[]>();
	private final HashMap<Character, ProteinChain> proteinChains = new HashMap<Character, ProteinChain>();
	private final HashMap<Character, NucleicChain> nucleicChains = new HashMap<Character, NucleicChain>();
	private final HashMap<Character, LigandsChain> ligandsChains = new HashMap<Character, LigandsChain>();
	private final HashMap<String, Monomer> monomers = new HashMap<String, Monomer>();
	private final ArrayList<Ligand> ligands = new ArrayList<Ligand>();
	private final StringBuilder ligandChainIds = new StringBuilder();
	private String code = "";
	private Structure current;
	private Residue residue;
	private char residueChainId;
	private char residueAltLoc;
	private boolean hasModels = false;

	private static final Logger logger = JBCLLogger.getLogger();
}
