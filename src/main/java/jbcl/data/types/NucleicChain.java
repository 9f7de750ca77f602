package jbcl.data.types;

import java.util.ArrayList;
import java.util.LinkedList;

import jbcl.data.dict.Monomer;

/**
 * A chain of nucleotides.
 */
public class NucleicChain extends Chain {

	private static final long serialVersionUID = 1L;

	public NucleicChain(char chainId) {
		super(chainId);
	}

	public void addResidue(NResidue r) {
		residues.add(r);
		claim(r);
	}

	@Override
	public ArrayList<NResidue> getResidues() {
		return residues;
	}

	@Override
	public NResidue[] getResiduesArray() {
		return residues.toArray(new NResidue[residues.size()]);
	}

	@Override
	public void removeResidue(Residue r) {
		residues.remove(r);
	}

	/**
	 * @return the residues of a given type
	 */
	public LinkedList<NResidue> findResidues(Monomer type) {
		LinkedList<NResidue> found = new LinkedList<NResidue>();
		for (NResidue r : residues) {
			if (r.residueType == type) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * @return the residues of a given name, e.g. "CYS"
	 */
	public LinkedList<NResidue> findResidues(String residueName) {
		LinkedList<NResidue> found = new LinkedList<NResidue>();
		for (NResidue r : residues) {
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
	public NucleicChain clone() {
		NucleicChain c = new NucleicChain(chainId);
		for (NResidue r : residues) {
			c.addResidue(r.clone());
		}
		copyInto(c);
		return c;
	}

	private final ArrayList<NResidue> residues = new ArrayList<NResidue>();
}
