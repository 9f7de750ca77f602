/*
 * Builds Molecule bond graphs from PDB residues, chains or whole structures using distances alone.
 * Atoms within a residue bond when closer than the sum of their covalent radii plus a threshold.
 * addResidue adds one residue's atoms and bonds, links its N to the previous residue's C, and
 * returns its own C, which bindChain passes along the chain. Cysteine S atoms are then bonded to
 * each other as disulfides.
 */
package jbcl.chemistry;

import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.data.dict.AtomType;
import jbcl.data.dict.BondType;
import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;
import jbcl.data.dict.PdbElementTypeDecoder;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Atom;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Residue;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;

public class ProteinMolecule {

	/**
	 * The N of a residue bonds to the previous C only when strictly closer than this.
	 */
	public static final double MAX_C_N_BOND_LENGTH = 1.5;
	
	/**
	 * Slack added to summed radii: atoms with radii a and b bond at distances up to a+b+0.3.
	 */
	public static final double MAX_BOND_THRESHOLD = 0.3;
	
	public static Molecule create(AAResidue residue) {
		Molecule molecule = new Molecule();
		
		ProteinMolecule.addResidue(null, residue, molecule);
		
		return molecule;
	}
	
	public static Molecule create(ProteinChain chain) {
		Molecule molecule = new Molecule();
		
		bindChain(chain, molecule);
		
		return molecule;
	}
	
	/**
	 * Each chain is bonded on its own first, and then cysteine S pairs are searched over the whole
	 * molecule, so bonds between chains are found too.
	 */
	public static Molecule create(Structure structure) {
		Molecule molecule = new Molecule();
		
		Monomer cys = Monomer.get("CYS");

		for (ProteinChain chain : structure.getProteinChains()) {
			ProteinMolecule.bindChain(chain, molecule);
		}
		
		// The S-S cutoff is the sum of two S radii plus the threshold. An atom is not paired with
		// itself, and pairs already bonded by bindChain are skipped at the getBond check.
		double maxCovalentBondLength = 2 * ProteinMolecule.covalentRadii.findDouble("S") + ProteinMolecule.MAX_BOND_THRESHOLD;
		LinkedList<Atom> atoms = molecule.getAtoms();
		for (Atom atom1 : atoms) {
			if (atom1.atomType != AtomType.S) {
				continue;
			}
			// An S atom that is not a PdbAtom has no owning residue to test as cysteine, so it
			// aborts with IllegalArgumentException.
			if (!(atom1 instanceof PdbAtom)) {
				ProteinMolecule.log.severe("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
				throw new IllegalArgumentException("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
			}
			if (((PdbAtom)atom1).getOwner().residueType != cys) {
				continue;
			}
			for (Atom atom2 : atoms) {
				if (atom2.atomType != AtomType.S) {
					continue;
				}
				if (!(atom2 instanceof PdbAtom)) {
					ProteinMolecule.log.severe("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
					throw new IllegalArgumentException("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
				}
				if (((PdbAtom)atom2).getOwner().residueType != cys) {
					continue;
				}
				if (atom1 == atom2 || molecule.getBond(atom1, atom2) != null) {
					continue;
				}
				if (atom1.distance(atom2) <= maxCovalentBondLength) {
					molecule.bindAtoms(atom1, atom2, BondType.SINGLE);
				}
			}
		}
		
		return molecule;
	}
	
	/**
	 * Uses the same radius rule as addResidue and tests each pair j<i once, but adds no peptide
	 * link.
	 */
	public static Molecule create(Residue residue) {
		Molecule molecule = new Molecule();
		
		PdbAtom[] atomsArray = residue.getAtomsArray();
		for (int i=0; i<atomsArray.length; i++) {
			molecule.addAtom(atomsArray[i]);
		}
		for (int i=1; i<atomsArray.length; i++) {
			double maxCovalentBondLength = 
				covalentRadii.findDouble(PdbElementTypeDecoder.getElement(atomsArray[i].atomName).name()) + 
				ProteinMolecule.MAX_BOND_THRESHOLD;
			for (int j=0; j<i; j++) {
				double maxBondLength = ProteinMolecule.covalentRadii.findDouble(
						PdbElementTypeDecoder.getElement(atomsArray[j].atomName).name()) + maxCovalentBondLength;
				if (atomsArray[i].distance(atomsArray[j]) <= maxBondLength) {
					molecule.bindAtoms(atomsArray[i], atomsArray[j], BondType.SINGLE);
				}
			}
		}
		
		return molecule;
	}

	/**
	 * An empty chain fails at residuesArray[0]. A residue lacking C is only logged, and addResidue
	 * then gets null, so the next residue has no peptide bond.
	 */
	private static void bindChain(ProteinChain chain, Molecule molecule) {
		AAResidue[] residuesArray = chain.getResiduesArray();
		Monomer cys = Monomer.get("CYS");
		PdbAtom carbonA = ProteinMolecule.addResidue(null, residuesArray[0], molecule);
		for (int i=1; i<residuesArray.length; i++) {
			if (carbonA == null) {
				ProteinMolecule.log.severe("Residue " + residuesArray[i-1] + " lacks a backbone C atom and cannot be bound to the very next residue");
			}
			carbonA = ProteinMolecule.addResidue(carbonA, residuesArray[i], molecule);
		}
		for (Atom atom1 : molecule.getAtoms()) {
			if (atom1.atomType != AtomType.S) {
				continue;
			}
			if (!(atom1 instanceof PdbAtom)) {
				ProteinMolecule.log.severe("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
				throw new IllegalArgumentException("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
			}
			if (((PdbAtom)atom1).getOwner().residueType != cys) {
				continue;
			}
			// Stopping at atom1 tests each S pair once against earlier atoms, with a fixed 3.0
			// cutoff. getAtoms also holds earlier chains' atoms when called from
			// create(Structure).
			for (Atom atom2 : molecule.getAtoms()) {
				if (atom1 == atom2) {
					break;
				}
				if (atom2.atomType != AtomType.S) {
					continue;
				}
				if (!(atom2 instanceof PdbAtom)) {
					ProteinMolecule.log.severe("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
					throw new IllegalArgumentException("Cannot create a ProteinMolecule object holding atoms which are not PdbAtoms");
				}
				if (((PdbAtom)atom2).getOwner().residueType != cys) {
					continue;
				}
				if (atom1.distance(atom2) < 3.0) {
					molecule.bindAtoms(atom1, atom2, BondType.SINGLE);
				}
			}
		}		
	}
	
	private static PdbAtom addResidue(Atom carbonA, AAResidue residue, Molecule molecule) {
		PdbAtom atom;

		PdbAtom[] atomsArray = residue.getAtomsArray();
		for (int i=0; i<atomsArray.length; i++) {
			molecule.addAtom(atomsArray[i]);
		}
		for (int i=1; i<atomsArray.length; i++) {
			double maxCovalentBondLength = 
				covalentRadii.findDouble(PdbElementTypeDecoder.getElement(atomsArray[i].atomName).name()) + 
				ProteinMolecule.MAX_BOND_THRESHOLD;
			for (int j=0; j<i; j++) {
				double maxBondLength = ProteinMolecule.covalentRadii.findDouble(PdbElementTypeDecoder.getElement(atomsArray[j].atomName).name()) + maxCovalentBondLength;
				if (atomsArray[i].distance(atomsArray[j]) <= maxBondLength) {
					molecule.bindAtoms(atomsArray[i], atomsArray[j], BondType.SINGLE);
				}
			}
		}
		
		atom = null;
		for (int i=0; i<atomsArray.length; i++) {
			// Names are matched exactly as padded four-character PDB names, spaces included.
			if (atomsArray[i].atomName.compareTo(" N  ")==0) {
				atom = atomsArray[i];
				break;
			}
		}
		if (carbonA != null) {
			if (atom == null) {
				ProteinMolecule.log.severe("The residue " + residue.toString() + " lacks backbone N atom and cannot be bound to the preceding residue");
			} else if (atom.distance(carbonA) < ProteinMolecule.MAX_C_N_BOND_LENGTH) {
				molecule.bindAtoms(carbonA, atom, BondType.SINGLE);
			}
		}
		// The C returned here becomes carbonA for the next residue, or null if this residue has
		// none.
		for (int i=0; i<atomsArray.length; i++) {
			if (atomsArray[i].atomName.compareTo(" C  ")==0) {
				return atomsArray[i];
			}
		}
		return null;
	}
	
	private static final Dictionary covalentRadii = new Dictionary(Dictionary.Dictionaries.CovalentRadii);
	private static final Logger log = JBCLLogger.getLogger();
}
