package jbcl.data.types;

import java.util.HashMap;

import jbcl.data.dict.Monomer;

/**
 * An amino acid residue that also holds amino acid frequencies and a
 * PSSM profile row, both stored as bytes over the 20 standard amino acids.
 */
public class ResidueProfile extends AAResidue {

	/**
	 * Amino acid frequencies of this position, indexed by {@link #letterIndex}.
	 */
	private byte[] aminoAcidFrequencies = new byte[20];
	
	/**
	 * PSSM profile values of this position, indexed by {@link #letterIndex}.
	 */
	private byte[] pssm = new byte[20];
	
	public ResidueProfile() {
		super(0, Monomer.get("UNK"));
	}
	
	public ResidueProfile(AAResidue r) {
		super(r);
		// Marks the residue's own letter at 100 and leaves the other 19 at zero. A letter outside
		// the table (X for UNK, or a non-standard residue) leaves all 20 at zero.
		if (letterIndex.containsKey(r.residueType.getChar()))
			setAminoAcidFrequency(r.residueType.getChar(), (byte) 100);
	}

	/**
	 * Deep copy of a residue profile
	 * @return
	 */
	@Override
	public ResidueProfile clone() {
		// The copy constructor writes 100 at one letter. This loop then overwrites all 20 entries
		// so the clone matches this profile exactly.
		ResidueProfile r = new ResidueProfile(this);
		for(int i=0;i<20;i++){
			r.aminoAcidFrequencies[i]=aminoAcidFrequencies[i];
			r.pssm[i]=pssm[i];
		}
		return r;
	}
	
	/**
	 * Create a profile residue with a residue id and a sequence harcoded to a symbol. 
	 * @param id
	 * @param c
	 */
	public ResidueProfile(int id, char c) {
		super(id, c);
	}

	public ResidueProfile(int id, char type, char shape) {
		super(id, type, shape);
	}

	public byte[] getPssm() {
		// Returns the internal array, so writes to it change this profile.
		return pssm;
	}

	public byte getPssm(char c) {
		// A letter outside the 20 codes, including lowercase, has no index, and unboxing the null
		// throws NullPointerException.
		return pssm[letterIndex.get(c)];
	}

	public void setPssm(char c, byte v) {
		this.pssm[letterIndex.get(c)]=v;
	}

	public void setPssm(byte[] newpssm) {
		// Only the first 20 entries are copied, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0;i<20;i++)
			pssm[i]=newpssm[i];
	}

	public void setAminoAcidFrequency(char c,byte value) {
		aminoAcidFrequencies[letterIndex.get(c)]=value;
	}

	public byte getAminoAcidFrequency(char c) {
		return aminoAcidFrequencies[letterIndex.get(c)];
	}

	public byte[] getAminoAcidFrequency() {
		return aminoAcidFrequencies;
	}

	public void setAminoAcidFrequency(byte[] aafreqs) {
		for(int i=0;i<20;i++)
			aminoAcidFrequencies[i]=aafreqs[i];
	}
	
	public static ResidueProfile[] createProfileResidues(AAResidue[] sequence) {
		ResidueProfile[] a;
		a = new ResidueProfile[sequence.length];
		for (int i = 0; i < sequence.length; i++) {
			a[i] = new ResidueProfile(sequence[i]);
		}
		return a;
	}
	
    private static final long serialVersionUID = 7L;

	/**
	 * Maps a one-letter amino acid code to its position in the profile arrays.
	 */
	private static final HashMap<Character, Integer> letterIndex=new HashMap<Character, Integer>();
	
	static{
		// The string order fixes the array positions: G is 0, A is 1, W is 19.
		for(int i=0;i<"GASCVTIPMDNLKEQRHFYW".length();i++){
			letterIndex.put("GASCVTIPMDNLKEQRHFYW".charAt(i), i);
		}
	}

	
}
