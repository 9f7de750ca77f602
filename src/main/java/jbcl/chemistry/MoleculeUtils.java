package jbcl.chemistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import jbcl.algorithms.graphs.FindCycles;
import jbcl.algorithms.graphs.SimpleGraph;
import jbcl.calc.structural.PlanarAngle;
import jbcl.calc.structural.TorsionalAngle;
import jbcl.data.types.Atom;
import jbcl.data.types.Bond;

/**
 * A support class providing several useful functions on molecules. 
 * It includes finding rings, planar and dihedral angles.
 * 
 */
public class MoleculeUtils
{
	/**
	 * Find rings of size <code>size</code> in the molecule.
	 * The rings found are presented as sorted arrays of atoms. Atoms
	 * already found in a ring are not used as starting points
	 * of further searches.
	 * 
	 * @param molecule the molecule to operate on
	 * @param size size of the rings to look for
	 * @return list of arrays of atoms building rings in the molecule
	 */
	public static final LinkedList<Atom[]> findRings(Molecule molecule, int size)
	{
		LinkedList<Atom[]> list = new LinkedList<Atom[]>();
		SimpleGraph<Atom, Bond> graph = molecule.getGraph();

		// Atoms from which the search for rings has not been started yet
		LinkedList<Atom> noRing = new LinkedList<Atom>();
		noRing.addAll(molecule.getAtoms());

		while (!noRing.isEmpty())
		{
			// Each atom starts at most one search. Atoms already in a found ring are removed and
			// never start another.
			Atom a = noRing.removeFirst();

			// Find cycles of a given length on the atom
			FindCycles<Atom, Bond> cf = new FindCycles<Atom, Bond>(graph, a, size);

			for (Atom[] cycle: cf.getCycles())
			{
				// Omit duplicating atom at the end of the list
				Atom[] ring = new Atom[cycle.length - 1];
				for (int j = 0; j < cycle.length - 1; j++)
					ring[j] = cycle[j];

				// Remove atoms from the ring from the list
				// of not evaluated atoms
				for (Atom i: ring)
				{
					if (noRing.contains(i)) noRing.remove(i);
				}

				list.add(ring);
				// Sorting after add still changes the stored ring, since the list holds the same
				// array.
				Arrays.sort(ring);
			}
		}
		return list;
	}

	/**
	 * Finds all planar angles <em>A'BA</em> between atoms connected
	 * to a particular atom <em>B</em>. Duplicates are removed by
	 * a key built from the sorted triple of atoms.
	 * 
	 * @param molecule the molecule on which calculation should be performed
	 * @return array of planar angles
	 */
	public static final PlanarAngle[] findPlanarAngles(Molecule molecule)
	{
		// The key is built from the atom types and ids of the sorted triple. A later angle with
		// the same key replaces the earlier one.
		HashMap<String, PlanarAngle> lh = new HashMap<String, PlanarAngle>();
		Atom[] angle = new Atom[3];
		SimpleGraph<Atom, Bond> graph = molecule.getGraph();

		for (Atom b: graph.getVertices()) // Iterate over middle atoms
		{
			Atom[] am = graph.getVertexNeighbours(b).toArray(new Atom[0]);
			for (int k = 1; k < am.length; k++) // Iterate for second atoms of angles
			{
				for (int l = 0; l < k; l++)  // Iterate for first atoms of angles
				{
					angle[0] = am[k];
					angle[1] = am[l];
					angle[2] = b;

					// Calculate unified value
					Arrays.sort(angle);
					lh.put(angle[0].atomType.toString() + angle[0].getId() +
						angle[1].atomType.toString() + angle[1].getId() +
						angle[2].atomType.toString() + angle[2].getId(),
						new PlanarAngle(am[k], b, am[l]));
				}
			}
		}

		// The result order follows HashMap iteration, so it is not defined.
		PlanarAngle[] planarAngles = new PlanarAngle[lh.size()];
		int i = 0;
		for (PlanarAngle pa: lh.values())
		{
			planarAngles[i++] = pa;
		}
		return planarAngles;
	}

	/**
	 * Finds dihedral angles built from an atom, two of its neighbours
	 * and a further neighbour of one of them. Duplicates are removed
	 * by a key built from the sorted quadruple of atoms.
	 * 
	 * @param molecule the molecule on which calculation should be performed
	 * @return array of dihedral angles, each built on its bonded path of atoms
	 */
	public static final TorsionalAngle[] findTorsionalAngles(Molecule molecule)
	{
		HashMap<String, TorsionalAngle> lh = new HashMap<String, TorsionalAngle>();
		SimpleGraph<Atom, Bond> graph = molecule.getGraph();

		// The zero-length array only tells toArray the element type.
		Atom[] emptyAtoms = new Atom[0];
		Atom[] torsional = new Atom[4];
		for (Atom b: graph.getVertices()) // Iterate over middle atoms
		{
			Atom[] am = graph.getVertexNeighbours(b).toArray(emptyAtoms);
			for (int k = 0; k < am.length; k++) // Iterate for second atoms of angles
			{
				// Every ordered pair, so the path is extended from either neighbour of b
				for (int l = 0; l < am.length; l++)   // Iterate for first atoms of angles
				{
					if (l == k) continue;
					// Iterate over neighbours of the first atom
					for (Atom n1: graph.getVertexNeighbours(am[l]))
					{
						// Omit cycles
						if (n1 == am[k] || n1 == b) continue;

						torsional[0] = am[k];
						torsional[1] = am[l];
						torsional[2] = b;
						torsional[3] = n1;

						// Calculate unified value
						Arrays.sort(torsional);
						lh.put(torsional[0].atomType.toString() + torsional[0].getId() +
							   torsional[1].atomType.toString() + torsional[1].getId() +
							   torsional[2].atomType.toString() + torsional[2].getId() +
							   torsional[3].atomType.toString() + torsional[3].getId(),
							   new TorsionalAngle(am[k], b, am[l], n1));
					}
				}
			}
		}

		TorsionalAngle[] torsionalAngles = new TorsionalAngle[lh.size()];
		int i = 0;
		for (TorsionalAngle t: lh.values())
		{
			torsionalAngles[i++] = t;
		}
		return torsionalAngles;
	}

}
