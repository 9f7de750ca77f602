/*
 * Places the amide hydrogen on a peptide nitrogen. The unit vectors C→N and CA→N are summed and
 * renormalized, and adding that direction to N puts H one coordinate unit from N, outward between
 * both bonds.
 */
package jbcl.chemistry;

import jbcl.data.dict.AtomType;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.Residue;
import jbcl.data.types.Vector3D;

public class Reduce {

	public static final PdbAtom reducePeptideN(Residue pCurrent, Residue pNext) {
		PdbAtom H;
		
		// Proline's nitrogen carries no amide hydrogen, so nothing is placed.
		if (pNext.residueName.contentEquals("PRO")) {
			return null;
		}
		
		// A hydrogen placed by an earlier call (or read from the file) is returned, not added again.
		if (pNext.hasAtom(" H  ")) {
			return pNext.findAtom(" H  ");
		}
		
		H = reducePeptideN(
				pCurrent.findAtom(" C  "),
				pNext.findAtom(" N  "),
				pNext.findAtom(" CA "));
		pNext.addAtom(H);
		return H;
	}
	
	public static final PdbAtom reducePeptideN(Vector3D C, Vector3D N, Vector3D CA) {
		
		PdbAtom H;
		Vector3D v;
		
		H = new PdbAtom(0, " H  ", AtomType.H, N.getX(), N.getY(), N.getZ());
		H.sub(C);
		H.normalize();
		v = new Vector3D(N);
		v.sub(CA);
		v.normalize();
		H.add(v);
		H.normalize();
		H.add(N);
		
		return H;
		
	}
}
