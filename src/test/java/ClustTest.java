/*
 * Runs Clust.main with captured standard output on the six points of d.txt and checks the clusters
 * that each linkage, cutoff and option gives; runs that end the program go to a child JVM. Each
 * printed line holds a cluster id, merge distance, size and members.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

/**
 * d.txt: six objects on a line at 0, 1, 3, 6, 10 and 11.5.
 */
class ClustTest {

    static final String D = "src/test/resources/clust/d.txt";

    static String run(String... args) throws Exception {
        return Capture.run(() -> Clust.main(args)).out;
    }

    @Test
    void linkagesGiveDifferentClustersAtOneCutoff() throws Exception {
        // Single linkage joins neighbours whose gap is at most 4.7; the widest gap, 6 to 10, is 4,
        // so all six end in cluster 10.
        assertEquals("   10    4.000     6 : 1abc 2def 3ghi 4jkl 5mno 6pqr\n",
                run("-i=" + D, "-n=6", "-max_dist=4.7"));
        // Complete linkage: 1abc+2def at 1 is 6, 5mno+6pqr at 1.5 is 7, and 3ghi joins 6 at
        // max(3,2)=3 as 8; 4jkl lies 6 from 8 and 5.5 from 7, both above 4.7.
        assertEquals("    8    3.000     3 : 1abc 2def 3ghi\n"
                + "    3    0.000     1 : 4jkl\n"
                + "    7    1.500     2 : 5mno 6pqr\n", run("-i=" + D, "-n=6", "-complete", "-max_dist=4.7"));
        // Average linkage adds 3ghi at 2.5 and then 4jkl at (6+5+3)/3=4.667, just below 4.7, while
        // 4jkl to 7 would take 4.75.
        assertEquals("    9    4.667     4 : 1abc 2def 3ghi 4jkl\n"
                + "    7    1.500     2 : 5mno 6pqr\n", run("-i=" + D, "-n=6", "-average", "-max_dist=4.7"));
    }

    @Test
    void ratioCutStopsWhenShareIsClusteredAndWritesToFile(@TempDir Path dir) throws Exception {
        // merges 6 (1abc+2def) and 7 (5mno+6pqr) put 4 of 6 objects in clusters: 0.5 is reached
        String expected = "    6    1.000     2 : 1abc 2def\n"
                + "    2    0.000     1 : 3ghi\n"
                + "    3    0.000     1 : 4jkl\n"
                + "    7    1.500     2 : 5mno 6pqr\n";
        File oc = dir.resolve("c.txt").toFile();
        assertEquals("", run("-i=" + D, "-n=6", "-average", "-max_ratio=0.5", "-oc=" + oc));
        assertEquals(expected, Files.readString(oc.toPath()));
    }

    @Test
    void writtenTreeIsReadBackWithNames(@TempDir Path dir) throws Exception {
        String tree = dir.resolve("tree.txt").toString(), matrix = dir.resolve("m.txt").toString();
        String first = run("-i=" + D, "-n=6", "-complete", "-max_dist=3.5", "-ot=" + tree, "-od=" + matrix);
        // Reading the tree back must print exactly what the run that wrote it printed.
        assertEquals(first, run("-it=" + tree, "-n=6", "-max_dist=3.5"));
        assertTrue(Files.readString(Path.of(tree)).contains("    0     0 1abc\n"));
        // header and all 36 ordered pairs; tree order 1abc 2def 3ghi 4jkl 5mno 6pqr
        String m = Files.readString(Path.of(matrix));
        assertEquals(37, m.split("\n").length);
        assertTrue(m.startsWith("# 6\n") && m.contains("    4     5     4     5    1.500\n"));
    }

    @Test
    void minSizeDropsSmallClusters() throws Exception {
        assertEquals("    8    3.000     3 : 1abc 2def 3ghi\n",
                run("-i=" + D, "-n=6", "-complete", "-max_dist=3.5", "-min_size=3"));
    }

    @Test
    void missingInputOrCountIsReported() throws Exception {
        // these paths end in System.exit, so they run in a JVM of their own
        assertTrue(runJava("-i=" + D).contains("A number of input objects must be specified"));
        assertTrue(runJava("-n=6").contains("Please, provide a file with input data"));
    }

    static String runJava(String arg) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "Clust", arg).redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot stall the child, and
        // redirectErrorStream folds its error stream into the same text.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
