package jbcl.calc.structural;

import java.util.ArrayList;

import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.data.basic.TwoTuple;
import jbcl.data.types.Vector3D;

/**
 * This class computes the TM-score of two structures whose atoms are already paired by position.
 * <p>
 * TM-score = (1/L) sum 1/(1+(d_i/d0)^2), where d_i is the distance of the i-th pair after a
 * superposition and d0 = {@link #computeCutoff(int)}. The superposition that maximizes the score is
 * searched as in {@link GDT}: seed fragments of decreasing length are superimposed ({@link Crmsd})
 * and then refined on the pairs lying within d0, until that set stops changing
 * (at most {@link #MAX_ITERATIONS} times).
 */
public class TMScore
{
	/** Seeds shorter than this are not tried, unless the whole structure is shorter */
	public static final int SHORTEST_SEED=GDT.SHORTEST_SEED;
	/** The refinement of one seed stops after this many superpositions */
	public static final int MAX_ITERATIONS=20;

	public TMScore()
	{
	}

	/**
	 * The distance scale d0 of the TM-score for a structure of L residues: 1.24*(L-15)^(1/3)-1.8, but
	 * not below 0.5 (short chains).
	 * @param L the number of residues
	 * @return d0
	 */
	public static double computeCutoff(int L)
	{
		return Math.max(0.5, 1.24*Math.cbrt(L-15)-1.8);
	}

	/**
	 * @param target atoms of the first structure; they are not moved
	 * @param template atoms of the second structure, paired with the target by position; a copy of them is superimposed
	 * @return the best TM-score found, normalised by the number of pairs
	 */
	public double tmScore(Vector3D[] target, Vector3D[] template)
	{
		final int n=target.length;
		final double d0=computeCutoff(n);
		Vector3D[] cloned=new Vector3D[n];
		for (int i = 0; i < n; i++)
			cloned[i]=template[i].clone();
		double best=0;
		ArrayList<Vector3D> fragment=new ArrayList<Vector3D>();
		ArrayList<Vector3D> fragmentMatched=new ArrayList<Vector3D>();
		for (int l = n; l > 0 && (l == n || l >= SHORTEST_SEED); l/=2)
		{
			for (int start = 0; start <= n-l; start++)
			{
				fragment.clear();
				fragmentMatched.clear();
				for (int i = 0; i < l; i++)
				{
					fragment.add(target[start+i]);
					fragmentMatched.add(cloned[start+i]);
				}
				int previousSize, iterations=0;
				do
				{
					previousSize=fragment.size();
					TwoTuple<Double, Rototranslation> t=Crmsd.optimalCrmsdTransformation(fragment.toArray(new Vector3D[fragment.size()]), fragmentMatched.toArray(new Vector3D[fragmentMatched.size()]));
					if (Double.isNaN(t.first))
						break;
					t.second.transform(cloned);
					// score this superposition and keep the pairs within d0 for the next one
					double score=0;
					fragment.clear();
					fragmentMatched.clear();
					for (int i = 0; i < n; i++)
					{
						double d=target[i].distance(cloned[i]);
						score+=1/(1+(d/d0)*(d/d0));
						if (d<=d0)
						{
							fragment.add(target[i]);
							fragmentMatched.add(cloned[i]);
						}
					}
					if (score/n>best)
						best=score/n;
				} while (fragment.size()>0 && fragment.size()!=previousSize && ++iterations<MAX_ITERATIONS);
			}
		}
		return best;
	}
}
