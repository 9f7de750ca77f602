/*
 * Describes a six-membered ring as a four-atom reference plane plus two wing atoms. Of the three
 * pairs of opposite ring bonds, the pair whose unit vectors are most nearly parallel (largest
 * absolute dot product) supplies the plane, and the two atoms left out become the wings. The angle
 * between that bond pair is twistAngle, and each wing gets a signed angle from torsions about the
 * plane bonds, whose signs hasChairConformation compares.
 */
package jbcl.chemistry.geometry;

import java.util.logging.Logger;

import jbcl.calc.structural.TorsionalAngle;
import jbcl.data.basic.ThreeTuple;
import jbcl.data.basic.Tuple;
import jbcl.data.types.Atom;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

//TODO Obsluga wyjatkow
//TODO Kontrola poprawnosci wektorow (np. Concerted vs Chair)
public class SaturatedRing6 {
	
	/**
	 * Plane atoms in ring order: both atoms of one bond, then both atoms of its opposite bond.
	 */
	public final Atom[] planeAtoms = new Atom[4];
	
	public final double
		twistAngle,
		firstWingAngle,
		secondWingAngle;
	
	public final Atom firstWing;
	public final Atom secondWing;
	
	/**
	 * Atoms must come in ring order, each bonded to the next and the last to the first; any other
	 * count is logged and rejected.
	 */
	public SaturatedRing6(Atom ... atoms) {
		if (atoms.length != 6) {
			logger.severe("The constructor can handle only six-member rings. Pass six atoms instead of " + atoms.length);
			throw new IllegalArgumentException("Illegal size of an argument array should be 6 but was " + atoms.length);
		}
		Atom firstWing, secondWing;
		firstWing = atoms[5];
		secondWing = atoms[2];
		double bestOverlap;
		Vector3D vec01,vec34;
		vec01 = new Vector3D(atoms[1]);
		vec01.sub(atoms[0]);
		vec01.normalize();
		planeAtoms[0] = atoms[0];		planeAtoms[1] = atoms[1];
		vec34 = new Vector3D(atoms[4]);
		vec34.sub(atoms[3]);
		vec34.normalize();
		planeAtoms[2] = atoms[3];		planeAtoms[3] = atoms[4];
		
		//calculates vector overlap
		bestOverlap = Math.abs(vec01.dotProduct(vec34));
		// Example: overlaps 0.90, 0.95 and 0.50 for pairs 0-1/3-4, 1-2/4-5 and 2-3/5-0 pick atoms
		// 1, 2, 4, 5 as the plane and 0, 3 as wings; strict comparisons keep the earlier pair on
		// ties.
		double overlap;
		Vector3D vec12,vec45;
		vec12 = new Vector3D(atoms[2]);
		vec12.sub(atoms[1]);
		vec12.normalize();
		vec45 = new Vector3D(atoms[5]);
		vec45.sub(atoms[4]);
		vec45.normalize();
		overlap = Math.abs(vec12.dotProduct(vec45));
		//corrects results if groups of vectors are different
		if (overlap>bestOverlap) {
		//choose another plane, and move wings
			bestOverlap = Math.abs(vec12.dotProduct(vec45));
			planeAtoms[0] = atoms[1];	planeAtoms[1] = atoms[2];
			planeAtoms[2] = atoms[4];	planeAtoms[3] = atoms[5];
			firstWing = atoms[0];
			secondWing = atoms[3];
		}
		Vector3D vec23,vec50;
		vec23 = new Vector3D(atoms[3]);
		vec23.sub(atoms[2]);
		vec23.normalize();
		vec50 = new Vector3D(atoms[0]);
		vec50.sub(atoms[5]);
		vec50.normalize();
		overlap = Math.abs(vec23.dotProduct(vec50));
		if(overlap>bestOverlap) {
			bestOverlap = Math.abs(vec23.dotProduct(vec50));
			planeAtoms[0] = atoms[2];	planeAtoms[1] = atoms[3];
			planeAtoms[2] = atoms[5];	planeAtoms[3] = atoms[0];
			firstWing = atoms[1];
			secondWing = atoms[4];
		}
		
		//build up point object representing wings and twist angle
		ThreeTuple<Double, Atom, Atom> geometry = Tuple.tuple(
					Math.acos(bestOverlap),
					firstWing,
					secondWing
				);
		
		// The result is 0 when the chosen bonds are parallel; e.g. overlap 0.95 gives about 0.318
		// rad.
		twistAngle = geometry.first > Math.PI / 2 ? Math.PI - geometry.first : geometry.first;
		this.firstWing = geometry.second;
		this.secondWing = geometry.third;
		
		//calculate wings position
		firstWingAngle = (
				  TorsionalAngle.calculateValue(planeAtoms[0], planeAtoms[3], planeAtoms[2], secondWing)
				- TorsionalAngle.calculateValue(planeAtoms[3], planeAtoms[0], planeAtoms[1], secondWing)
				) / 2;
		// Like firstWingAngle above, which is computed from the local secondWing, this uses
		// firstWing: half the difference of its two torsions about the plane bonds next to it.
		secondWingAngle = (
				  TorsionalAngle.calculateValue(planeAtoms[2], planeAtoms[1], planeAtoms[0], firstWing)
				- TorsionalAngle.calculateValue(planeAtoms[1], planeAtoms[2], planeAtoms[3], firstWing)
				) / 2;
	}
	
	/**
	 * True when the wing angles have opposite signs, so the wings lie on opposite sides of the
	 * plane; a zero angle gives false.
	 */
	public final boolean hasChairConformation() {
		return firstWingAngle * secondWingAngle < 0 ? true : false ;
	}
	
	private static final Logger logger = JBCLLogger.getLogger();
}
