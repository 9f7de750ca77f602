package jbcl.data.types;

import java.util.Arrays;
import java.util.LinkedList;

import jbcl.util.CmdArgs;

/**
 * Base for selectors that pick chains by letter and residues by number. Both selections are kept
 * sorted so that Arrays.binarySearch can be used on them.
 */
public abstract class ResidueSelector {

	/**
	 * Creates a new residue selector.
	 * 
	 * @param chains a string containing a comma-separated list of chain identifiers
	 * @param residues a string containing a comma-separated list of residue ids
	 */

	public ResidueSelector(final String chains, final String residues){
		if (chains==null){
			chainsSelection=new char[0];
		}else if(chains.length()==0){
			chainsSelection=new char[0];
		}else{
			setChainSelection(chains);
		}

		if (residues==null){
			residueSelection=new int[0];
		}else if(residues.length()==0){
			residueSelection=new int[0];
		}else{
			setResidueSelection(residues);
		}
		selectorString=chains+"."+residues;
	}
	
	/**
	 * Creates a new residue selector.
	 * 
	 * @param selectorString a string in the format chains.residues, with chains being comma-separated chain identifiers and residues being comma-separated identifiers.
	 */
	public ResidueSelector(final String selectorString){
		this.selectorString=selectorString;
		// FIELD_DELIMITER is a regex for a literal dot, so "A,B.10,12" splits into "A,B" and
		// "10,12". Because split drops trailing empty strings, "A." gives one field, while ".10"
		// gives an empty chain field and "10".
		String[] fields=selectorString.split(FIELD_DELIMITER);
		// With more than two fields, neither branch runs and both selections stay null.
		if (fields.length==2){
			if (fields[0].length()==0){
				chainsSelection=new char[0];
			}else{
				setChainSelection(fields[0]);
			}
			if (fields[1].length()==0){
				residueSelection=new int[0];
			}else{
				setResidueSelection(fields[1]);
			}
		}
		if (fields.length==1){
			// A single field is read as residues if any character is a digit, otherwise as chains.
			// For example, "A,B" selects chains and "5,7" selects residues, so a digit chain id
			// cannot be given on its own.
			boolean isResidue=false;
			for(char c:fields[0].toCharArray()){
				if (Character.isDigit(c)){
					isResidue=true;
					break;
				}
			}
			if (isResidue){
				setResidueSelection(fields[0]);
				chainsSelection=new char[0];
			}else{
				setChainSelection(fields[0]);
				residueSelection=new int[0];
			}
		}
	}

	@Override
	public String toString(){
		return selectorString;
	}
	
	/**
	 * Shows a comma separated list of the identifiers of selected chains.
	 * @return
	 */
	public String showSelectedChains(){
		if (chainsSelection.length==0){
			return new String("");
		}
		// Each letter after the first takes a comma plus the letter. For example, {A,B,C} needs
		// 3*2-1 = 5 chars and gives "A,B,C".
		char[] arr=new char[(chainsSelection.length<<1)-1];
		arr[0]=chainsSelection[0];
		for(int i=1;i<chainsSelection.length;i++){
			arr[(i<<1)-1]=',';
			arr[i<<1]=chainsSelection[i];
		}
		return new String(arr);
	}
	
	/**
	 * Shows a comma separated list of the identifiers of selected residues.
	 * @return
	 */
	public String showSelectedResidues(){
		if (residueSelection.length==0){
			return new String("");
		}
		StringBuilder sb= new StringBuilder();
		sb.append(residueSelection[0]);
		for(int i=1;i<residueSelection.length;i++){
			sb.append(',');
			sb.append(residueSelection[i]);
		}
		return sb.toString();
	}

	public boolean selectsChain(char chain){
		// binarySearch is valid only because setChainSelection sorts the array.
		if (Arrays.binarySearch(chainsSelection, chain)>=0){
			return true;
		}else{
			return false;
		}
	}

	public abstract boolean selectsResidue(int resid);

	public abstract LinkedList<Residue> returnSelected(Structure mol);
	
	/**
	 * Returns a list of the residues matching the residue selection in all chains. Does not affect the initial structure
	 * 
	 * @param mol
	 *            Molecule to be searched.
	 * @return List of the matching residues.
	 */
	public abstract LinkedList<Residue> returnResidues(Structure mol);

	/**
	 * Returns the selected chains of the structure, or null if no chain selection is set.
	 * 
	 * @return
	 */
	public LinkedList<Chain> returnChains(Structure mol) {
		// The selection is null only when the constructor set neither field. An empty selection
		// returns an empty list instead.
		if (chainsSelection == null) {
			return null;
		}
		LinkedList<Chain> chains = new LinkedList<Chain>();

		for (Chain c : mol.getChainsArray()) {
			if (Arrays.binarySearch(chainsSelection, c.chainId)>=0) {
				chains.add(c);
			}
		}
		return chains;
	}

	/**
	 * Removes the selected residues from the given structure. Affects the initial structure.
	 * 
	 * @param mol
	 */
	public abstract void removeSelected(Structure mol);

	/**
	 * Removes the selected chains from the given structure. Affects the initial structure.
	 * 
	 * @param mol
	 */
	public void removeChains(Structure mol) {
		if (chainsSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			if (Arrays.binarySearch(chainsSelection, c.chainId)>=0){
				mol.removeChain(c);
			}
		}
	}
	
	public abstract void removeResidues(Structure mol);

	/**
	 * Keeps selected residues. Affects the initial structure.
	 * @param mol
	 */
	public abstract void keepSelected(Structure mol) ;

	/**
	 * Keeps selected chains only. Affects the initial structure.
	 * @param mol
	 */
	public void keepChains(Structure mol){
		if (chainsSelection == null) {
			return;
		}
		for (Chain c : mol.getChainsArray()) {
			// With an empty chain selection every search misses, so every chain is removed.
			if (Arrays.binarySearch(chainsSelection, c.chainId)<0){
				mol.removeChain(c);
			}
		}
	}

	/**
	 * Keeps selected residues only. Affects the initial structure.
	 * @param mol
	 */
	public abstract void keepResidues(Structure mol);

	/**
	 * Regex form of a literal dot, for String.split.
	 */
	public static final String FIELD_DELIMITER="\\.";
	/**
	 * Sorted array containing the letters of the chains to be included in a selection.
	 */
	protected char[] chainsSelection =null;

	/**
	 * Sorted integer array containing the residue ids (indexing) of elements to be selected.
	 */
	protected int [] residueSelection = null;

	/**
	 * The selector as a string
	 */
	protected final String selectorString;
	
	protected void setChainSelection(String chains){
		// Sorting here keeps every binarySearch lookup valid. Duplicate letters are allowed and do
		// not change the result.
		this.chainsSelection =CmdArgs.parseToCharsArray(chains);
		Arrays.sort(this.chainsSelection);
	}
	
	protected void setResidueSelection(String residues){
		this.residueSelection =CmdArgs.parseToIntegersArray(residues);
		Arrays.sort(this.residueSelection);
	}
	

}
