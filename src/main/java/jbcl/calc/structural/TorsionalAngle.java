package jbcl.calc.structural;

import jbcl.data.types.Vector3D;

/**
 * A torsional (dihedral) angle defined by four bodies: the angle between the plane (a, b, c) and
 * the plane (b, c, d). Values are in radians, in the range (-PI, PI]. Looking along the b-&gt;c
 * bond, the angle is positive when a must be turned clockwise to cover d; this is the convention
 * {@link jbcl.calc.structural.transformations.ZMatrixToCartesian} places atoms with.
 */
public class TorsionalAngle extends FourBodyProperty<Vector3D, Double> {

    public TorsionalAngle(Vector3D first, Vector3D second, Vector3D third, Vector3D fourth) {
        super(first, second, third, fourth);
    }

    /**
     * Returns the current value of the angle, in radians.
     */
    public Double evaluate() {
        return calculateValue(firstBody, secondBody, thirdBody, fourthBody);
    }

    /**
     * Calculates the torsional angle a-b-c-d.
     *
     * @return the angle in radians, from (-PI, PI]
     */
    public static double calculateValue(Vector3D a, Vector3D b, Vector3D c, Vector3D d) {

        // bond vectors b1 = b-a, b2 = c-b, b3 = d-c
        Vector3D b1 = new Vector3D(b);
        b1.sub(a);
        Vector3D b2 = new Vector3D(c);
        b2.sub(b);
        Vector3D b3 = new Vector3D(d);
        b3.sub(c);

        // normals of the two planes
        Vector3D n1 = Vector3D.vectorProduct(b1, b2);
        Vector3D n2 = Vector3D.vectorProduct(b2, b3);

        double x = n1.dotProduct(n2);
        double y = b2.length() * b1.dotProduct(n2);
        double angle = Math.atan2(y, x);
        // atan2 gives -PI for an antiperiplanar arrangement approached from below
        if (angle == -Math.PI)
            return Math.PI;
        return angle;
    }
}
