/*
 * Checks the one-dimensional Histogram: which bin a value falls into at the edges, the underflow
 * and overflow counts, the printed table, normalisation and the text bar graph. Output is captured
 * through Capture, and file errors must surface as a RuntimeException.
 */
package jbcl.calc.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jbcl.util.Capture;

public class HistogramTest {

    @Test
    void binsEdgesAndOutOfRange() throws Exception {
        // Four bins of width 1 on [0, 4]. 0 and 0.99 go to bin 0, 1 goes to bin 1, and 3.5 and the
        // upper edge 4 go to bin 3. -0.1 underflows and 4.01 overflows, so entries() counts only
        // the 5 binned values.
        Histogram h = new Histogram(4, 0, 4);
        h.insert(new double[] { -0.1, 0, 0.99, 1, 3.5, 4, 4.01 });
        assertEquals(5, h.entries());
        assertEquals(1, h.underflow());
        assertEquals(1, h.overflow());
        String out = Capture.run(h::write).out;
        // Each line holds a bin's lower edge and its count.
        assertEquals("   0.000 2.000000\n   1.000 1.000000\n   2.000 0.000000\n   3.000 2.000000\n", out);
        // a missing input or an unwritable output ended the JVM with the success status
        assertThrows(RuntimeException.class, () -> Capture.run(() -> new Histogram(2, 0, 2, "no/in.txt", 0)));
        assertThrows(RuntimeException.class, () -> Capture.run(() -> h.write("no/out.txt")));
    }

    @Test
    void normalizedAreaIsOne() {
        Histogram h = new Histogram(4, 0, 2);
        h.insert(new double[] { 0.1, 0.2, 1.2, 1.9 });
        h.normalize();
        assertEquals(1.0, h.area(), 1e-6);
    }

    @Test
    void graphScalesTallestBarToWidth() throws Exception {
        // With counts 2 and 1, the tallest bar gets all 10 stars and the other gets 10 * 1/2 = 5.
        Histogram h = new Histogram(2, 0, 2);
        h.insert(new double[] { 0.5, 0.5, 1.5 });
        String out = Capture.run(() -> h.showGraph(10)).out;
        assertTrue(out.contains("|**********\n") && out.contains("|*****\n"), out);
    }
}
