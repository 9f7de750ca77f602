package jbcl.chemistry;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.algorithms.trees.BallTree;
import jbcl.data.basic.SparseMatrix;
import jbcl.data.basic.ThreeTuple;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * This class stores main chain hydrogen bonds found within a protein structure.
 * 
 * <p>The bonds are kept in a sparse matrix indexed by residue positions:
 * the row is the index of the donor residue and the column is the index
 * of the acceptor residue, so in the hydrogen bond
 * <code>N-H....O=C</code> the row corresponds to the residue holding the nitrogen.
 * 
 * <p>The indices refer to the order of residues in the array used
 * to create this map.
 */
public class MainChainHydrogenBondsMap
	implements Iterable<ThreeTuple<Integer, Integer, HydrogenBond>>
{
	/**
	 * This is the number of residues the map was built from, not the number of bonds.
	 */
	public final int size()
	{
		return residueCount;
	}

	@Override
	public final Iterator<ThreeTuple<Integer, Integer, HydrogenBond>> iterator()
	{
		return bonds.iterator();
	}

	/**
	 * d is the donor index and a the acceptor index. Only residues that take part in a stored bond
	 * get an entry in residueIndices.
	 */
	public final void addBond(int d, int a, HydrogenBond hb)
	{
		bonds.insert(d, a, hb);
		residueIndices.put(hb.donorResidue, d);
		residueIndices.put(hb.acceptorResidue, a);
	}

	public final HydrogenBond get(int from, int to)
	{
		return bonds.get(from, to);
	}

	public final HydrogenBond removeBond(int from, int to)
	{
		return bonds.remove(from, to);
	}


	public final AAResidue getResidue(int index)
	{
		return residues[index];
	}


	/**
	 * Returns the position of the partner in the antiparallel bridge
	 * for a residue with index <code>d</code>: the first residue
	 * accepting a hydrogen bond from <code>d</code> which also donates
	 * a hydrogen bond back to <code>d</code>.
	 * @return the index of the partner or -1 if no partner was found.
	 */
	public final int getAntiparallelBridgeIndex(int d)
	{
		// Returns the first match in the order getFilledColumns yields columns. Example: if 10
		// donates to 30 and 30 donates back to 10, getAntiparallelBridgeIndex(10) is 30.
		for (int a: bonds.getFilledColumns(d))
		{
			if (bonds.get(a, d) != null)
				return a;
		}
		return -1;
	}

	/**
	 * Returns the position of the partner in the parallel bridge
	 * for a residue with index <code>d</code>: for the first residue
	 * <code>a</code> accepting a hydrogen bond from <code>d</code> such that
	 * the residue <code>a+2</code> donates a hydrogen bond to <code>d</code>,
	 * the index <code>a+1</code> is returned.
	 * @return the index of the partner or -1 if no partner was found.
	 */
	public final int getParallelBridgeIndex(int d)
	{
		for (int a: bonds.getFilledColumns(d))
		{
			// The bound keeps a+2 inside the matrix. Example: if 10 donates to 20 and 22 donates
			// to 10, then 21 is returned.
			if (a < residueCount-2 && bonds.get(a+2, d) != null)
				return a+1;
		}
		return -1;
	}


	/**
	 * Checks if the residue identified by the index i accepts
	 * a hydrogen bond from the residue i + bridgeLength, i.e
	 * is an acceptor in a turn.
	 * @param i index of the acceptor
	 * @param bridgeLength  length of the turn in residues
	 * @return true if the HydrogenBond(i+bridgeLength, i) is not null
	 */
	public final boolean acceptsTurnN(int i, int bridgeLength)
	{
		if (bonds.get(i + bridgeLength, i) != null) return true;
		return false;
	}

	/**
	 * Checks if the residue d accepts hydrogen bonds from
	 * residues d + 3, d + 4 or d + 5. Returns a bit mask of 1, 2 and 4
	 * respectively for the bonds found, or 0 if no turn is formed.
	 */
	public final int acceptsTurns(int d)
	{
		int turns = 0;
		if (bonds.get(d + 3, d) != null)
			turns |= 1;
		if (bonds.get(d + 4, d) != null)
			turns |= 2;
		if (bonds.get(d + 5, d) != null)
			turns |= 4;
		return turns;
	}


	/**
	 * Checks if the residue with index <code>d</code> forms a hydrogen bond
	 * with a residue <code>d - length</code>, i.e is a donor in a turn.
	 * @return true if the HydrogenBond(d, d-length) is not null
	 */
	public final boolean donatesTurnN(int d, int length)
	{
		if (bonds.get(d, d - length) != null) return true;
		return false;
	}

	/**
	 * Checks if the residue d donates hydrogen bonds to
	 * residues d - 3, d - 4 or d - 5. Returns 1, 2 or 4 respectively
	 * for the first such bond found, or 0 if no turn is formed.
	 */
	public final int donatesTurns(int d)
	{
		// Same order and codes as acceptsTurns, looking backwards from the donor.
		if (bonds.get(d, d - 3) != null)
			return 1;
		if (bonds.get(d, d - 4) != null)
			return 2;
		if (bonds.get(d, d - 5) != null)
			return 4;
		return 0;
	}

	/**
	 * Checks if there are two residues i, j linked by a hydrogen bond.
	 * The numbers i and j are the indices of the residues in the array
	 * used to build this map.
	 * @return true if a hydrogen bond donated by i to j is stored.
	 */
	public final boolean areHBonded(int i, int j)
	{
		if (bonds.get(i, j) == null)
			return false;
		else
			return true;
	}

	/**
	 * Checks if there are two residues linked by a hydrogen bond.
	 * Residues that do not take part in any stored bond are
	 * never bonded.
	 * @return true if a hydrogen bond donated by x to y is stored.
	 */
	public final boolean areHBonded(AAResidue x, AAResidue y)
	{
		// A residue missing from residueIndices has no stored bond, so the answer is false without
		// a matrix lookup.
		if (!residueIndices.containsKey(x))
			return false;

		if (!residueIndices.containsKey(y))
			return false;

		// Both residues should be in the chain
		return areHBonded(residueIndices.get(x),
			residueIndices.get(y));
	}

	/**
	 * Returns the HydrogenBonds which a residue with index <code>d</code>
	 * donates to any other residue in the chain.
	 * @return a collection of bonds
	 */
	public final Collection<HydrogenBond> getHBonds(int d)
	{
		return bonds.getElements(d);
	}


	public final static MainChainHydrogenBondsMap createMap(Structure structure)
	{
		return createMap(structure.getAAResiduesArray());
	}

	/**
	 * Creates and fills the map of main chain hydrogen bonds within the chain.
	 * Candidate acceptor oxygens close to each amide hydrogen are located
	 * with a ball tree.
	 *
	 * @param residues array of residues
	 * @return the map of hydrogen bonded residues within the chain.
	 */
	public final static MainChainHydrogenBondsMap createMap(AAResidue residues[])
	{
    	// Some constants for loop ranges
    	int m = residues.length;

    	// An empty array makes the m-1 sized array below throw NegativeArraySizeException.
    	MainChainHydrogenBondsMap map = new MainChainHydrogenBondsMap(residues);

		// We prepare a set of "ball" objects for the spatial map on the oxygens
		// Needed now and used later for finding spatial neighbours
		double[] coords = new double[3];
		// This dummy ball supplies the class for the generic array. It carries the id -1, which
		// marks entries to skip below.
		BallTree<Integer> kd0 = new BallTree<Integer>(-1, coords, 0);
		// Slot i holds residue i. The last residue of a chain has no following residue to define
		// the acceptor frame, so it is never inserted. Residues without an O leave their slot null.
		BallTree<Integer>[] bta = (BallTree<Integer>[])Array.newInstance(kd0.getClass(), m-1);

		// Fill the array with atoms
		for (int i = 0; i < m - 1; i++)
		{
			// Skip residues with no oxygen available
			if (!residues[i].hasAtom(" O  ")) continue;
			if (((ProteinChain) residues[i].getOwner()).getNextResidue(residues[i]) == null) continue;
			residues[i].findAtom(" O  ").getCoordinates(coords);
			bta[i] = new BallTree<Integer>(i, coords, 1);
		}

		// Create the map for searching purposes and use the map to locate
		// potential hydrogen bond partners in residues
		kd0 = kd0.constructKD(bta);

        LinkedList<Integer> neighbours = new LinkedList<Integer>();
		for (int i = 1; i < m; i++)
		{
			// Residue 0 never donates, since its hydrogen is placed from the preceding residue. A
			// null hydrogen, or one that a missing C, N or CA keeps from being placed, skips that donor.
			PdbAtom h;
			try
			{
				h = Reduce.reducePeptideN(residues[i-1], residues[i]);
			}
			catch (AtomNotFoundException e)
			{
				continue;
			}
			if (h == null) continue;

			// The list is reused across donors, so it is cleared before each query.
			neighbours.clear();
			h.getCoordinates(coords);
			// The tree only preselects oxygens near the hydrogen. The exact 3.0 O-H cutoff and the
			// angle and energy tests are applied in tryMainChainHydrogenBond. No sequence
			// separation is enforced here.
			kd0.addIntersectingElements(
				new BallTree<Integer>(-1, coords, HydrogenBond.MAX_OH_DISTANCE), neighbours);
			for (int j: neighbours)
			{
				if (j < 0) continue;
				// A missing atom drops only this donor-acceptor pair, and the search goes on.
				try
				{
					HydrogenBond hb = HydrogenBond.tryMainChainHydrogenBond(residues[i-1],
						residues[i], residues[j], h);
					if (hb != null) map.addBond(i, j, hb);
				}
				catch (AtomNotFoundException e)
				{
					log.severe("Can't find an atom: "
						+ e.getMissingAtomName() + "in a residue: "
						+ e.getSourceResidue() + "\n\tHydrogen bond can't be created");
				}
			}
		}
		return map;
	}

	/**
	 * Compares by identity and returns -1 for a residue not in the array.
	 */
	final int indexOf(AAResidue res)
	{
		for (int i = 0; i < residues.length; i++)
		{
			if (res == residues[i]) return i;
		}
		return -1;
	}

	private MainChainHydrogenBondsMap(AAResidue residues[])
	{
		// The caller's array is kept by reference, so later changes to it show through getResidue.
		this.residues = residues;
		residueCount = residues.length;
		// null marks an empty cell, which every lookup method tests for.
		bonds = new SparseMatrix<HydrogenBond>(residueCount, residueCount, null);
	}

	private final SparseMatrix<HydrogenBond> bonds;

	private final HashMap<AAResidue, Integer> residueIndices
		= new HashMap<AAResidue, Integer>();

	private final int residueCount;
	private final AAResidue residues[];
	private static final Logger log = JBCLLogger.getLogger();
}
