package jbcl.calc.structural;

import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.formats.DSSP;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Helix;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.SecondaryStructureElement;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * Calculates best axis of a given helix structure.
 * The Kahn algorithm is implemented. 
 * Initial and terminal points are not used as middle points of the calculation,
 * therefore algorithm is invoked only for points (p_{i}) from 2 to n-1, where n is the helix length (number of residues).
 */
public class HelixAxisKahn extends OneBodyProperty<Vector3D[], Vector3D> 
{
	//Vectors which contribute to the final value of this property
	private Vector3D[] axisVectors;
	
	/**
	 * Extends the OneBody generic
	 * @param Ca An array of CA coordinates present in a model/helix (at least four atoms supported)
	 */
	public HelixAxisKahn(Vector3D[] Ca)
	{
		super(Ca);
		// Needs at least four points. Three give an empty array, on which evaluate fails at
		// axisVectors[0], and fewer give a negative array size.
		axisVectors=new Vector3D[Ca.length-3];
		
		for (int i = 0; i < axisVectors.length; i++) 
			axisVectors[i]=new Vector3D(0);
		
	}

	/**
	 * Additionally returns middle vectors which contribute to the axis (middle axis points).
	 * @return  Array with axis points (p_i in the original paper). Array length is the number of points minus 3
	 */
	public Vector3D[] evaluateSeparately()
	{
		// Returns the internal array. Later evaluate calls overwrite the same vectors.
		computeAxisVectors();
		return axisVectors;
	}
	
	
	
	@Override
	public Vector3D evaluate() 
	{
		computeAxisVectors();
		
		// Copied so that summing leaves axisVectors[0] unchanged.
		Vector3D toRet=new Vector3D(axisVectors[0]);
		
		for (int i = 1; i < axisVectors.length; i++) 
		{
			toRet.add(axisVectors[i]);
		}
		
		return toRet;
	}


	
	//Computes helix axis vectors
	private final void computeAxisVectors()
	{
		Vector3D previous=new Vector3D();
		Vector3D subUnitV2=new Vector3D();
		Vector3D subUnitV1=new Vector3D();
		
		// Builds n-2 bisectors, one per interior point. Consecutive bisector pairs give the n-3
		// axis vectors, and axisVectors[j] depends on points j..j+3.
		for (int i = 0; i < firstBody.length-2; i++) 
		{
			subUnitV1.set(firstBody[i+2]);
			subUnitV1.sub(firstBody[i+1]);
			subUnitV1.normalize();
			subUnitV2.set(firstBody[i]);
			subUnitV2.sub(firstBody[i+1]);
			subUnitV2.normalize();
			// The sum of the two unit vectors, normalized, points along the bisector of the angle
			// at point i+1.
			subUnitV2.add(subUnitV1);
			subUnitV2.normalize();
				
			if (i==0) //There is no axis for the first atom
				previous.set(subUnitV2);
			else // (i>0)
			{
				// The operand order (current, previous) fixes the axis sign. The product is not
				// normalized, so evaluate weights each vector by its magnitude.
				Vector3D.vectorProduct( subUnitV2, previous, axisVectors[i-1]);
				previous.set(subUnitV2);
			}
		}
	}
	
	/**
	 * Searches the axis of a helix provided as a list of residues
	 * @param residues Residues of a helix
	 * @return Axis of a helix
	 * @throws NoDataAcquiredException If fewer than four residues are given
	 */
	public static HelixAxisKahn findAxis(AAResidue[] residues)
	{
		//If less than 4 residues are provided the axis cannot be computed
		if (residues.length<4)
			throw new NoDataAcquiredException("Given helix contains too few residues to compute its axis.\n\t\tResidues required: 4, found: "+residues.length);
		Vector3D[] ca=new Vector3D[residues.length];
		for (int i = 0; i < residues.length; i++)
			ca[i]=residues[i].getCa();
		// Unlike the Helix overload, a missing alpha carbon is not checked here.
		return new HelixAxisKahn(ca);
	}
	
	/**
	 * Searches the axis of a helix provided as a list of residues
	 * @param helix Residues of a helix
	 * @return Axis of a helix
	 * @throws NoDataAcquiredException If fewer than four residues are given or no alpha carbon is found for a given residue 
	 */
	public static HelixAxisKahn findAxis(Helix helix) throws NoDataAcquiredException
	{
		//If less than 4 residues are provided the axis cannot be computed
		if (helix.residues.size()<4)
			throw new NoDataAcquiredException("Given helix contains too few residues to compute its axis.\n\t\tResidues required: 4, found: "+helix.residues.size());
		Vector3D[] ca=new Vector3D[helix.residues.size()];
		int index=0;
		for (AAResidue residue : helix.residues)
		{
			ca[index]=residue.getCa();
			if (ca[index]==null) throw new NoDataAcquiredException("Residue "+residue+" misses its alpha carbon atom. Helical axis cannot be computed.");
			index++;
		}
		
		return new HelixAxisKahn(ca);
	}

	
	/**
	 * Main method. It reads a given DSSP file and lists axis points of each helix found within it
	 */
	public static void main(String[] args) 
	{
		if (args.length<1)
		{
			System.err.println("The program reads a DSSP file and describes geometry of each helix");
			System.err.println("USAGE: jbcl.calc.structural.HelixAxisKahn input.dssp");
			System.exit(0);
		}
		
		DSSP dssp=new DSSP(args[0]);
		AAResidue[] res=dssp.getProtein("").getAAResiduesArray();
		
		ArrayList<SecondaryStructureElement> elems=SecondaryStructureElement.parseSecondaryStructure(res);
		
		for (SecondaryStructureElement ssElement : elems) 
		{
			if (ssElement.ssLetter!='H') //ignore non-helical elements
				continue;
			
			SecondaryStructureElement helix=ssElement;
			
			// Shorter helices cannot give even one axis vector.
			if (helix.length()<4)
			{
				Logger logger=JBCLLogger.getLogger();
				logger.warning("The following helix is too short (skipping):\n"+helix);
				continue;
			}
			
			System.out.println(helix);
			
			PdbAtom[] ca=new PdbAtom[helix.length()];
			String sequence="";
			for (int i = 0; i < ca.length; i++)
			{
				ca[i]=helix.residues.get(i).getCa();
				sequence+=helix.residues.get(i).residueType.getChar();
			}
			
			HelixAxisKahn hkahn=new HelixAxisKahn(ca);
			Vector3D[] axis=hkahn.evaluateSeparately();
			
			for (int i = 0; i < axis.length; i++) 
				{
				// axis[i] comes from residues i..i+3, hence the four-letter label. i+4 never
				// exceeds the helix length.
				String seqPart=sequence.substring(i,i+4);
				System.out.printf("%4s %7.4f %7.4f %7.4f\n",seqPart,axis[i].getX(),axis[i].getY(),axis[i].getZ());
				}
			Vector3D sum=hkahn.evaluate();
			System.out.printf("%7.4f %7.4f %7.4f\n",sum.getX(),sum.getY(),sum.getZ());
		}
		
		
	
	}
	

	
}
