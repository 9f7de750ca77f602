/*
 * Keeps a chain's nucleotides in insertion order; addResidue makes this chain their owner, and
 * clone copies the residues before copyInto adds the header and ligand clones.
 */
package jbcl.data.types;

import java.util.ArrayList;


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

	@Override
	public Sequence getSequence() {
		return new Sequence(getResiduesArray());
	}

	@Override
	public NucleicChain clone() {
		NucleicChain c = new NucleicChain(chainId);
		for (NResidue r : residues) {
			// Each clone belongs to no chain until addResidue claims it, so the copy never shares
			// residues with this chain.
			c.addResidue(r.clone());
		}
		copyInto(c);
		return c;
	}

	private final ArrayList<NResidue> residues = new ArrayList<NResidue>();
}
