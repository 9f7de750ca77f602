package jbcl.calc.structural;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.data.basic.ThreeTuple;
import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.types.Atom;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

/**
 * This class realizes GDT_TS and GDT calculations
 */
public class GDT
{
	private static final Logger logger = JBCLLogger.getLogger();
	/** Window constant */
	public static final int SHORTEST_SEED=6;
	/**
	 * Seed start positions advance by this many residues at each seed length.
	 */
	public static final int SEED_STEPPING=1;
	/** Subset of atoms from the first model which maximizes the GDT in the most recent calculation */
	private ArrayList<Vector3D> bestFirstSubset;
	/** Subset of atoms from the second model which maximizes the GDT in the most recent calculation */
	private ArrayList<Vector3D> bestSecondSubset;
	
	//Helper storage objects
	/** Superimposed fragment from the first model */
	private ArrayList<Vector3D> fragment;
	/** Superimposed fragment from the second model */
	private ArrayList<Vector3D> fragmentMatched;
	
	/**
	 * Stays null until gdt has run once. After that it holds the superposition of the best subsets
	 * from the most recent gdt call.
	 */
	private Rototranslation recentTransformation=null;

	/**
	 * Each returned measure owns its own GDT, because gdt overwrites the helper's fragment and
	 * subset lists on every call.
	 */
	public static ProteinDistance createGdtMeasure(final double threshold)
	{
		return new ProteinDistance()
		{
			private GDT helper=new GDT();
			private double cutoff=threshold;
			public final double calculate(Atom[] guide, Atom[] structure) {return helper.gdt(guide, structure, cutoff);};
		};
	}
	
	public static ProteinDistance createGdtTsMeasure()
	{
		return new ProteinDistance()
		{
			private GDT helper=new GDT();
			public final double calculate(Atom[] guide, Atom[] structure) {return helper.gdtTs(guide, structure);};
		};
	}
	
	public GDT()
	{
		fragment=new ArrayList<Vector3D>();
		fragmentMatched=new ArrayList<Vector3D>();
		bestFirstSubset=new ArrayList<Vector3D>();
		bestSecondSubset=new ArrayList<Vector3D>();
	}
	
	
	/**
	 * Computes GDT for the given cutoff.
	 * Starting from seed fragments of decreasing length, a copy of the second model is iteratively
	 * superimposed on the first one and only the atom pairs which lie within the cutoff are kept.
	 * The GDT value is then returned as the size of the largest such subset divided by
	 * the total number of points in the first structure. 
	 * @param fixed Atoms from the first model; they are not moved
	 * @param toSuperimpose Atoms from the second model; a copy of them is superimposed onto the first model
	 * @param cutoff The largest allowed distance between atoms from different models to still be considered as a fitting pair
	 * @return GDT(cutoff) for the given model
	 */
	public double gdt(Vector3D[] fixed, Vector3D[] toSuperimpose, double cutoff)
	{
		//Atoms must generally be cloned in order not to blur original transformation
		bestFirstSubset.clear();
		bestSecondSubset.clear();
		double bestGdt=0;
		
		Vector3D[] cloned=new Vector3D[toSuperimpose.length];
		// Maps each clone's id back to the caller's untransformed atom. Ids must be unique; with
		// duplicate ids the later atom wins.
		HashMap<Integer,Vector3D> ids=new HashMap<Integer,Vector3D>(fixed.length);
		for (int i = 0; i < toSuperimpose.length; i++) 
		{
			cloned[i]=toSuperimpose[i].clone();
			ids.put(cloned[i].getId(), toSuperimpose[i]);
		}
		//The length (dimensionality) of the window
		for (int l = fixed.length; l >= SHORTEST_SEED; l/=2) 
		{
			//For each position in the sequence
			for (int startingPosition = 0; startingPosition < fixed.length-l+1; startingPosition+=SEED_STEPPING) 
			{ 
				//Build a seed fragment
				fragment.clear();
				fragmentMatched.clear();
				// Seed length halves on each pass. For 40 atoms the seeds are 40, 20 and 10, and 5
				// is below SHORTEST_SEED. Fewer than 6 atoms gives no seed, so 0 is returned.
				// toSuperimpose is indexed in step with fixed and needs at least fixed.length
				// entries.
				for (int i = 0; i < l; i++) 
				{
					fragment.add(fixed[i+startingPosition]);
					fragmentMatched.add(cloned[i+startingPosition]);
				}
				
				//In an iterative manner, optimize fragment structure 
				int previousFragmentSize;
				TwoTuple<Double, Rototranslation> transformation;
				
				do
				{
					// Refinement stops once the number of kept pairs stops changing.
					previousFragmentSize=fragment.size();
					//Calculate Transformation of current atoms
					transformation = Crmsd.optimalCrmsdTransformation(fragment.toArray(new Vector3D[fragment.size()]), fragmentMatched.toArray(new Vector3D[fragmentMatched.size()]));
					// A NaN crmsd ends refinement and keeps the previous fragment.
					if (Double.isNaN(transformation.first))
					{
						break;
					}
					//Get transformation an apply it for all fragments
					Rototranslation rt = transformation.second;
					// Every clone is moved, not only the fragment, so atoms outside the seed can
					// join the fragment on the next pass. Clones are not reset between seeds, so
					// each seed starts from the last superposition.
					rt.transform(cloned);
					//Remove discordant atoms from the fragment (with cutoff)
					retainWithinCutoff(fixed, cloned, cutoff);
				} while (previousFragmentSize-fragment.size()!=0);
				
				//No atoms are left within the cutoff; the seed is skipped
				if (fragment.size()==0)
				{
					logger.info("GDT search returned 0-length fragment for seed (start,length): "+startingPosition+" "+l + " and cutoff "+cutoff+"\n\tSeed omitted");
					// Skipped seeds never reach the best-score comparison.
					continue;
				}
				
				//If GDT value is bigger than previously found, store currently given subsets
				if ((((double)fragment.size())/fixed.length)>bestGdt)
				{
					//new top values
					bestGdt=((double)fragment.size())/fixed.length;
					
					// fragment holds the caller's fixed atoms themselves, not copies.
					bestFirstSubset.clear();
					for (Vector3D point : fragment)
						bestFirstSubset.add(point);
					
					// fragmentMatched holds moved clones, so the ids map them back to the unmoved
					// input atoms.
					bestSecondSubset.clear();
					for (Vector3D point : fragmentMatched)
						bestSecondSubset.add(ids.get(point.getId()));
										
				}
				
				// transformation.first can be NaN here when refinement broke off.
				logger.finest("Seed: (start,length)"+startingPosition+" "+l+"\n\t(crmsd,length)"+transformation.first+" "+fragment.size());
			}
		}
		
		// Recomputed from the unmoved best subsets, so the stored transformation maps the original
		// second model onto the first.
		TwoTuple<Double,Rototranslation> fin=Crmsd.optimalCrmsdTransformation(bestFirstSubset.toArray(new Vector3D[bestFirstSubset.size()]), bestSecondSubset.toArray(new Vector3D[bestFirstSubset.size()]));
		recentTransformation=fin.second;
		// For example, 30 of 40 fixed atoms kept gives 0.75.
		return bestGdt;
	}
	
	public ThreeTuple<Double, Integer, Integer> optimalGdt(Vector3D[] fixed, Vector3D[] toSuperimpose, double cutoff, int subsetLength)
	{
		// Below any score, so the first window wins even when every window scores 0.
		double bestGdt=-1;
		// subsetLength must not exceed either array length. Otherwise no window is tried and the
		// copies below get a start of -1.
		int maxFirstStart=fixed.length-subsetLength;
		int maxSecondStart=toSuperimpose.length-subsetLength;
		int startFirst=-1;
		int startSecond=-1;
		
		Vector3D[] fixedCopy=new Vector3D[subsetLength];
		Vector3D[] toSupCopy=new Vector3D[subsetLength];
		
		for (int firstStart = 0; firstStart<=maxFirstStart; firstStart++) 
		{
			System.arraycopy(fixed, firstStart, fixedCopy, 0, subsetLength);
			
			for (int secondStart = 0; secondStart <= maxSecondStart; secondStart++) 
			{
				System.arraycopy(toSuperimpose, secondStart, toSupCopy, 0, subsetLength);
				// Each call divides by subsetLength, not by the full chain length.
				double currentGdt=gdt(fixedCopy, toSupCopy, cutoff);
				
				if (currentGdt>bestGdt)
				{
					startFirst=firstStart;
					startSecond=secondStart;
					bestGdt=currentGdt;
				}
			}
		}
		
		System.arraycopy(fixed, startFirst, fixedCopy, 0, subsetLength);
		System.arraycopy(toSuperimpose, startSecond, toSupCopy, 0, subsetLength);
		
		// Rerun on the winning windows so the stored subsets and transformation describe them, not
		// the last window tried.
		gdt(fixedCopy, toSupCopy, cutoff);
		
		return Tuple.tuple(bestGdt, startFirst, startSecond);
		
	}
	
	
	
	/**
	 * Returns GDT_TS value. 
	 * Currently it returns the mean of GDT(1A), GDT(2A), GDT(4A) and GDT(8A)
	 * @param reference Atoms of the reference model
	 * @param structure Atoms of the model to compare
	 * @return GDT_TS value
	 */
	public double gdtTs(Vector3D[] reference, Vector3D[] structure)
	{
		// The 1 A call runs last, so afterwards the subsets and transformation belong to the 1 A
		// result.
		final double g8=gdt(reference, structure, 8);
		final double g4=gdt(reference, structure, 4);
		final double g2=gdt(reference, structure, 2);
		final double g1=gdt(reference, structure, 1);
		
		// For example, 0.9, 0.8, 0.6 and 0.5 give 0.7.
		return (g8+g4+g2+g1)/4;
	}

	public Vector3D[] getFirstSubset()
	{
		// The elements are the caller's first-model atoms.
		return bestFirstSubset.toArray(new Vector3D[bestFirstSubset.size()]);
	}

	public Vector3D[] getSecondSubset()
	{
		return bestSecondSubset.toArray(new Vector3D[bestSecondSubset.size()]);
	}

	//Keeps only the pairs whose distance does not exceed the given cutoff.
	//writes output to the fragment lists.
	private void retainWithinCutoff(Vector3D[] fixed, Vector3D[] transformed, double cutoff)
	{
		fragment.clear();
		fragmentMatched.clear();
		// Squared distances avoid a square root: cutoff 2 compares against 4. A pair exactly at
		// the cutoff is kept.
		final double cutoffsq=cutoff*cutoff;
		
		for (int i = 0; i < fixed.length; i++) 
		{
			if (fixed[i].distanceSquare(transformed[i])<=cutoffsq)
			{
				fragment.add(fixed[i]);
				fragmentMatched.add(transformed[i]);
			}
		}
	}
	
	/**
	 * Returns rototranslation which corresponds to the most recent GDT calculation.
	 */
	public Rototranslation getRecentTransformation()
	{
		return recentTransformation;
	}
	
	/**
	 * curves[k] is the smallest, over all 6-atom seeds, largest pair deviation after superimposing
	 * a greedily grown k-atom fragment. Entries below 6 keep 10000, and with 6 or fewer atoms
	 * every entry does.
	 */
	public double[] gdtCurve(Vector3D[] guide, Vector3D[] structure)
	{
		double[] curves=new double[guide.length];
		//Atoms must generally be cloned in order not to blur original transformation
		Vector3D[] cloned=new Vector3D[structure.length];
		for (int i = 0; i < structure.length; i++) 
		{
			cloned[i]=structure[i].clone();
			// 10000 marks a size for which no deviation has been recorded.
			curves[i]=10000;
		}

		
		//The length (dimensionality) of the window
		int l=6;
		//For each position in the sequence
		for (int startingPosition = 0; startingPosition < guide.length-l+1; startingPosition++) 
		{ 
			//Build a seed fragment
			fragment.clear();
			fragmentMatched.clear();
			for (int i = 0; i < l; i++) 
			{
				fragment.add(guide[i+startingPosition]);
				fragmentMatched.add(cloned[i+startingPosition]);
			}
						
			for (int currentFragmentSize=l;currentFragmentSize<guide.length;currentFragmentSize++)
			{
				//Calculate Transformation of current atoms
				TwoTuple<Double, Rototranslation> transformation = Crmsd.optimalCrmsdTransformation(fragment.toArray(new Vector3D[fragment.size()]), fragmentMatched.toArray(new Vector3D[fragmentMatched.size()]));
				
				if (Double.isNaN(transformation.first)) break;
				
				//Get transformation an apply it for all fragments
				Rototranslation rt = transformation.second;
				rt.transform(cloned);
				
				double curr=0;
				for (int i = 0; i < fragment.size(); i++) 
					if (fragment.get(i).distance(fragmentMatched.get(i))>curr)
						curr=fragment.get(i).distance(fragmentMatched.get(i));
				
				// Measured on the fragment before it grows by one atom.
				if (curves[currentFragmentSize]>curr) curves[currentFragmentSize]=curr;
				
				Vector3D bestAtomGuide=guide[0];
				Vector3D bestAtomStructure=cloned[0];
				double bestDist=10000;
				
				//Search the atom with smallest deviation and add it to the structure
				for (int i = 0; i < guide.length; i++) 
				{
					boolean contained=false;
					// Membership is tested by id, so ids must be unique.
					for(Vector3D v:fragment) if (v.getId()==guide[i].getId()) {contained=true;break;};
					if (contained) 
						continue;
					
					double currDist=guide[i].distance(cloned[i]);
					
					if (currDist<bestDist)
					{
						bestDist=currDist;
						bestAtomGuide=guide[i];
						bestAtomStructure=cloned[i];
					}
										
				}
				fragment.add(bestAtomGuide);
				fragmentMatched.add(bestAtomStructure);				
			}
		}
		return curves;
	}
	
	public static void main(String[] args)
	{
		double[][] coords={
				{-0.1,0,0},
				{1,1.1,0},
				{2,0,0},
				{3,1,0},
				{4.5,0,0},
				{5.5,1.1,0},
				{4.0,1.8,0},
				{5.5,2.5,0},

		};
		
		double[][] therest={
				{-0.5,-0.1,0},
				{0.8,1,0},
				{1.8,0,0},
				{3,1,0},	
				{4.25,-0.25,0},
				{5.25,0.75,0},
				{4.0,1.8,0},
				{5.5,2.6,0},
				};
		
		Vector3D[] vec=new Vector3D[coords.length];
		Vector3D[] rest=new Vector3D[coords.length];
		
		for (int i = 0; i < vec.length; i++) {
			vec[i]=new Vector3D(i,coords[i][0],coords[i][1],coords[i][2]);
			rest[i]=new Vector3D(i,therest[i][0],therest[i][1],therest[i][2]); 
			rest[i].add(2.3);
			}
		
		GDT gdt=new GDT();

		System.out.println(gdt.gdt(vec, rest, 0.15));
		

	}
}
