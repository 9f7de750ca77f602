package jbcl.data.types;

import java.io.Serializable;

import jbcl.data.dict.BondType;

/**
 * A chemical bond between two atoms.
 */
public class Bond implements Serializable {

	private static final long serialVersionUID = 1L;

	public final Atom first;
	public final Atom second;
	public BondType type;

	public Bond(Atom first, Atom second, BondType type) {
		this.first = first;
		this.second = second;
		this.type = type;
	}
}
