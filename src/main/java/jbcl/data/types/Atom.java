package jbcl.data.types;

import jbcl.data.dict.AtomType;

/**
 * An atom: a point in space with an id and a chemical element. Atoms are
 * ordered by their ids.
 */
public class Atom extends Vector3D implements Comparable<Atom> {

	private static final long serialVersionUID = 1L;

	/**
	 * The chemical element of this atom, or null if it is not known.
	 */
	public AtomType atomType;

	public Atom(int id, AtomType atomType, double x, double y, double z) {
		super(id, x, y, z);
		this.atomType = atomType;
	}

	/**
	 * A copy of the given atom, the id included.
	 */
	protected Atom(Atom a) {
		super(a);
		this.atomType = a.atomType;
	}

	@Override
	public Atom clone() {
		return new Atom(this);
	}

	public int compareTo(Atom o) {
		return Integer.compare(getId(), o.getId());
	}
}
