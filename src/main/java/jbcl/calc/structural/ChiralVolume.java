package jbcl.calc.structural;

import jbcl.data.types.Vector3D;

/**
 * The chiral (signed) volume of four points: (b-a) . [(c-a) x (d-a)]. It has the sign of the
 * torsional angle a-b-c-d, so four consecutive CA atoms of a right-handed helix give a positive
 * volume.
 */
public class ChiralVolume {

    /**
     * Calculates the chiral volume of four points.
     *
     * @return the signed volume, six times the volume of the tetrahedron a, b, c, d
     */
    public static double calculateValue(Vector3D a, Vector3D b, Vector3D c, Vector3D d) {
        Vector3D ab = new Vector3D(b);
        ab.sub(a);
        Vector3D ac = new Vector3D(c);
        ac.sub(a);
        Vector3D ad = new Vector3D(d);
        ad.sub(a);
        return ab.dotProduct(Vector3D.vectorProduct(ac, ad));
    }
}
