package jbcl.data.types;

import jbcl.data.dict.AtomType;

/**
 * An atom as read from a PDB file: an atom with a PDB name, serial number,
 * alternate location, occupancy and temperature factor, owned by a residue.
 */
public class PdbAtom extends Atom {

	private static final long serialVersionUID = 1L;

	/**
	 * The atom name, four characters as in PDB files, e.g. " CA ".
	 */
	public String atomName;

	/**
	 * The serial number of the atom; the same value as {@link #getId()}.
	 */
	public int atomId;

	/**
	 * The alternate location indicator, ' ' if there is none.
	 */
	public char altLoc = ' ';

	public double occupancy = 1.0;

	public double temperatureFactor;

	/**
	 * An atom of no name and no element.
	 */
	public PdbAtom(int id, double x, double y, double z) {
		this(id, "    ", null, x, y, z);
	}

	/**
	 * @param id the atom serial number
	 * @param name the atom name, four characters as in PDB files, e.g. " CA "
	 * @param atomType the chemical element
	 */
	public PdbAtom(int id, String name, AtomType atomType, double x, double y, double z) {
		super(id, atomType, x, y, z);
		this.atomId = id;
		this.atomName = name;
	}

	/**
	 * A copy that belongs to no residue.
	 */
	protected PdbAtom(PdbAtom a) {
		super(a);
		this.atomId = a.atomId;
		this.atomName = a.atomName;
		this.altLoc = a.altLoc;
		this.occupancy = a.occupancy;
		this.temperatureFactor = a.temperatureFactor;
	}

	@Override
	public PdbAtom clone() {
		return new PdbAtom(this);
	}

	@Override
	public int getId() {
		return atomId;
	}

	@Override
	public void setId(int id) {
		atomId = id;
	}

	/**
	 * @return the residue this atom belongs to, or null
	 */
	public Residue getOwner() {
		return owner;
	}

	public void setOwner(Residue owner) {
		this.owner = owner;
	}

	private Residue owner;
}
