package jbcl.data.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import jbcl.data.formats.DSSP;
import jbcl.util.JBCLLogger;

/** <p>A secondary structure element representation.</p>
*  <p>A secondary structure element is a contiguous run of residues sharing the same secondary structure
* letter (one of [GHIBEC]); it keeps these residues together with its first and last residue.</p>
* 
*/
public class SecondaryStructureElement implements Comparable<SecondaryStructureElement>,Iterable<AAResidue>{
	
	/** This list keeps the residues of this ss element. */
	public ArrayList<AAResidue> residues = null;
	public AAResidue firstResidue = null;
	public AAResidue lastResidue = null;
	public final char ssLetter;
	
	/**
	 * Copies the residue references into a new list, so later changes to the passed array do not
	 * change this element's list. An empty array is logged and then rejected.
	 */
	public SecondaryStructureElement(AAResidue[] residues,char ssLetter) throws NoSuchElementException {
		super();
		if (residues.length==0){
			logger.severe("The array of residues constituing a secondary structure element may not be empty.\n\tElement of type '"+ssLetter+"' cannot be creted");
			throw new NoSuchElementException("The array of residues constituing a secondary structure element may not be empty.\n\tElement of type '"+ssLetter+"' cannot be creted");
		}
		this.ssLetter=ssLetter;
		this.residues=new ArrayList<AAResidue>();
		for (AAResidue ar : residues){
			this.residues.add(ar);
		}
		// The first and last residues are taken by array position, not by residue id.
		this.firstResidue = residues[0];
		this.lastResidue = residues[residues.length - 1];
	}
	/**
	 * Same rules as the array constructor: the list is copied, and an empty list is logged and
	 * rejected.
	 */
	public SecondaryStructureElement(List<AAResidue> list,char ssLetter) throws NoSuchElementException{
		super();
		if (list.size()==0){
			logger.severe("The array of residues constituing a secondary structure element may not be empty.\n\tElement of type '"+ssLetter+"' cannot be creted");
			throw new NoSuchElementException("The array of residues constituing a secondary structure element may not be empty.\n\tElement of type '"+ssLetter+"' cannot be creted");
		}
		this.ssLetter=ssLetter;
		this.residues = new ArrayList<AAResidue>();
		this.residues.addAll(list);
		this.firstResidue = list.get(0);
		this.lastResidue = list.get(list.size() - 1);
	}

	public final int length(){
        return residues.size();
  }
  
  /**
   * Writes this element's letter into every residue it holds and sets the confidence to a fixed 9.
   */
  public final void annotateResiduesSs(){
  	for (AAResidue ar : residues){
  		ar.ssLetter=ssLetter;
  		ar.ssConfidence=9;
  	}
  }
  
	@Override
  public String toString(){
  	// Prints '_' as the chain when the first residue has no owner.
  	char ch ='_';
  	if (firstResidue.getOwner()!=null)
  		ch=firstResidue.getOwner().chainId;
    return (""+ssLetter+" : "+ch+" "+firstResidue.residueName+firstResidue.residueId+" - "+
    		lastResidue.residueName+lastResidue.residueId);
  }
  
  public String show() {
    StringBuilder sb = new StringBuilder();
    sb.append(toString()).append(" :\n");
    for (AAResidue ar : residues) {
      sb.append(ar.toString()).append("\n");
    }
    return sb.toString();
  }
	@Override
	public int compareTo(SecondaryStructureElement sse) {
		int i;
		if ((i=firstResidue.getOwner().compareTo(sse.firstResidue.getOwner()))!=0)
			return i;
		return firstResidue.compareTo(sse.firstResidue);
	}

	@Override
	public Iterator<AAResidue> iterator() {
		return residues.iterator();
	}

	//Utility methods
	
	/** This method parses the secondary structure of residues and generates a list of Strand/Helix elements.
	 * 
	 * @param residues an array of AA residues assigned secondary structure elements
	 * @return list of secondary structure elements
	 */
	public final static ArrayList<SecondaryStructureElement> parseSecondaryStructure(AAResidue[] residues){
		// Starting as 'C' means leading coil residues join the coil run and are dropped when the
		// first other letter appears.
		char c='C';
		ArrayList<AAResidue> array = new ArrayList<AAResidue> ();
		ArrayList<SecondaryStructureElement> list = new ArrayList<SecondaryStructureElement> ();
		for (int i = 0; i <= residues.length; i++) {
			// A run is emitted when a residue with a different letter follows it, or at the end of
			// the array. The emitted run holds the residues collected under the previous letter c.
			if (i == residues.length || residues[i].ssLetter != c) {
				switch (c) {
				case 'H':
					// The list is copied by the constructor, so clearing it below does not empty
					// the element.
					list.add(new Helix(array, Helix.HelixTypes.RightAlpha));
					break;
				case 'I':
					list.add(new Helix(array, Helix.HelixTypes.RightPi));
					break;
				case 'E':
				// 'E' and 'B' both give a Strand of type Other.
				case 'B':
					list.add(new Strand(array, Strand.StrandTypes.Other));
					break;
				case 'G':
					list.add(new Helix(array, Helix.HelixTypes.Right310));
					break;
				// Coil and any letter other than H, I, E, B and G produce no element.
				default:
					break;
				}
				array.clear();
				if (i == residues.length) break;
				c = residues[i].ssLetter;
				// A new coil run does not keep its first residue. Later coil residues still go in
				// through the else branch and are discarded at the next change.
				if (residues[i].ssLetter != 'C')
					array.add(residues[i]);
			} else
				array.add(residues[i]);

		}
		return list;
	}
	
	//Static methods
	
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("\nThe program reads a DSSP file and lists secondary structure elements");
			System.err.println("USAGE: java jbcl.data.types.SecondaryStructureElement file.dssp");
			// Without a file argument, the usage text goes to stderr and the program exits with
			// status 0.
			System.exit(0);
		}
		DSSP dssp = new DSSP(args[0]);
		for (ProteinChain pc : dssp.getProtein("").getProteinChains()){
			AAResidue[] residues=pc.getResiduesArray();
			ArrayList<SecondaryStructureElement> list=parseSecondaryStructure(residues);
			for (SecondaryStructureElement sse: list){
				String seq="";
				// The chain is read from the element's first residue.
				char chain=sse.residues.get(0).getChainLetter();
				for (AAResidue r : sse.residues)
					seq+=r.residueType.getChar();
				System.out.println(sse+" "+chain+" "+seq);
			}
		}
	}
	
	private static final Logger logger = JBCLLogger.getLogger();
}
