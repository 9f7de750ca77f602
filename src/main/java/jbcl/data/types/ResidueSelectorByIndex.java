package jbcl.data.types;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * A residue selector using indexing inside the molecule. This is a variant
 * of the residue selector by id but it treats the residue ids not as they are
 * specified in the original PDB. Instead, they are treated as indices
 * corresponding to the residue order in which the original PDB have been
 * parsed (each chain is treated separately).
 * 
 * <p>
 * Useful when you want to select residues by their order and in the
 * presence of reindexing.
 * </p>
 */
public class ResidueSelectorByIndex extends ResidueSelector {

	public ResidueSelectorByIndex(final String selectorString) {
		super(selectorString);
	}
	
	/**
	 * Creates a new residue selector
	 * 
	 * @param chains
	 *            comma-separated list of chain identifiers
	 * @param residues
	 *            comma-separated list of residue identifiers
	 * 
	 */
	public ResidueSelectorByIndex(final String chains, final String residues) {
		super(chains, residues);
	}
	
	@Override
	public boolean selectsResidue(int resid) {
		// The number is tested as given. It is not converted to a residue id.
		if (residueSelection != null && Arrays.binarySearch(residueSelection, resid) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public LinkedList<Residue> returnSelected(Structure mol) {
		// No selection set (null) gives null, as returnChains and returnResidues do.
		if (residueSelection == null) {
			return null;
		}
		if (residueSelection.length == 0) {
			LinkedList<Residue> result = new LinkedList<Residue>();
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
			if (Arrays.binarySearch(chainsSelection, c.chainId)<0)
				continue;
			Residue[] resarray = c.getResiduesArray();
			// Each listed number is a position in the selected chain's residue array, counted from
			// 1 as in keepSelected. A number beyond a chain's length throws
			// ArrayIndexOutOfBoundsException.
			for (int resid : residueSelection) {
				result.add(resarray[resid-1]);
			}
		}

		return result;

	}

	/**
	 * Returns a list of all residues specified as a parameter in the initializer.
	 * Does not affect the initial structure.
	 */

	@Override
	public LinkedList<Residue> returnResidues(Structure mol) {
		if (residueSelection == null) {
			return null;
		}
		LinkedList<Residue> result = new LinkedList<Residue>();
		for (Chain c : mol.getChainsArray()) {
			Residue[] resarray = c.getResiduesArray();
			for (int resid : residueSelection) {
				result.add(resarray[resid-1]);
			}
		}
		return result;
	}

	/**
	 * Removes selected residues from the structure; affects the initial structure.
	 * @param mol
	 */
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
			if (Arrays.binarySearch(chainsSelection, c.chainId)<0)
				continue;
			// Positions count from 1 and point into resarray as fetched at the start of this
			// chain's loop.
			Residue[] resarray = c.getResiduesArray();
			for (int resid : residueSelection) {
				c.removeResidue(resarray[resid-1]);
			}
		}
	}

	/**
	 * Removes residues into sequence; affects the initial structure.
	 * @param mol
	 */
	@Override
	public void removeResidues(Structure mol) {
		if (residueSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			Residue[] resarray = c.getResiduesArray();
			for (int resid : residueSelection) {
				c.removeResidue(resarray[resid-1]);
			}
		}
	}

	/**
	 * Keeps selected residues. Affects the initial structure.
	 * @param mol
	 */
	public void keepSelected(Structure mol) {
		// An empty residue list keeps the selected chains whole. An empty chain list filters
		// positions in every chain instead. Null selections leave the structure unchanged.
		if (residueSelection == null || residueSelection.length == 0) {
			keepChains(mol);
			return;
		}
		if (chainsSelection.length == 0) {
			keepResidues(mol);
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			if (Arrays.binarySearch(chainsSelection, c.chainId)<0){
				mol.removeChain(c);
				continue;
			}

			Residue[] resarray = c.getResiduesArray();
			// Here positions count from 1, so the first residue of a chain matches selection value
			// 1.
			for (int resid = 0; resid < resarray.length; resid++) {
				// For example, selection {1,3} keeps the first and third residue of each selected
				// chain and removes the rest.
				if (Arrays.binarySearch(residueSelection, resid+1)<0)
					c.removeResidue(resarray[resid]);
			}
		}
	}

	/**
	 * Keeps selected residues only. Affects the initial structure.
	 * @param mol
	 */
	@Override
	public void keepResidues(Structure mol) {
		if (residueSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			Residue[] resarray = c.getResiduesArray();
			for (int resid = 0; resid < resarray.length; resid++) {
				// Listed positions are kept and all others removed. The positions apply separately
				// in each chain.
				if (Arrays.binarySearch(residueSelection, resid+1)>=0){
				} else {
					c.removeResidue(resarray[resid]);
				}
			}
		}
	}
}
