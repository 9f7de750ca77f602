package jbcl.data.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jbcl.data.Keywords;
import jbcl.util.IsCloneable;
import jbcl.util.Metadata;

/**
 * A chain of a structure: residues of one kind (amino acids, nucleotides or
 * ligands) sharing a chain id, and the ligands bound to them.
 */
public abstract class Chain implements Serializable, Comparable<Chain>, IsCloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The chain identifier, as in PDB files.
	 */
	public char chainId;

	/**
	 * The chain's header.
	 */
	public final Metadata<Keywords> header = new Metadata<Keywords>();

	public Chain(char chainId) {
		this.chainId = chainId;
	}

	/**
	 * @return the residues of this chain, in the order they were added
	 */
	public abstract List<? extends Residue> getResidues();

	public abstract Residue[] getResiduesArray();

	public abstract void removeResidue(Residue r);

	/**
	 * @return the sequence of the residues of this chain
	 */
	public abstract Sequence getSequence();

	@Override
	public abstract Chain clone();

	/**
	 * @return the ligands bound to this chain
	 */
	public ArrayList<Ligand> getLigands() {
		return ligands;
	}

	public void addLigand(Ligand ligand) {
		ligands.add(ligand);
		claim(ligand);
	}

	/**
	 * Returns the structure this chain belongs to.
	 */
	public final Structure getOwner() {
		return owner;
	}

	public final void setOwner(Structure owner) {
		this.owner = owner;
		// residue keys start with the chain's key, which holds the structure's code
		for (Residue r : getResidues()) {
			r.updateKey();
		}
		for (Ligand l : ligands) {
			l.updateKey();
		}
	}

	/**
	 * The structure's code followed by the chain id.
	 */
	final String getKey() {
		String code = (owner == null) ? null : owner.cacheCode();
		if (code == null) {
			return String.valueOf(chainId);
		}
		return code + chainId;
	}

	/**
	 * Chains are ordered by their ids.
	 */
	public int compareTo(Chain o) {
		return Character.compare(chainId, o.chainId);
	}

	/**
	 * Makes a residue belong to this chain.
	 */
	protected final void claim(Residue r) {
		r.setOwner(this);
		r.updateKey();
	}

	/**
	 * Copies the header and clones of the ligands of this chain into a given one.
	 */
	protected final void copyInto(Chain c) {
		c.header.put(header);
		for (Ligand l : ligands) {
			c.addLigand(l.clone());
		}
	}

	protected final ArrayList<Ligand> ligands = new ArrayList<Ligand>();

	private Structure owner;
}
