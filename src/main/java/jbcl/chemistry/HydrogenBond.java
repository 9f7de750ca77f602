package jbcl.chemistry;

import jbcl.calc.structural.PlanarAngle;
import jbcl.calc.structural.transformations.CartesianToSpherical;
import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.data.dict.Monomer;
import jbcl.data.formats.PDB;
import jbcl.data.types.AAResidue;
import jbcl.data.types.Atom;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;
import jbcl.data.types.Vector3D;
import jbcl.util.exceptions.AtomNotFoundException;

/**
 * This class represents a single main chain hydrogen bond between a donor
 * and an acceptor residue. The interaction energy is calculated from
 * the electrostatic terms between the N, H atoms of the donor and
 * the C, O atoms of the acceptor.
 * 
 * <p>The position of the hydrogen atom is stored in spherical
 * (r, theta, phi) coordinates of a local frame centered on the acceptor
 * oxygen and defined by the C=O direction and the direction from
 * the acceptor CA atom to the N atom of the following residue.</p>
 */
public class HydrogenBond
{
	/** Maximum allowed distance between O and H atoms in a hydrogen bond. */
	public static final double MAX_OH_DISTANCE = 3.0;

	/** Minimum value of the C=O...H angle, in degrees. */
	public static final double MIN_COH_ANGLE = 90.0;

	public final AAResidue donorResidue;
	public final AAResidue acceptorResidue;

	public final Atom donorAtom;
	public final Atom acceptorAtom;
	public final Atom hydrogen;

	/** Distance between the hydrogen and the acceptor oxygen. */
	public final double r;

	/** Polar angle of the hydrogen in the local frame of the acceptor. */
	public final double theta;

	/** Azimuthal angle of the hydrogen in the local frame of the acceptor. */
	public final double phi;

	private final double energyValue;

	private final Vector3D sideAxis;
	private final Vector3D carbonylAxis;
	private final Vector3D planeNormal;

	/**
	 * The donor supplies N and the given hydrogen. The acceptor supplies O, C and CA, plus N of
	 * the residue after it. So the acceptor's owner must be a ProteinChain, or the cast throws
	 * ClassCastException.
	 */
	public HydrogenBond(AAResidue donor, AAResidue acceptor, Atom hydrogen)
	   throws AtomNotFoundException
	{
		donorResidue = donor;
		acceptorResidue = acceptor;
		this.hydrogen = hydrogen;

		// Find all the necessary atoms
		acceptorAtom = acceptor.findAtom(" O  ");
		donorAtom = donorResidue.findAtom(" N  ");
		PdbAtom ca = acceptor.findAtom(" CA ");
		Atom c = acceptor.findAtom(" C  ");
		PdbAtom n2 = ((ProteinChain)acceptor.getOwner()).getNextResidue(acceptor).findAtom(" N  ");

		// The energy is four inverse distances, O-N plus C-H minus O-H minus C-N, scaled by
		// 27.888. More negative values pass the acceptance test more easily.
		energyValue = (
			1/acceptorAtom.distance(donorAtom) +
			1/c.distance(hydrogen) - 1/acceptorAtom.distance(hydrogen)
			- 1/c.distance(donorAtom)) * 27.888;

		// Calculate three orthonormal vectors determining the local axis system
		carbonylAxis = new Vector3D(acceptorAtom);
		carbonylAxis.sub(c);
		carbonylAxis.normalize();
		Vector3D caToNextN = new Vector3D(n2);
		caToNextN.sub(ca);
		caToNextN.normalize();
		// The normal is perpendicular to both the C=O direction and the CA-to-next-N direction;
		// it is normalized, so sideAxis, perpendicular to the normal and to C=O, is a unit vector
		// too and the three axes are orthonormal.
		planeNormal = Vector3D.vectorProduct(caToNextN, carbonylAxis);
		planeNormal.normalize();
		sideAxis = Vector3D.vectorProduct(planeNormal, carbonylAxis);

		// Calculate the local coordinates of the hydrogen atom by creating
		// a rototranslation moving the axes center to the acceptorAtom
		// and defining three rotation axes.
		Rototranslation rt = new Rototranslation();
		rt.setRotX(sideAxis.getX(), sideAxis.getY(), sideAxis.getZ());
		rt.setRotY(carbonylAxis.getX(), carbonylAxis.getY(), carbonylAxis.getZ());
		rt.setRotZ(planeNormal.getX(), planeNormal.getY(), planeNormal.getZ());
		// Translating before rotating puts the acceptor oxygen at the origin, so r is the O-H
		// distance.
		rt.setTranslBefore(acceptorAtom);

		Vector3D vec = rt.transformCopy(hydrogen);

		CartesianToSpherical transf = new CartesianToSpherical();
		transf.transform(vec);

		// After the transform the vector holds r, theta and phi in x, y and z. The angles are in
		// radians, hence the degree conversion in toString.
		r = vec.getX();
		theta = vec.getY();
		phi = vec.getZ();
	}

	@Override
	public String toString()
	{
		return String.format("%c %3s%4d -> %c %3s %4d : %4.2f %6.1f %6.1f %4.2f",
			donorResidue.getOwner().chainId, donorResidue.residueName, donorResidue.residueId,
			acceptorResidue.getOwner().chainId, acceptorResidue.residueName, acceptorResidue.residueId,
			r, theta*180/Math.PI, phi*180/Math.PI, energy());
	}

	/**
	 * Returns the value of the interaction energy calculated
	 * for this hydrogen bond. 
	 * 
	 * @return interaction energy between the two residues
	 */
	public double energy()
	{
		return energyValue;
	}

	/**
	 * Creates a HydrogenBond object if two residues are bonded.
	 * The amide hydrogen is placed on the nitrogen of <code>residueB</code>.
	 * If <code>residueB</code> is a proline, no bond can be donated
	 * and the method returns null.
	 * 
	 * @throws jbcl.util.exceptions.AtomNotFoundException
	 * 
	 */
	public static final HydrogenBond tryMainChainHydrogenBond(AAResidue residueA,
	                                                       AAResidue residueB,
	                                                       AAResidue residueC)
		throws AtomNotFoundException
	{
		// Proline has no amide hydrogen, so this check comes before Reduce is asked to place one.
		if (residueB.residueType == Monomer.PRO) return null;

		// residueA is the residue preceding the donor residueB and is needed to place its amide
		// hydrogen.
		Atom h = Reduce.reducePeptideN(residueA, residueB);
		return tryMainChainHydrogenBond(residueA, residueB, residueC, h);
	}

	/**
	 * Creates a HydrogenBond object if two residues are bonded,
	 * using the given amide hydrogen of <code>residueB</code>.
	 * If <code>residueB</code> is a proline, no bond can be donated
	 * and the method returns null.
	 * 
	 * @throws jbcl.util.exceptions.AtomNotFoundException
	 */
	public static final HydrogenBond tryMainChainHydrogenBond(AAResidue residueA,
	                                                       AAResidue residueB,
	                                                       AAResidue residueC,
	                                                       Atom hydrogen)
		throws AtomNotFoundException
	{
		// residueB donates and residueC accepts. The cheap distance and angle tests run before the
		// full object is built. A distance of exactly 3.0 or an angle of exactly 90 degrees still
		// passes.
		if (residueB.residueType == Monomer.PRO) return null;

		Vector3D o = residueC.findAtom(" O  ");
		PdbAtom c = residueC.findAtom(" C  ");

		// Exclude bonds with threshold on the OH distance value
		if (o.distance(hydrogen) > MAX_OH_DISTANCE) return null;

		// Exclude bonds with too small COH angle
		if (PlanarAngle.calculateValue(c, o, hydrogen)*180/Math.PI < MIN_COH_ANGLE)
		{
			return null;
		}

		// Calculate the interaction energy on the basis
		// of two electric dipoles.
		HydrogenBond hbond = new HydrogenBond(residueB, residueC, hydrogen);
		// The energy must be strictly below -0.2; exactly -0.2 is rejected.
		if (hbond.energy() < -0.2) return hbond;
		return null;
	}

	/**
	 * Prints the main chain hydrogen bonds found in every structure
	 * of the PDB file given as the first argument.
	 * 
	 */
	public static void main(String args[]) throws AtomNotFoundException
	{
		// Expects the PDB file path as args[0].
		PDB ensemble = new PDB(args[0]);
		for (Structure structure: ensemble.getStructuresArray())
		{
			AAResidue residues[] = structure.getAAResiduesArray();
			// i starts at 1 because the donor's hydrogen is placed using residue i-1. The last
			// residue of each chain is no acceptor because the acceptor frame uses the residue after it.
			for (int i = 1; i < residues.length; i++)
			{
				for (int j = 0; j < residues.length-1; j++)
				{
					// Omit residues too close in sequence
					if (Math.abs(i - j) < 2) continue;
					if (((ProteinChain) residues[j].getOwner()).getNextResidue(residues[j]) == null) continue;

					// Try to create a main chain hydrogen bond between two residues
					HydrogenBond hb = HydrogenBond.tryMainChainHydrogenBond(
							residues[i-1], residues[i], residues[j]);
					if (hb != null)
					{
						System.out.printf("%4d %c %4d %c %5.3f %6.1f %6.1f\n",
							hb.donorResidue.residueId, hb.donorResidue.ssLetter,
							hb.acceptorResidue.residueId, hb.acceptorResidue.ssLetter,
							hb.r, hb.theta*180/Math.PI, hb.phi*180/Math.PI);
					}
				}
			}
		}
	}
}
