package jbcl.data.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.dict.Monomer;
import jbcl.util.IsCloneable;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * A standard amino acid residue or a biomolecule.
 */
public class Residue implements Serializable, Cloneable, Comparable<Residue>, IsCloneable {

	private final static long serialVersionUID = 4L;

	private final static Logger logger = JBCLLogger.getLogger();

	/**
	 * The internal id of this residue. Note that this may differ from the original id read from input PDB file or FASTA alignment!
	 * This is the internal handle for the object.
	 */
	public int residueId;

	
	/**
	 * The type of the residue according to the residue dictonary. Or {@code null} in case of undetermined types of the residue.
	 */
	public Monomer residueType;

	/**
	 * The name of the residue as specified in the input file (PDB or FASTA). 
	 */
	public String residueName;

	/**
	 * The insertion code of the residue, as specified in the PDB file. Default value is ' ' (space).
	 */
	public char insCode;

	/**
	 * Creates a new residue with a given residue id and residue name.
	 * 
	 * @param residueId
	 * @param residueName
	 */

	public Residue(int residueId, String residueName) {
		this.residueId = residueId;

		// The type is looked up from the name, but residueName keeps the input spelling as given.
		this.residueType = Monomer.get(residueName);
		this.residueName = residueName;
		this.insCode = ' ';
	}

	/**
	 * Creates a new residue with a given residue id and a given monomer type (residue type).
	 * 
	 * @param residueId
	 * @param residueType the type of the monomer.
	 */
	public Residue(int residueId, Monomer residueType) {
		this.residueId = residueId;
		this.residueType = residueType;
		
		// The name is derived from the monomer's toString, so a null residueType throws
		// NullPointerException here.
		this.residueName = residueType.toString();
		this.insCode = ' ';
	}

	/**
	 * Finds the chain id of the chain this residue belongs to, or small whitespace if this residue does not belongs to any chain!
	 * 
	 * @return
	 */

	public final char getChainLetter() {
		// A residue with no owner reports ' ', the same value as a blank chain id. compareTo and
		// equals therefore cannot tell the two apart.
		if (owner == null){
			return ' ';
		}
		return owner.chainId;
	}

	/**
	 * Returns an ArrayList of the atoms that this residue contains. See also {@link #getAtomsArray()}.
	 * @return ArrayList of atoms of this residue.
	 */
	public ArrayList<PdbAtom> getAtoms() {
		// This is the live list, so changes made through it alter this residue. getAtomsArray
		// returns a separate array.
		return atoms;
	}


	/**
	 * Returns an array containing the atoms of this residue. See also {@link #getAtoms()}.
	 * @return Array of atoms of this residue.
	 */
	public PdbAtom[] getAtomsArray() {
		return atoms.toArray(new PdbAtom[atoms.size()]);
	}
	
	/**
	 * Returns the chain this residue belongs to.
	 * 
	 * @return the parent chain
	 */
	public final Chain getOwner() {
		return owner;
	}
	
	public final void setOwner(Chain owner) {
		this.owner = owner;
	}

	/**
	 * Returns the number of atoms that this residue consists of.
	 * 
	 * @return number of atoms that this residue consists of.
	 */
	public final int countAtoms() {
		return atoms.size();
	}

	/**
	 * Searches this residue for an atom that matches the name provided.
	 * 
	 * @param atomName
	 * @return
	 * @throws AtomNotFoundException
	 */
	public final PdbAtom findAtom(String atomName)
			throws AtomNotFoundException {
		// Returns the first atom whose name matches exactly (case-sensitive String.equals).
		for (PdbAtom a : atoms) {
			if (a.atomName.equals(atomName)) {
				return a;
			}
		}
		logger.info("Atom >" + atomName + "< not found in a residue : "
				+ key);
		throw new AtomNotFoundException(atomName + " atom not found for residue "+key,
				atomName, 
				this);
	}
	
	/**
	 * Extracts an arraylist of atoms by their names.
	 * 
	 * @param atomNames the atom names corresponding to the atoms requested.
	 * @return arraylist of the atomns matching the name arguments.
	 */
	public final ArrayList<PdbAtom> getAtoms(String... atomNames) {
		// Results come in argument order, and a repeated name yields the same atom twice. One
		// missing name aborts the whole call with AtomNotFoundException, and no names yields an
		// empty list.
		ArrayList<PdbAtom> atms = new ArrayList<PdbAtom>();

		for (String a : atomNames) {
			atms.add(findAtom(a));
		}
		return atms;
	}
	
	/**
	 * Returns an array of atoms by their names. See also {@link #getAtoms(String...)}.
	 * 
	 * @param atomNames the atom names corresponding to the atoms requested.
	 * @return an array of of the atomns matching the name arguments.
	 */
	public final PdbAtom[] getAtomsArray(String... atomNames){
		ArrayList<PdbAtom> arrayList =getAtoms(atomNames);
		return arrayList.toArray(new PdbAtom[arrayList.size()]);
	}

	/**
	 * Add an atom to this residue.
	 * 
	 * @param atom
	 */
	public void addAtom(PdbAtom atom) {
		// Only an atom without an owner is claimed. An atom owned elsewhere keeps its owner while
		// also being listed here.
		atoms.add(atom);
		if (atom.getOwner()==null){
			atom.setOwner(this);
		}
	}

	/**
	 * Removes an atom from this residue.
	 * @param a
	 */
	public void removeAtom(PdbAtom a){
		// Removes the first equal atom only. The atom's owner is left unchanged.
		atoms.remove(a);
	}

	/**
	 * Re-numbers the atoms in this residue, starting from a given id.
	 * 
	 * @param startingid order is computed starting from this id
	 * @return the id of the end of this residue (i.e startingid + number of atoms in this residue)
	 */
	public int reorderAtoms(int startingid) {
		// Ids follow list order. For example, three atoms starting at 10 get 10, 11 and 12, and 13
		// is returned as the start for the next residue.
		int newatomid = startingid;
		for (PdbAtom a : atoms) {
			a.atomId = newatomid;
			newatomid++;
		}
		return newatomid;
	}

	public final boolean hasAtom(String atomName) {
		for (PdbAtom a : atoms) {
			if (a.atomName.equals(atomName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isHeteroGroup() {
		return false;
	}

	/**
	 * key is null until updateKey has run.
	 */
	final String getKey(){
		return key;
	}

	/**
	 * The key is cached, so call this again after changing the id, name, insertion code or owner.
	 */
	final String updateKey() {
		char icode = insCode;
		// A blank insertion code becomes '_' so the key has no spaces. For example, ALA 12 with no
		// owner gives "ALA12_".
		if (insCode == ' ') {
			icode = '_';
		}
		if (owner != null) {
			key = owner.getKey() + residueName + residueId + icode;
		} else {
			key = residueName + residueId + icode;
		}
		return key;

	}

	/**
	 * Compares the current residue object to the one provided by following the order
	 * Chain letter - residue id - insertion code from left to right. If any of those is identical the next is used to order.
	 */
	public int compareTo(Residue o) {
		// Order is chain letter, then id, then insertion code, all by raw char or int value, so '
		// ' sorts before letters. Name and type are ignored, matching equals.
		if (
			(getChainLetter() > o.getChainLetter()) 
			) {
			return 1;
		}
		if (
				(getChainLetter() < o.getChainLetter())) {
			return -1;
		}
		if (
			(residueId > o.residueId)
			) {
			return 1;
		}
		if (
				(residueId < o.residueId)) {
			return -1;
		}
		if (
			(insCode > o.insCode)
			) {
			return 1;
		}
		if (
			(insCode < o.insCode)) {
			return -1;
		}
		return 0;

	}

	/**
	 * Compares the residue object to the one provided by comparing chain letter, residue id and insertion code sequentially.
	 * If all of them match then it returns true, otherwise false.
	 * @param obj
	 */
	@Override
	public boolean equals(Object obj) {
		// The name and type are ignored. Only chain letter, id and insertion code decide equality.
		if (obj instanceof Residue){
			Residue res=(Residue) obj;
			if ((res.residueId==residueId)
					&&(res.getChainLetter()==getChainLetter())
					&&(insCode==res.insCode)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Agrees with equals: built from the chain letter, residue id and insertion code.
	 */
	@Override
	public int hashCode() {
		return (getChainLetter() * 31 + residueId) * 31 + insCode;
	}
	
	@Override
	public String toString() {
		// For example, chain A, ALA, id 12 and a blank code give "A : ALA   12 ".
		return String.format("%c : %3s %4d%c",this.getChainLetter(),this.residueName,this.residueId,this.insCode);
	}

	final public double calculateAverageBFactor() {
		double sum = 0;

		for (PdbAtom a : atoms) {
			sum += a.temperatureFactor;
		}

		// With no atoms this is 0/0 and returns NaN rather than throwing.
		return sum / atoms.size();
	}

	private Chain owner;
	private String key;

	/**
	 * The owner is not copied, so the key built here has no chain prefix.
	 */
	protected Residue(Residue r) {
		this.residueId = r.residueId;
		this.residueType = r.residueType;
		this.insCode = r.insCode;
		this.residueName = new String(r.residueName);
		for (PdbAtom a : r.atoms) {
			PdbAtom b = a.clone();
			this.addAtom(b);
		}
		updateKey();
		logger.finest("Creating a new residue as a deep copy of " + r.key);
	}

	protected final ArrayList<PdbAtom> atoms = new ArrayList<PdbAtom>(16);

	@Override
	public Residue clone() {
		return new Residue(this);
	}

	/**
	 * Copies the name, the internal id, the residue [monomer] type
	 * and the insertion code from the residue provided.
	 * 
	 * @param r the residue whose annotation will be copied
	 */
	public void annotate(Residue r) {
		// Atoms, owner and key are left unchanged, so the key stays stale until updateKey is
		// called.
		this.residueId = r.residueId;
		this.residueType = r.residueType;
		this.insCode = r.insCode;
		this.residueName = new String(r.residueName);
	}
}
