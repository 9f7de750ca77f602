/*
 * Holds a chain as three parallel arrays of equal length: monomers, residue ids and one secondary
 * structure letter per position, plus a Metadata header and a free-text description. Each
 * constructor fills all three from a different source and sets the letter to coil 'C' unless the
 * source carries letters. Accessors index by zero-based array position, not by residue id.
 * createResiduesArray turns the arrays back into residue objects.
 */
package jbcl.data.types;

import java.util.List;

import jbcl.data.Keywords;
import jbcl.data.dict.Monomer;
import jbcl.util.Metadata;

public class Sequence {
	/**
	 * Position i of residueIds, monomers and secondaryStructure describes the same residue, and
	 * every constructor sizes all three from the same input length.
	 */
	private int[] residueIds;
	private Monomer[] monomers;
	private String secondaryStructure;
	public String description = "";
	public final Metadata<Keywords> header;

	public Sequence(Monomer[] myMonomers) {
		monomers = new Monomer[myMonomers.length];
		residueIds = new int[myMonomers.length];
		header = new Metadata<Keywords>();
		char[] charVector = new char[myMonomers.length];
		for (int i = 0; i < residueIds.length; i++) {
			// Ids are 1-based by position, so the third monomer gets id 3.
			residueIds[i] = i + 1;
			charVector[i] = 'C';
		}
		System.arraycopy(myMonomers, 0, monomers, 0, monomers.length);
		secondaryStructure = new String(charVector);
	}

	public Sequence(Monomer[] sequence, int start) {
		this.header = new Metadata<Keywords>();
		monomers = new Monomer[sequence.length];
		residueIds = new int[sequence.length];
		char[] c = new char[sequence.length];
		for (int i = 0; i < residueIds.length; i++) {
			// Ids begin at start, so start 5 over three monomers gives 5, 6, 7.
			residueIds[i] = start+i;
			c[i] = 'C';
		}
		System.arraycopy(sequence, 0, monomers, 0, monomers.length);
		secondaryStructure = new String(c);
	}

	public Sequence(List<Monomer> residues) {
		monomers = new Monomer[residues.size()];
		residueIds = new int[residues.size()];
		header = new Metadata<Keywords>();
		char[] ch = new char[residues.size()];

		int i = 0;
		for (Monomer m : residues) {
			monomers[i] = m;
			residueIds[i] = i + 1;
			ch[i] = 'C';
			i++;
		}
		secondaryStructure = new String(ch);
	}

	public Sequence(List<Monomer> residues, int start) {
		monomers = new Monomer[residues.size()];
		residueIds = new int[residues.size()];
		header = new Metadata<Keywords>();
		char[] ch = new char[residues.size()];

		int i = 0;
		for (Monomer m : residues) {
			monomers[i] = m;
			residueIds[i] = start + i;
			ch[i] = 'C';
			i++;
		}
		secondaryStructure = new String(ch);
	}
	
	public Sequence(NResidue[] residues){
		monomers = new Monomer[residues.length];
		header = new Metadata<Keywords>();
		residueIds = new int[residues.length];
		char[] ch = new char[residues.length];
		for (int i = 0; i < residueIds.length; i++) {
			// The ids come from the residues. The secondary structure is coil 'C'.
			residueIds[i] = residues[i].residueId;
			monomers[i] = residues[i].residueType;
			ch[i] = 'C';
		}
		secondaryStructure = new String(ch);
	}

	public Sequence(AAResidue[] residues) {
		monomers = new Monomer[residues.length];
		header = new Metadata<Keywords>();
		residueIds = new int[residues.length];
		char[] ch = new char[residues.length];
		for (int i = 0; i < residueIds.length; i++) {
			residueIds[i] = residues[i].residueId;
			monomers[i] = residues[i].residueType;
			// Of the constructors built from residue or atom arrays, only this one keeps the
			// residues' own secondary structure letters.
			ch[i] = residues[i].ssLetter;
		}
		secondaryStructure = new String(ch);
	}

	public Sequence(PdbAtom[] residues) {
		monomers = new Monomer[residues.length];
		header = new Metadata<Keywords>();
		residueIds = new int[residues.length];
		char[] ch = new char[residues.length];
		for (int i = 0; i < residueIds.length; i++) {
			// One entry is made per atom, with its id and type taken from the owning residue, so
			// several atoms of one residue give repeated entries.
			residueIds[i] = residues[i].getOwner().residueId;
			monomers[i] = residues[i].getOwner().residueType;
			ch[i] = 'C';
		}
		secondaryStructure = new String(ch);
	}

	public Sequence(String mySequence) {
		monomers = new Monomer[mySequence.length()];
		header = new Metadata<Keywords>();

		residueIds = new int[mySequence.length()];
		char[] charVector = new char[mySequence.length()];
		for (int i = 0; i < residueIds.length; i++) {
			residueIds[i] = i + 1;
			// A character whose Monomer id is negative, or for which Monomer.get gives null, is
			// stored as the "UNK" monomer instead.
			monomers[i] = (Monomer.getId(mySequence.charAt(i)) < 0) ? null : Monomer.get(mySequence.charAt(i));
			if (monomers[i] == null)
				monomers[i] = Monomer.get("UNK");
			charVector[i] = 'C';
		}
		secondaryStructure = new String(charVector);
	}

	public Sequence(String mySequence, String ssList) {
		monomers = new Monomer[mySequence.length()];
		header = new Metadata<Keywords>();
		residueIds = new int[mySequence.length()];
		char[] charVector = new char[mySequence.length()];
		for (int i = 0; i < residueIds.length; i++) {
			residueIds[i] = i + 1;
			monomers[i] = (Monomer.getId(mySequence.charAt(i)) < 0) ? null : Monomer.get(mySequence.charAt(i));
			if (monomers[i] == null)
				monomers[i] = Monomer.get("UNK");
			// A shorter ssList is padded with coil and extra letters are ignored, so "ACD" with
			// "HH" yields "HHC".
			if (i < ssList.length())
				charVector[i] = ssList.charAt(i);
			else
				charVector[i] = 'C';
		}
		secondaryStructure = new String(charVector);
	}

	public final int length(){
        return monomers.length;
  }
  
  public boolean isNucleicSequence(){
  	
  		// Only the first monomer is checked, so an empty sequence throws
  		// ArrayIndexOutOfBoundsException and a mixed sequence is judged by its start.
  		return monomers[0].isNucleotide();
  }
  
  public boolean isProteinSequence(){
	  		return monomers[0].isAminoAcid(); 
  }

	/**
	 * Builds new AAResidue objects on each call, pairing each id with its monomer and copying the
	 * stored secondary structure letter.
	 */
	public final AAResidue[] createResiduesArray() {
		AAResidue[] myAAResiduesArray = new AAResidue[residueIds.length];
		for (int i = 0; i < residueIds.length; i++) {
			myAAResiduesArray[i] = new AAResidue(residueIds[i], monomers[i]);
			myAAResiduesArray[i].ssLetter=secondaryStructure.charAt(i);
		}
		return myAAResiduesArray;
	}
	
	/**
	 * Returns the internal array itself, so changes to it alter this sequence.
	 */
	public Monomer[] getEntitiesArray(){
		return monomers;
	}
	
	public Monomer getEntity(int i){
		return monomers[i];
	}
	
	/**
	 * at is an array position, not a residue id, so a sequence built with start 5 gives getid(0)
	 * == 5.
	 */
	public int getid(int at){
		return residueIds[at];
	}
	
	public char getSecondary(int at){
		return secondaryStructure.charAt(at);
	}

	public String toString() {
		char[] residues = new char[monomers.length];
		for (int i = 0; i < monomers.length; i++) {
			residues[i] = monomers[i].getChar();
		}
		return new String(residues);
	}

	public String toStringSecondary() {
		return secondaryStructure;
	}

}
