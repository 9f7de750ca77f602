/*
 * Tests the basic data containers: a matrix written and read back as text, a sparse matrix behind
 * a symmetric view, tuple printing, and column readers for numeric text files. The sparse tests
 * check where the symmetric view stores its entries and that iteration reaches an entry after many
 * empty rows.
 */
package jbcl.data.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

class DataContainersTest {

    @Test
    void matrixWritesAndReadsBack() {
        Matrix<Double> m = Matrix.fromDoubles(new double[][] {{1, 2, 3}, {4, 5, 6}});
        StringWriter sw = new StringWriter();
        m.write(new PrintWriter(sw, true));
        Matrix<Double> r = Matrix.fromStream(new BufferedReader(new StringReader(sw.toString())), 0.0);
        // The 1x1 target is too small, yet the full 2x3 matrix comes back.
        assertArrayEquals(new double[][] {{1, 2, 3}, {4, 5, 6}}, Matrix.copyDoubles(r, new double[1][1]));
    }

    @Test
    void sparseMatrixBehindSymmetricContainer() {
        SparseMatrix<Double> sm = new SparseMatrix<Double>(4, 4, -1.0);
        SymmetricContainer<Double> sym = new SymmetricContainer<Double>(sm);
        // The symmetric view stores (3,1) at (1,3) in the backing matrix, lower index first.
        sym.insert(3, 1, 2.5);
        sym.insert(0, 2, 1.5);
        assertEquals(2.5, sym.get(1, 3));
        assertEquals(2.5, sm.get(1, 3));
        // The swapped position was never written, so the backing matrix returns its default of
        // -1.0.
        assertEquals(-1.0, sm.get(3, 1));
        assertEquals(2, sym.size());
        double sum = 0;
        for (ThreeTuple<Integer, Integer, Double> t : sm) sum += t.third;
        // The iteration visits only the stored entries: 2.5 + 1.5 = 4.0.
        assertEquals(4.0, sum, 0);
        assertEquals(1.5, sm.min(Double::compare).third);
    }

    @Test
    void sparseMatrixIteratesPastManyEmptyRows() {
        SparseMatrix<Double> sm = new SparseMatrix<Double>(200000, 2, 0.0);
        sm.insert(199999, 1, 4.0);
        int n = 0;
        // The only entry is in the last of 200000 rows, so the sum of row indices is 199999 only
        // if iteration reaches it.
        for (ThreeTuple<Integer, Integer, Double> t : sm) n += t.first;
        assertEquals(199999, n);
    }

    @Test
    void tupleMain() throws Exception {
        assertEquals("(A, 1, 2.2, 2)", Capture.run(() -> Tuple.main(new String[0])).out);
    }

    @Test
    void bufferedMulticolumnReadsColumns() {
        BufferedMulticolumn bm = new BufferedMulticolumn();
        // The file yields 11 rows.
        assertEquals(11, bm.read("src/test/resources/numeric/sq.txt"));
        assertEquals(2, bm.nColumns());
        assertEquals(1.21, bm.getColumn(1)[1], 1e-12);
    }

    @Test
    void multicolumnsReadOneCharacterValuesAndEmptyFiles(@TempDir Path dir) throws Exception {
        String digits = Files.writeString(dir.resolve("d.txt"), "1\n\n2\n3\n").toString();
        Multicolumn m = new Multicolumn(1, 3);
        // The blank line is skipped, which leaves three one-character values.
        assertEquals(3, m.read(digits));
        assertArrayEquals(new double[] {1, 2, 3}, m.getColumn(0));
        BufferedMulticolumn bm = new BufferedMulticolumn(1);
        assertEquals(3, bm.read(digits));
        assertArrayEquals(new double[] {1, 2, 3}, bm.getColumn(0));
        bm = new BufferedMulticolumn();
        // A file holding only a comment line yields no rows and no columns.
        assertEquals(0, bm.read(Files.writeString(dir.resolve("c.txt"), "# only a comment\n").toString()));
        assertEquals(0, bm.nColumns());
    }
}
