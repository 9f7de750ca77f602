package jbcl.calc.structural;

import jbcl.data.types.Atom;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

/**
 * This class finds LCS score between two models. LCS (longest continuous superimposable subset) score is a generalization of GDT, where maximal length of fragment
 * which is superimposable under given threshold is sought for.
 *
 */
public class LCS 
{
	static
	{
		JBCLLogger.getLogger();

	}
	/** Window constant */
	public static final int SHORTEST_SEED=8;
	public static final int SEED_STEPPING=1;
	
	private Vector3D[] windowFirst;
	private Vector3D[] windowSecond;
	
	public static ProteinDistance createLcsMeasure(final double threshold)
	{
		return new ProteinDistance()
		{
			private LCS helper=new LCS();
			private double cutoff=threshold;
			public final double calculate(Atom[] guide, Atom[] structure) {return helper.lcs(guide, structure, cutoff);};
		};
	}
	
	public LCS()
	{
		super();
	}
	
	//Assumes that first is reference
	public double lcs(Vector3D[] first, Vector3D[] second, double cutoff)
	{
		// Longest windows are tried first, so the first hit is the longest superimposable
		// fragment.
		for (int l=first.length;l>=SHORTEST_SEED;l--)
		{
			// Reallocated per length because optimalCrmsd takes the whole array.
			windowFirst=new Vector3D[l];
			windowSecond=new Vector3D[l];
			for (int start=0;start<=first.length-l;start++)
			{
				System.arraycopy(first, start, windowFirst, 0, l);
				// The same start is used in both models, so second needs at least first.length
				// atoms.
				System.arraycopy(second, start, windowSecond, 0, l);
				
				double crmsd=Crmsd.optimalCrmsd(windowFirst, windowSecond);
				
				
				// Strict: a crmsd equal to the cutoff is rejected.
				if (crmsd<cutoff)
					return (double)l/first.length;
			}
				
		}
		

		// Reached when no window of SHORTEST_SEED or more atoms passes, including inputs shorter
		// than 8 atoms.
		return 0/(double)first.length;
	}
		

}
