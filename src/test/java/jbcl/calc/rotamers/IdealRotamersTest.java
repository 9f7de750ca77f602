package jbcl.calc.rotamers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jbcl.data.dict.Monomer;

/**
 * Rotamer names: one letter (p, t, m) per Chi; symmetric Chi angles fold by 180 degrees.
 */
public class IdealRotamersTest {

    static String name(String type, double... chiDeg) {
        double[] chi = new double[chiDeg.length];
        for (int i = 0; i < chi.length; i++) chi[i] = Math.toRadians(chiDeg[i]);
        return IdealRotamers.findClosestRotamer(Monomer.get(type), chi).getName();
    }

    @Test
    void namesFromStaggeredPositions() {
        assertEquals("mttp", name("LYS", -70, 175, -170, 50));
        assertEquals("t", name("SER", -175));
        assertEquals("pm", name("TRP", 60, -100));
        // -100 is 80 when turned by 180: p for PHE, TYR and ASP, whose Chi2 is symmetric
        assertEquals("pp", name("PHE", 60, -100));
        assertEquals("mp", name("ASP", -60, -100));
        assertEquals("ptp", name("GLU", 60, 180, -100));
        assertEquals("ptm", name("GLN", 60, 180, -100));
        assertEquals("", name("GLY"));
    }
}
