package jbcl.calc.structural;

import jbcl.data.types.Vector3D;

/**
 * A planar angle a-vertex-c between the bonds vertex-&gt;a and vertex-&gt;c, in radians from [0, PI].
 */
public class PlanarAngle implements Property<Double> {

    private final Vector3D first;
    private final Vector3D vertex;
    private final Vector3D third;

    /**
     * @param first  the first end of the angle
     * @param vertex the body at the vertex of the angle
     * @param third  the second end of the angle
     */
    public PlanarAngle(Vector3D first, Vector3D vertex, Vector3D third) {
        this.first = first;
        this.vertex = vertex;
        this.third = third;
    }

    /**
     * Returns the current value of the angle, in radians.
     */
    public Double evaluate() {
        return calculateValue(first, vertex, third);
    }

    /**
     * Calculates the planar angle a-vertex-c.
     *
     * @return the angle in radians, from [0, PI]
     */
    public static double calculateValue(Vector3D a, Vector3D vertex, Vector3D c) {

        Vector3D v1 = new Vector3D(a);
        v1.sub(vertex);
        Vector3D v2 = new Vector3D(c);
        v2.sub(vertex);

        // atan2 of |v1 x v2| and v1.v2 stays accurate near 0 and PI, where acos does not
        return Math.atan2(Vector3D.vectorProduct(v1, v2).length(), v1.dotProduct(v2));
    }
}
