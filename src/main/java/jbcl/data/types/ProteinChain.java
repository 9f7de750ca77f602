package jbcl.data.types;

import java.util.ArrayList;
import java.util.LinkedList;

import jbcl.data.dict.Monomer;

/**
 * A chain of amino acid residues.
 */
public class ProteinChain extends Chain {

	private static final long serialVersionUID = 1L;

	public ProteinChain(char chainId) {
		super(chainId);
	}

	public void addResidue(AAResidue r) {
		residues.add(r);
		claim(r);
	}

	@Override
	public ArrayList<AAResidue> getResidues() {
		return residues;
	}

	@Override
	public AAResidue[] getResiduesArray() {
		return residues.toArray(new AAResidue[residues.size()]);
	}

	@Override
	public void removeResidue(Residue r) {
		residues.remove(r);
	}

	/**
	 * @return the alpha carbons of the residues that have one
	 */
	public ArrayList<PdbAtom> getCaAtoms() {
		ArrayList<PdbAtom> ca = new ArrayList<PdbAtom>();
		for (AAResidue r : residues) {
			PdbAtom a = r.getCa();
			if (a != null) {
				ca.add(a);
			}
		}
		return ca;
	}

	public PdbAtom[] getCaAtomsArray() {
		ArrayList<PdbAtom> ca = getCaAtoms();
		return ca.toArray(new PdbAtom[ca.size()]);
	}

	/**
	 * @return the residues that have an alpha carbon
	 */
	public AAResidue[] getCaResiduesArray() {
		ArrayList<AAResidue> ca = new ArrayList<AAResidue>();
		for (AAResidue r : residues) {
			if (r.getCa() != null) {
				ca.add(r);
			}
		}
		return ca.toArray(new AAResidue[ca.size()]);
	}

	/**
	 * @return the residue that follows a given one in this chain, or null for the last one
	 */
	public AAResidue getNextResidue(AAResidue r) {
		int i = residues.indexOf(r);
		if (i < 0 || i + 1 >= residues.size()) {
			return null;
		}
		return residues.get(i + 1);
	}

	/**
	 * @return the residues of a given type
	 */
	public LinkedList<AAResidue> findResidues(Monomer type) {
		LinkedList<AAResidue> found = new LinkedList<AAResidue>();
		for (AAResidue r : residues) {
			if (r.residueType == type) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * @return the residues of a given name, e.g. "CYS"
	 */
	public LinkedList<AAResidue> findResidues(String residueName) {
		LinkedList<AAResidue> found = new LinkedList<AAResidue>();
		for (AAResidue r : residues) {
			if (r.residueName.equals(residueName)) {
				found.add(r);
			}
		}
		return found;
	}

	@Override
	public Sequence getSequence() {
		return new Sequence(getResiduesArray());
	}

	@Override
	public ProteinChain clone() {
		ProteinChain c = new ProteinChain(chainId);
		for (AAResidue r : residues) {
			c.addResidue(r.clone());
		}
		copyInto(c);
		return c;
	}

	private final ArrayList<AAResidue> residues = new ArrayList<AAResidue>();
}
