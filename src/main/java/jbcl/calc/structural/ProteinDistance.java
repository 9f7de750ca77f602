package jbcl.calc.structural;

import jbcl.data.types.Atom;

/**
 * A measure of the distance (or similarity) between two structures given as arrays of atoms
 * paired by position. {@link Crmsd}, {@link Drmsd}, {@link GDT} and {@link LCS} create their
 * measures as anonymous subclasses.
 */
public abstract class ProteinDistance
{
	/**
	 * @param first atoms of the first structure
	 * @param second atoms of the second structure, in the order of the first
	 * @return the value of this measure for the two structures
	 */
	public abstract double calculate(Atom[] first, Atom[] second);
}
