/*
 * Tests the CIF reader and writer on the MSE component file and on small inline files. A parsed
 * file keeps single key-value pairs in entries and each loop_ as a data block of column names and
 * string rows. main prints both, and write produces a file that parses back to equal content.
 */
package jbcl.data.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

class CIFTest {

    private static final String MSE = "src/test/resources/dict/MSE.cif";

    @Test
    void mainPrintsEntriesAndLoops() throws Exception {
        // main is expected to print a single entry as "key : value", a loop's column names
        // space-separated on one line, and each row as tokens joined by spaces with a trailing
        // space before the newline.
        Capture c = Capture.run(() -> CIF.main(new String[]{MSE}));
        assertTrue(c.out.contains("_chem_comp.mon_nstd_parent_comp_id : MET"));
        assertTrue(c.out.contains("_chem_comp_bond.comp_id _chem_comp_bond.atom_id_1"));
        assertTrue(c.out.contains("MSE CG SE SING N N 13 \n"));
    }

    @Test
    void writtenFileReadsBack(@TempDir Path dir) throws Exception {
        CIF cif = new CIF(MSE);
        String out = dir.resolve("out.cif").toString();
        // Round trip through a temporary directory: the entries map and every block's column names
        // and rows are compared element by element.
        cif.write(out);
        CIF back = new CIF(out);
        assertEquals(cif.entries, back.entries);
        assertEquals(cif.dataBlocks.size(), back.dataBlocks.size());
        for (int i = 0; i < cif.dataBlocks.size(); i++) {
            assertArrayEquals(cif.dataBlocks.get(i).columnNames, back.dataBlocks.get(i).columnNames);
            assertEquals(cif.dataBlocks.get(i).dataRows.size(), back.dataBlocks.get(i).dataRows.size());
            for (int j = 0; j < cif.dataBlocks.get(i).dataRows.size(); j++)
                assertArrayEquals(cif.dataBlocks.get(i).dataRows.get(j), back.dataBlocks.get(i).dataRows.get(j));
        }
    }

    @Test
    void textFieldsAndQuotedValues(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("t.cif");
        // The value between lines that start with ";" is a text field, and its lines are joined
        // with one space. A quoted token stays a single value despite its space and keeps its
        // quotes.
        Files.writeString(f, "data_X\n_x.name\n;first line\nsecond line\n;\n_x.id X\n"
                + "loop_\n_y.a\n_y.b\n\"two words\" 1\n");
        CIF cif = new CIF(f.toString());
        assertEquals("first line second line", cif.entries.get("_x.name"));
        assertEquals("X", cif.entries.get("_x.id"));
        assertArrayEquals(new String[]{"\"two words\"", "1"}, cif.dataBlocks.get(0).dataRows.get(0));
    }

    @Test
    void indentedRowsAndTextFieldInLoop(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("l.cif");
        // Rows may be indented, and a row may span lines. "B" alone is completed by the text field
        // under it because the loop has two columns, so three rows are expected.
        Files.writeString(f, "loop_\n_y.a\n_y.b\n  A 1\nB\n;text\n;\n  C 3\n");
        CIF cif = new CIF(f.toString());
        assertEquals(3, cif.dataBlocks.get(0).dataRows.size());
        assertArrayEquals(new String[]{"A", "1"}, cif.dataBlocks.get(0).dataRows.get(0));
        assertArrayEquals(new String[]{"B", "text"}, cif.dataBlocks.get(0).dataRows.get(1));
        assertArrayEquals(new String[]{"C", "3"}, cif.dataBlocks.get(0).dataRows.get(2));
    }
}
