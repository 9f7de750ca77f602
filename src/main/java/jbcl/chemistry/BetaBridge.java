package jbcl.chemistry;

import jbcl.data.types.AAResidue;

/**
 * A beta bridge between two residues, formed by a pair of hydrogen bonds.
 * Depending on the arrangement of the strands the bridge is either parallel
 * or antiparallel.
 * 
 * <p>The residues are stored ordered, so that <code>residueA</code>
 * precedes <code>residueB</code>.</p>
 *
 */
public class BetaBridge
	implements Comparable<BetaBridge>
{
	/**
	 * Types of the beta-bridge
	 * 
	 * <dl><dt><code>BridgeTypes.PARALLEL</code></dt><dd>The residues form
	 * a parallel bridge.</dd>
	 * 
	 * <dt><code>BridgeTypes.ANTIPARALLEL</code></dt><dd>The residues form
	 * an antiparallel bridge.</dd>
	 * </dl>
	 */
	public static enum BridgeTypes { PARALLEL, ANTIPARALLEL };

	/**
	 * The type of the beta-bridge.
	 * 
	 * @see BetaBridge.BridgeTypes
	 */
	public final BridgeTypes type;

	/**
	 * The first (preceding) residue of the bridge.
	 */
	public final AAResidue residueA;

	/**
	 * The second (following) residue of the bridge.
	 */
	public final AAResidue residueB;

	/**
	 * The first hydrogen bond involved in creation of the bridge.
	 */
	public final HydrogenBond fromAtoB;

	/**
	 * The second hydrogen bond involved in creation of the bridge.
	 */
	public final HydrogenBond fromBtoA;

	/**
	 * Residues are swapped if needed so that residueA compares lower. Both bonds are stored
	 * exactly as passed, so after a swap fromAtoB need not start at the new residueA.
	 */
	public BetaBridge(BridgeTypes type, 
	                  AAResidue residueA, AAResidue residueB,
	                  HydrogenBond fromAtoB, HydrogenBond fromBtoA)
	{
		this.type = type;
		// Residues that compare equal take the else branch, which leaves them as given.
		if (residueA.compareTo(residueB) < 0)
		{
			this.residueA = residueA;
			this.residueB = residueB;
		}
		else
		{
			this.residueA = residueB;
			this.residueB = residueA;
		}
		this.fromAtoB = fromAtoB;
		this.fromBtoA = fromBtoA;
	}

	@Override
	public String toString()
	{
		return String.format("%12s between %c %3s%4d and %c %3s %4d : %s and %s",
			type,
			residueA.getOwner().chainId, residueA.residueName, residueA.residueId,
			residueB.getOwner().chainId, residueB.residueName, residueB.residueId,
			fromAtoB, fromBtoA);
	}

	/**
	 * Orders by the lower residue first and then by the higher one, so sorted bridges are grouped
	 * by their lower residue.
	 */
	@Override
	public int compareTo(BetaBridge other)
	{
		int i;
		if ((i = residueA.compareTo(other.residueA)) != 0)
		{
			return i;
		}
		return residueB.compareTo(other.residueB);
	}
}
