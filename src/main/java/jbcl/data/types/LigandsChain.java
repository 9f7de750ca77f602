package jbcl.data.types;

import java.util.ArrayList;
import java.util.List;

import jbcl.data.dict.Monomer;

/**
 * A chain that holds only ligands (hetero groups), e.g. the ions and waters
 * of a chain id that no polymer uses. Its residues are its ligands.
 */
public class LigandsChain extends Chain {

	private static final long serialVersionUID = 1L;

	public LigandsChain(char chainId) {
		super(chainId);
	}

	@Override
	public ArrayList<Ligand> getResidues() {
		return ligands;
	}

	@Override
	public Ligand[] getResiduesArray() {
		return ligands.toArray(new Ligand[ligands.size()]);
	}

	@Override
	public void removeResidue(Residue r) {
		ligands.remove(r);
	}

	@Override
	public Sequence getSequence() {
		List<Monomer> monomers = new ArrayList<Monomer>();
		for (Ligand l : ligands) {
			monomers.add(l.residueType);
		}
		return new Sequence(monomers);
	}

	@Override
	public LigandsChain clone() {
		LigandsChain c = new LigandsChain(chainId);
		copyInto(c);
		return c;
	}
}
