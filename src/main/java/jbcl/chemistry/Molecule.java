package jbcl.chemistry;

import java.util.LinkedList;

import jbcl.algorithms.graphs.ConnectedComponents;
import jbcl.algorithms.graphs.SimpleGraph;
import jbcl.data.dict.AtomType;
import jbcl.data.dict.BondType;
import jbcl.data.dict.Dictionary;
import jbcl.data.types.Atom;
import jbcl.data.types.Bond;

/**
 * Represents a set of chemically bonded atoms. The molecule is
 * an undirected graph with vertices equivalent to atoms and edges mapped
 * to bonds.
 *
 */
public class Molecule
{
	public String moleculeName;

	public Molecule()
	{
		graph = new SimpleGraph<Atom, Bond>();
		moleculeName = "";
	}

	public Molecule(SimpleGraph<Atom, Bond> graph)
	{
		this.graph = graph;
		moleculeName = "";
	}

	public void addAtom(Atom a)
	{
		graph.addVertex(a);
		// Marks the cached fragment decomposition as out of date.
		dirty = true;
	}

	public Bond bindAtoms(Atom a, Atom b, BondType type)
	{
		Bond bond = new Bond(a, b, type);
		graph.addEdge(a, b, bond);
		dirty = true;
		return bond;
	}

	public LinkedList<Atom> getAtoms(Atom a)
	{
		return graph.getVertexNeighbours(a);
	}

	public LinkedList<Bond> getBonds(Atom a)
	{
		return graph.getEdges(a);
	}

	public LinkedList<Atom> getAtoms()
	{
		return graph.getVertices();
	}

	public LinkedList<Bond> getBonds()
	{
		return graph.getEdges();
	}

	public Bond getBond(Atom a, Atom b)
	{
		return graph.getEdge(a, b);
	}

	/**
	 * Method for access to the underlying graph.
	 * @return the reference to the SimpleGraph on which this class
	 * is built.
	 */
	public SimpleGraph<Atom, Bond> getUnderlyingGraph()
	{
		return graph;
	}

	/**
	 * @return the number of atoms in the molecule
	 */
	public int countAtoms()
	{
		return graph.countVertices();
	}

	/**
	 * @return the number of bonds in the molecule
	 */
	public int countBonds()
	{
		return graph.countEdges();
	}

	/**
	 * Components are built on first use and rebuilt once atoms or bonds have been added through
	 * this object. Edits made directly on the graph from getGraph do not set dirty.
	 */
	public int countFragments()
	{
		if (dirty || components == null) components = new ConnectedComponents<Atom, Bond>(graph);
		return components.countComponents();
	}

	public SimpleGraph<Atom, Bond> getGraph()
	{
		return graph;
	}

	/**
	 * index selects a connected component. The returned molecule has an empty name.
	 */
	public Molecule getFragmentCopy(int index)
	{
		if (dirty || components == null) components = new ConnectedComponents<Atom, Bond>(graph);
		LinkedList<Atom> vertices = components.getComponentVertices(index);
		return new Molecule(graph.copySubgraph(vertices));
	}

	/**
	 * pairs[i] holds two indices into atoms and is bonded with types[i], so types needs at least
	 * as many entries as pairs.
	 */
	public static Molecule createMolecule(Atom[] atoms,
	                                      int[][] pairs,
	                                      BondType[] types)
	{
		Molecule m = new Molecule();
		for (Atom a: atoms) m.addAtom(a);
		int i = 0;
		for (int pp[]: pairs)
		{
			m.bindAtoms(atoms[pp[0]], atoms[pp[1]], types[i++]);
		}
		return m;
	}

	/**
	 * Create a molecule from simple list of atoms.
	 * The bonds are created basing on a simple routine comparing
	 * distances found in the covalent radii dictionary.
	 */
	public static Molecule createMolecule(Atom[] atoms)
	{
		Molecule m = new Molecule();
		for (Atom a: atoms) m.addAtom(a);

		// Bond every pair of atoms closer than the sum of their covalent radii plus MAX_BOND_THRESHOLD
		Dictionary rc = new Dictionary(Dictionary.Dictionaries.CovalentRadii);
		int n = atoms.length;
		// j < i visits each unordered pair once. Example: radii of 0.7 and 0.7 bond atoms closer
		// than 1.7.
		for (int i = 1; i < n; i++)
		{
			double r = rc.findDouble(atoms[i].atomType.toString());
			for (int j = 0; j < i; j++)
			{
				double r0 = rc.findDouble(atoms[j].atomType.toString());
				if (atoms[i].distance(atoms[j]) < r0 + r + ProteinMolecule.MAX_BOND_THRESHOLD)
				{
					m.bindAtoms(atoms[i], atoms[j], BondType.SINGLE);
				}
			}
		}
		return m;
	}

	public static Molecule removeHydrogens(Molecule mo)
	{
		Molecule m = new Molecule();
		// The result holds clones, so the source molecule is left unchanged.
		for (Atom a: mo.getAtoms())
		{
			if (a.atomType == AtomType.H) continue;
			m.addAtom(a.clone());
		}

		for (Atom a: mo.getAtoms())
		{
			if (a.atomType == AtomType.H) continue;
			for (Atom b: mo.getAtoms())
			{
				// The inner loop stops at a itself, so each pair is seen once with b listed before
				// a. This relies on both loops listing atoms in the same order.
				if (a == b) break;
				if (b.atomType == AtomType.H) continue;

				Bond bond = mo.getBond(a, b);
				if (bond != null)
				{
					// Create a bond between them in the new map
					Atom a2 = null, b2 = null;
					// Clones are matched back by id, so ids in the source must be unique.
					for (Atom a1: m.getAtoms())
					{
						if (a1.getId() == a.getId()) a2 = a1;
						if (a1.getId() == b.getId()) b2 = a1;
					}
					m.bindAtoms(a2, b2, bond.type);
				}
			}
		}

		// Re-number atoms
		int i = 1;
		// With hydrogens removed, ids restart at 1 in list order.
		for (Atom a: m.getAtoms())
		{
			a.setId(i++);
		}

		m.moleculeName = new String(mo.moleculeName);
		return m;
	}

	private SimpleGraph<Atom, Bond> graph;
	private boolean dirty = false;
	private ConnectedComponents<Atom, Bond> components;
}
