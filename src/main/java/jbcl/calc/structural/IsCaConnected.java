package jbcl.calc.structural;

import java.util.logging.Logger;

import jbcl.data.types.PdbAtom;
import jbcl.data.types.Residue;
import jbcl.util.JBCLLogger;

/**
 * This class validates CA-CA distances in a given set of residues.
 * Practically, if a set of residues contains a gap (ie. some part of the protein is missing),
 * this class checks whether consecutive residues are still connected (distance between their alpha carbons lies within the accepted range)
 */
public class IsCaConnected extends OneBodyProperty<Residue[], Boolean>
{
	/** Smallest accepted CA-CA distance of consecutive residues: a cis peptide gives 2.9 A */
	public static final double MIN_CA_DISTANCE = 2.7;

	/** Biggest accepted CA-CA distance of consecutive residues: a trans peptide gives 3.8 A */
	public static final double MAX_CA_DISTANCE = 4.0;

	public IsCaConnected()
	{
		super();
	}
	
	@Override
	public Boolean evaluate() 
	{
		//For each residue
		for (int i = 1; i < firstBody.length; i++) 
		{
			// A missing CA in either residue, or a distance outside the limits, returns false at once.
			if (!evaluate(firstBody[i-1], firstBody[i], MIN_CA_DISTANCE, MAX_CA_DISTANCE))
			{
				return false;
			}
		}
		
		// An empty or single-residue array has no pair to check and returns true.
		return true;
	}

	
	
	
	/**
	 * Calculates value for a given pair of residues.
	 * Evaluates distance from Ca atom of the first residue to the Ca atom of the second residue
	 * and validates if it lies between the given limits.
	 * @param first First residue
	 * @param second Second residue
	 * @param minDistance Smallest acceptable distance between Ca atoms of two residues
	 * @param maxDistance Biggest acceptable distance between Ca atoms of two residues
	 * @return true if both Ca atoms exist and their distance lies within the limits, false otherwise
	 */
	public static boolean evaluate(Residue first, Residue second, double minDistance, double maxDistance)
	{
		
		//Retrieve CA atoms
		PdbAtom firstCa=first.hasAtom(" CA ") ? first.findAtom(" CA ") : null;
		if (firstCa==null)
		{
			logger.info("Cannot find CA atom in a residue: "+first.toString()+"\n\tLocal geometry is incorrect");
			return false;
		}
		PdbAtom secondCa=second.hasAtom(" CA ") ? second.findAtom(" CA ") : null;
		if (secondCa==null)
		{
			logger.info("Cannot find CA atom in a residue: "+second.toString()+"\n\tLocal geometry is incorrect");
			return false;
		}
			
		
		//Calculate distance
		double distance=firstCa.distance(secondCa);
		//Distance is too small
		if (distance<minDistance)
			return false;
		//Distance is too big
		if (distance>maxDistance)
			return false;
		
		//Distance seems to be ok
		
		return true;
	}

	
	private static final Logger logger=JBCLLogger.getLogger();
	
	
	
	
	
}
