/*
 * Lists the metadata fields that parsers report, each with a label padded with spaces to one width
 * so values printed after the labels line up.
 */
package jbcl.data;

import jbcl.util.Key;

/**
 * Only keywords with descriptions should be returned by parsers
 * 
 *
 */
public enum Keywords implements Key{
	
	PDB_CODE        ("PDB code:        "),
	RESOLUTION      ("Resolution:      "),
	METHOD          ("Method:          "),
	HOW_SOLVED      ("Solved by:       "),
	MODEL_ID        ("Model id:        "),
	TITLE   		("Title:           "),
	CHAIN_CODE      ("Chain code:      "),
	START_RES       ("First residue:   "),
	END_RES         ("Last residue:    "),
	R_VALUE         ("R-value:         "),
	R_FREE          ("R-free:          "),
	ORGANISM        ("Organism:        "),
	CLASSIFICATION  ("Classification:  "),
	REVISION_DATE   ("Revision date:   "),
	DEPOSITION_DATE ("Deposition date: "),
	KEYWORDS 		("Keywords:        "),
	DB_REFERENCE    ("Database ref:    "),
	
	LENGTH          ("Frame length:    "),
	
	ENERGY			("Energy:          "),
	
	TRA_VALUE1		("Custom field 1:  "),
	TRA_VALUE2		("Custom field 2:  "),
	
	SCOP_SCCS		("SCOP sccs id:    "),
	SCOP_VERSION	("SCOP version:    "),
	SCOP_SID		("SCOP sid id:     "),
	SCOP_SUN		("SCOP sun id:     "),
	
	REGION			("Protein region:  ")
	
	;
	
	/**
	 * describe and toString both return the padded label, so printing a constant yields e.g.
	 * "Resolution:      " rather than the constant name.
	 */
	public final String describe(){ return description; }
	@Override
	public final String toString() { return description; }
	/**
	 * Gives all constants in declaration order from any single constant.
	 */
	public final Keywords[] getValues() { return Keywords.values(); }
	
	private Keywords(String description){
		this.description = description;
	}
	
	private String description;

}
