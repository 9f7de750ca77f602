package jbcl.data.types;

import jbcl.data.dict.BondType;

/**
 * A chemical bond between two atoms.
 */
public class Bond {

	public final Atom first;
	public final Atom second;
	public BondType type;

	public Bond(Atom first, Atom second, BondType type) {
		this.first = first;
		this.second = second;
		this.type = type;
	}
}
