/*
 * Runs Hist.main on small tables, capturing its output or reading the files it writes, and checks
 * bin edges, counts, normalized areas and exit statuses for plain, streamed (-ii) and
 * two-dimensional histograms. Hist keeps its settings in static fields, so reset restores them
 * through reflection before each test and between runs inside one test. The helper total adds up
 * the printed counts, so a test can check that every row landed in a bin.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

/**
 * Hist jobs, each run through Hist.main.
 */
public class HistTest {

    static final String DATA = "src/test/resources/hist/data.txt";

    @TempDir
    Path dir;

    /** Hist keeps its settings in static fields: each run starts as a fresh program would */
    @BeforeEach
    void reset() throws Exception {
        Hist.range = new double[1];
        Hist.bin_size = new double[] { 1.0, 1.0 };
        set("nColumns", 1);
        set("nRows", -1);
        set("data", null);
    }

    /**
     * Reflection reaches fields that are not visible here; null works as the target because the
     * fields are static.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = Hist.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Sum of the second column of the lines "edge value" */
    private static double total(String text) {
        double sum = 0;
        // Lines with '|' are graph bars and '#' lines are comments; of the rest only lines ending
        // in a digit count, and their last field is taken as the bin value.
        for (String line : text.split("\n"))
            if (line.trim().length() > 0 && !line.contains("|") && !line.startsWith("#")
                    && Character.isDigit(line.trim().charAt(line.trim().length() - 1)))
                sum += Double.parseDouble(line.trim().split("\\s+")[line.trim().split("\\s+").length - 1]);
        return sum;
    }

    @Test
    void oneColumnWithGraphAndDescription() throws Exception {
        Capture c = Capture.run(() -> Hist.main(new String[] { "-i=" + DATA, "-column=2", "-bin_size=0.5",
                "-show", "-describe_data" }));
        // Expected: 8 rows of the second column ranging from 1.1 to 5.1, and -show adds bars drawn
        // with '|*'.
        assertTrue(c.out.contains("1 8 1.1 5.1 "), c.out);
        assertTrue(c.out.contains("|*"), c.out);
        // y from 1.1 to 5.1 with bins of 0.5: 0.5 .. 5.5, 10 bins
        assertTrue(c.out.contains("   0.500 ") && c.out.contains("   5.000 "), c.out);
    }

    @Test
    void severalColumnsToSeparateFiles() throws Exception {
        String out = dir.resolve("h").toString();
        // Output names follow the position in -columns, so column 3 is written to h_2.
        Hist.main(new String[] { "-i=" + DATA, "-columns=1,3", "-o=" + out });
        assertEquals(8.0, total(Files.readString(Path.of(out + "_1"))), 1e-9);
        List<String> z = Files.readAllLines(Path.of(out + "_2"));
        assertEquals(6, z.size()); // 5.0 .. 8.5 snapped to 4..9
    }

    @Test
    void everyColumnNormalized() throws Exception {
        Capture c = Capture.run(() -> Hist.main(new String[] { "-i=" + DATA, "-n_columns=2", "-normalize" }));
        // two histograms of bin width 1, each of area 1
        assertEquals(2.0, total(c.out), 1e-6);
    }

    @Test
    void fixedRowCountSkipsBlankLinesAndCountsOnlyRowsRead() throws Exception {
        Capture c = Capture.run(() -> Hist.main(new String[] { "-i=" + DATA, "-n=100", "-c=1", "-describe_data" }));
        // The file has only 8 rows, so -n=100 still reports 8, with column 1 ranging from 0.2 to
        // 4.2.
        assertTrue(c.out.contains("0 8 0.2 4.2 "), c.out);
    }

    @Test
    void twoDimensional() throws Exception {
        String out = dir.resolve("h2").toString();
        Hist.main(new String[] { "-i=" + DATA, "-columns=1,2", "-2d", "-bin_size=0.5,0.5", "-o=" + out });
        assertEquals(8.0, total(Files.readString(Path.of(out))), 1e-9);
        // a single bin size serves both axes
        reset();
        Hist.main(new String[] { "-i=" + DATA, "-columns=1,2", "-2d", "-bin_size=0.5", "-o=" + out + "1" });
        assertEquals(Files.readString(Path.of(out)), Files.readString(Path.of(out + "1")));
    }

    @Test
    void streamedOneAndTwoDimensional() throws Exception {
        Capture c = Capture.run(() -> Hist.main(new String[] { "-ii=" + DATA, "-column=1", "-range=0,10",
                "-bin_size=1" }));
        // A range of 0 to 10 with bins of 1 gives exactly 10 lines.
        assertEquals(10, c.out.trim().split("\n").length);
        assertTrue(c.out.contains("   2.000 2.000000"), c.out);
        String out = dir.resolve("s2").toString();
        reset();
        Hist.main(new String[] { "-ii=" + DATA, "-columns=1,2", "-2d", "-range=0,5,0,6", "-o=" + out });
        // With the default bin size of 1 set by reset, 0..5 by 0..6 gives 5*6=30 bins, and all 8
        // rows fall inside.
        assertEquals(30, Files.readAllLines(Path.of(out)).size());
        assertEquals(8.0, total(Files.readString(Path.of(out))), 1e-9);
    }

    @Test
    void rangeOfWholeBinsKeepsItsLastBin() throws Exception {
        Path f = dir.resolve("nine.txt");
        // 0.7/0.1 is slightly below 7 in double arithmetic, so this checks that the seventh bin,
        // from 0.6, survives and holds 0.65, 0.66 and 0.69.
        Files.writeString(f, "0.05\n0.15\n0.25\n0.35\n0.45\n0.55\n0.65\n0.66\n0.69\n");
        for (String input : new String[] { "-i=", "-ii=" }) {
            reset();
            Capture c = Capture.run(() -> Hist.main(new String[] { input + f, "-c=1", "-range=0,0.7",
                    "-bin_size=0.1" }));
            assertEquals(7, c.out.trim().split("\n").length, c.out);
            assertTrue(c.out.contains("   0.600 3.000000"), c.out);
        }
        reset();
        String out = dir.resolve("n2").toString();
        Hist.main(new String[] { "-i=" + f, "-columns=1,1", "-2d", "-range=0,0.7,0,0.7", "-bin_size=0.1,0.1",
                "-o=" + out });
        // Seven bins on each axis give 7*7=49 lines.
        assertEquals(49, Files.readAllLines(Path.of(out)).size());
    }

    @Test
    void streamedTwoDimensionalSkipsCommentLines() throws Exception {
        Path f = dir.resolve("xy.txt");
        Files.writeString(f, "# x y\n1 1\n3 2.5\n5 3\n9 5.5\n");
        for (String input : new String[] { "-i=", "-ii=" }) {
            reset();
            // The prefixes "-i=" and "-ii=" name the outputs i and ii; neither run may end with an
            // exit status.
            assertEquals(null, Capture.run(() -> Hist.main(new String[] { input + f, "-2d", "-columns=1,2",
                    "-range=0,10,0,6", "-bin_size=2,2", "-o=" + dir.resolve(input.substring(1, input.length() - 1))
            })).exitStatus);
        }
        String streamed = Files.readString(dir.resolve("ii"));
        assertEquals(Files.readString(dir.resolve("i")), streamed);
        // The header line is skipped, and the four points all fall in 0..10 by 0..6.
        assertEquals(4.0, total(streamed), 1e-9);
    }

    @Test
    void helpAndMistakes() throws Exception {
        Capture help = Capture.run(() -> Hist.main(new String[] { "-h" }));
        assertTrue(help.out.contains("-bin_size") && help.out.contains("Hist calculates"), help.out);
        // Running with no arguments at all also prints the option list.
        assertTrue(Capture.run(() -> Hist.main(new String[0])).out.contains("-ii"));
    }

    @Test
    void failedReadOrWriteEndsWithErrorStatus() throws Exception {
        Path f = dir.resolve("xy.txt");
        Files.writeString(f, "1 1\n3 2.5\n5 3\n");
        // A missing -i input, a missing streamed input and an output in a directory that does not
        // exist must each be logged by file name and end with status 1.
        String[][] runs = { { "-i=missing.txt", "-c=1" },
                { "-2d", "-ii=missing.txt", "-columns=1,2", "-range=0,3,0,4", "-bin_size=1" },
                { "-i=" + f, "-2d", "-columns=1,2", "-o=" + dir.resolve("no/out.txt") } };
        for (String[] args : runs) {
            reset();
            Capture c = Capture.run(() -> Hist.main(args));
            assertTrue(c.log.contains("missing.txt") || c.log.contains("out.txt"), c.log);
            assertEquals(1, c.exitStatus, String.join(" ", args));
        }
    }
}
