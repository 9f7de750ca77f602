package jbcl.calc.structural.transformations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jbcl.data.types.Vector3D;

public class TransformationsTest {

    @Test
    void sphericalRoundTrip() {
        Vector3D p = new Vector3D(1.0, -2.0, 2.0);
        Vector3D s = new CartesianToSpherical().transformCopy(p);
        assertEquals(3.0, s.x, 1e-12);
        assertEquals(Math.acos(2.0 / 3.0), s.y, 1e-12);
        assertEquals(Math.atan2(-2.0, 1.0), s.z, 1e-12);
        new SphericalToCartesian().transform(s);
        assertEquals(0.0, s.distance(p), 1e-12);
    }

    @Test
    void mollweideOfKnownPoints() {
        SphericalToMollweide m = new SphericalToMollweide();
        // the equator at longitude pi lies on the map's edge, 2*sqrt(2) from the centre
        Vector3D edge = m.transformCopy(new Vector3D(1.0, Math.PI / 2, Math.PI));
        assertEquals(2 * Math.sqrt(2), edge.y, 1e-9);
        assertEquals(0.0, edge.z, 1e-9);
        // latitude 30 degrees: 2t + sin 2t = pi/2 gives t = 0.41586, the height is sqrt(2) sin t
        Vector3D p = new Vector3D(1.0, Math.PI / 3, 0.0);
        m.transform(p);
        assertEquals(Math.sqrt(2) * Math.sin(0.415856), p.z, 1e-5);
        // the poles (polar angle 0 and pi) map to the top and bottom of the map
        Vector3D north = m.transformCopy(new Vector3D(1.0, 0.0, 1.0));
        assertEquals(0.0, north.y, 1e-9);
        assertEquals(Math.sqrt(2), north.z, 1e-9);
        assertEquals(-Math.sqrt(2), m.transformCopy(new Vector3D(1.0, Math.PI, 1.0)).z, 1e-9);
    }
}
