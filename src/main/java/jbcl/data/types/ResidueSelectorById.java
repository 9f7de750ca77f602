package jbcl.data.types;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Residue selection by using a residue id. Note that this works
 * against the PDB entries, not the indexing as inside a PDB object.
 */
public class ResidueSelectorById extends ResidueSelector {

	/**
	 * Creates a new residue selector
	 * 
	 * @param chains
	 *            comma-separated list of chain identifiers
	 * @param residues
	 *            comma-separated list of residue identifiers
	 * 
	 */
	public ResidueSelectorById(final String chains, final String residues) {
		super(chains, residues);
	}

	public ResidueSelectorById(final String selectorString) {
		super(selectorString);
	}

	public boolean selectsResidue(int resid){
		// Compares against PDB residue ids, not positions in the chain.
		if (residueSelection != null && Arrays.binarySearch(residueSelection, resid) >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void removeSelected(Structure mol) {
		if (residueSelection == null || residueSelection.length == 0) {
			removeChains(mol);
			return;
		}
		if (chainsSelection.length == 0) {
			removeResidues(mol);
			return;
		}

		for (Chain c : mol.getChainsArray()) {
			if (Arrays.binarySearch(chainsSelection, c.chainId)>=0){
				for (Residue r : c.getResiduesArray()) {
					// Only residueId is compared, so insertion codes are ignored: 27 and 27A both
					// match 27.
					if (Arrays.binarySearch(residueSelection, r.residueId)>=0){
						c.removeResidue(r);
					}
				}
			}
		}
	}

	public void removeResidues(Structure mol) {
		if (residueSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			for (Residue r : c.getResiduesArray()) {
				if (Arrays.binarySearch(residueSelection, r.residueId)>=0){
					c.removeResidue(r);
				}
			}
		}
	}
	
	public LinkedList<Residue> returnSelected(Structure mol) {
		// No selection set (null) gives null, as returnChains and returnResidues do.
		if (residueSelection == null) {
			return null;
		}
		if (residueSelection.length == 0) {
			LinkedList<Residue> result = new LinkedList<Residue>();
			// With no residue selection, every residue of the selected chains is returned.
			for (Chain c : returnChains(mol)) {
				result.addAll(c.getResidues());
			}
			return result;
		}
		if (chainsSelection.length == 0) {
			return this.returnResidues(mol);
		}

		LinkedList<Residue> result = new LinkedList<Residue>();
		for (Chain c : mol.getChainsArray()) {
			if (Arrays.binarySearch(chainsSelection, c.chainId)>=0){
				for (Residue r : c.getResiduesArray()) {
					if (Arrays.binarySearch(residueSelection, r.residueId)>=0){
						result.add(r);
					}
				}
			}
		}
		return result;

	}

	@Override
	public LinkedList<Residue> returnResidues(Structure mol) {
		if (residueSelection == null) {
			return null;
		}
		LinkedList<Residue> result = new LinkedList<Residue>();

		for (Chain c : mol.getChainsArray()) {
			for (Residue r : c.getResiduesArray()) {
				if (Arrays.binarySearch(residueSelection, r.residueId)>=0){
					result.add(r);
				}
			}
		}
		return result;
	}

	/**
	 * Keeps selected residues. Affects the initial structure.
	 * @param mol
	 */
	public void keepSelected(Structure mol) {
		// An empty residue list keeps the selected chains whole. An empty chain list keeps the
		// listed ids in every chain. If both are empty, keepChains removes all chains; if both
		// are null (no selection set), keepChains leaves the structure unchanged.
		if (residueSelection == null || residueSelection.length == 0) {
			keepChains(mol);
			return;
		}
		if (chainsSelection.length == 0) {
			keepResidues(mol);
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			// Chains outside the selection are dropped whole before any residue filtering.
			if (Arrays.binarySearch(chainsSelection, c.chainId)<0){
				mol.removeChain(c);
				continue;
			}

			for (Residue r : c.getResiduesArray()) {
				if (Arrays.binarySearch(residueSelection, r.residueId)<0)
					c.removeResidue(r);
			}
		}
	}

	@Override
	/**
	 * Keeps selected residues only. Affects the initial structure.
	 * @param mol
	 */
	public void keepResidues(Structure mol) {
		if (residueSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			for (Residue r : c.getResiduesArray()) {
				// Any residue whose id is not listed is removed, in every chain and whatever its
				// insertion code.
				if (Arrays.binarySearch(residueSelection, r.residueId)<0){
					c.removeResidue(r);
				}
			}
		}
	}

}
