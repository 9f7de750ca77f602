/*
 * Runs StrCalc.main through Capture on small PDB files and checks the printed numbers against
 * reference values. The checked values are backbone and side-chain torsions, rotamer names,
 * CA-trace geometry, distance maps, summaries, residue selections and fetching an entry over HTTP.
 * Per-residue lines begin with chain, residue name and number, followed by value columns that
 * values() parses. Whole-structure jobs print blocks headed "Model n", one per model. Angles are
 * printed in radians unless -deg is given. The online test sets Strc.PDB_URL_PROPERTY and clears
 * it in finally, so the setting does not outlive that test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jbcl.util.Capture;

/**
 * StrCalc jobs, each run through StrCalc.main on entries cut out of 1HPV (two chains) and 1TII
 * (two models; model 2 lacks the N atom of PHE 6).
 */
public class StrCalcTest {

    /**
     * Resource folder prefix, concatenated with file names, so it keeps its trailing slash.
     */
    static final String DIR = "src/test/resources/strcalc/";
    static final String CHAINS = DIR + "1hpv_AB.pdb";
    static final String MODELS = DIR + "1tii_models.pdb";

    @TempDir
    Path dir;

    static Capture run(String... args) throws Exception {
        return Capture.run(() -> StrCalc.main(args));
    }

    /** The values printed for a residue, e.g. "B TRP 6" */
    static double[] values(String out, String residue) {
        // Each line is split on whitespace and its first three tokens are joined with single
        // spaces, so "B TRP 6" matches "B TRP    6 ...". The first matching line wins. With
        // several models that is the first model printed, unless out was already cut down to one
        // model.
        for (String line : out.split("\n")) {
            String[] t = line.trim().split("\\s+");
            // Requiring more than three tokens skips lines that carry no value, and header lines
            // starting with "#" never match a residue.
            if (t.length > 3 && (t[0] + " " + t[1] + " " + t[2]).equals(residue)) {
                double[] v = new double[t.length - 3];
                // A non-numeric column, such as the rotamer name in -all_torsions output, would
                // throw NumberFormatException here.
                for (int i = 0; i < v.length; i++) v[i] = Double.parseDouble(t[i + 3]);
                return v;
            }
        }
        // The whole output goes into the message, so a failed lookup shows what was actually
        // printed.
        throw new AssertionError(residue + " not printed in:\n" + out);
    }

    @Test
    void torsionsOfEveryChainAgreeWithDssp() throws Exception {
        // PHI and PSI columns of mkdssp (Debian dssp 4.2.2) for the same file
        String[] res = {"A THR 4", "A LEU 5", "A TRP 6", "A GLN 7", "A ARG 8", "B LEU 5", "B TRP 6", "B GLN 7", "B ARG 8"};
        // 360 marks an angle that cannot be formed at a chain end: phi of A THR 4, the first
        // residue, and psi of ARG 8, the last residue of each chain.
        double[][] dssp = {{360, 154.8}, {-100.7, 28.8}, {-74.6, -20.7}, {-127.4, 157.9}, {-55.9, 360},
                {-98.9, 27.2}, {-71.4, -23.5}, {-134.2, 156.7}, {-52.9, 360}};
        String out = run("-ip=" + CHAINS, "-phi_psi", "-deg").out;
        for (int i = 0; i < res.length; i++) {
            // The 0.06 degree tolerance covers the one-decimal rounding of the reference values.
            assertEquals(dssp[i][0], values(out, res[i])[0], 0.06, res[i]);
            assertEquals(dssp[i][1], values(out, res[i])[1], 0.06, res[i]);
        }
        // Without -deg the same angle comes out in radians: -71.42 × π/180 ≈ -1.2466.
        assertEquals(-1.2466, values(run("-ip=" + CHAINS, "-phi_psi").out, "B TRP 6")[0], 1e-4);

        out = run("-ip=" + CHAINS, "-all_torsions", "-deg").out;
        assertTrue(out.startsWith("# chain res    Phi"));
        // omega is the CA(i-1)-C(i-1)-N(i)-CA(i) torsion (177.79 and 177.90 worked out by hand)
        assertEquals(177.79, values(run("-ip=" + CHAINS, "-omega", "-deg").out, "B TRP 6")[0], 0.01);
        // After phi, psi and omega come the rotamer name and then the chi angles, four of them for
        // ARG.
        assertTrue(out.contains("B ARG    8    -52.94  360.00  177.90 mttt  -80.25 -174.77  164.06 -176.86\n"), out);
    }

    @Test
    void omegaChiAndRotamersOfEveryModel() throws Exception {
        // The SER 3 line opens chain D in each model and prints omega 0 there, so splitting on it
        // gives three pieces: the text before model 1, the rest of model 1 and the rest of model
        // 2.
        String[] models = run("-ip=" + MODELS, "-omega").out.split("D SER    3    0.0000\n");
        assertEquals(3, models.length);
        // model 2: PHE 6 has no N, so its omega stays 0 and the run goes on
        assertEquals(0.0, values(models[2], "D PHE 6")[0]);
        // 3.1335 rad is about 179.5°, a trans peptide bond.
        assertEquals(3.1335, values(models[2], "D LYS 7")[0], 1e-4);

        // The split leaves index 1 holding model 1 and index 2 holding model 2.
        models = run("-ip=" + MODELS, "-chi").out.split("D SER    3 ");
        // LYS prints four chi angles.
        assertEquals(4, values(models[1], "D LYS 7").length);
        // In model 2 PHE 6 lacks its N, so no chi line is printed for it, while model 1 still has
        // one.
        assertTrue(models[1].contains("D PHE    6 ") && !models[2].contains("D PHE    6 "));
        // a chain's last residue keeps its chi when it also holds OXT (1HPV, PHE A 99; worked out by hand)
        assertEquals(71.18, values(run("-ip=src/test/resources/seqc/1hpv.pdb", "-chi", "-deg").out, "A PHE 99")[0], 0.01);
        String out = run("-ip=" + MODELS, "-rotamers").out;
        // The last six lines are PHE 6 and LYS 7 of model 1, then model 2's SER 3, GLN 4, PHE 5
        // and LYS 7, with PHE 6 missing.
        assertTrue(out.endsWith("D PHE    6   tp\nD LYS    7   mttm\nD SER    3   p\nD GLN    4   tpt\nD PHE    5   tp\nD LYS    7   mttm\n"), out);
    }

    @Test
    void caTraceGeometry() throws Exception {
        // From the flag-to-column map below, the columns are r12, r13, r14, r15, a13 and t14.
        String out = run("-ip=" + CHAINS, "-ca_geometry").out;
        double[] a = values(out, "A THR 4");
        double[] b = values(out, "B THR 4");
        assertEquals(3.837, a[0], 1e-3);
        // a[3] is r15, the CA(i) to CA(i+4) distance column.
        assertEquals(9.130, a[3], 1e-3);
        assertEquals(3.795, b[0], 1e-3); // the second chain keeps its own values
        assertEquals(1.857, values(out, "A LEU 5")[5], 1e-3);
        // ARG 8 ends chain B, so it has no following CA, and r12 is printed as 0.
        assertEquals(0.0, values(out, "B ARG 8")[0]);

        String[] flags = {"-r12", "-r13", "-r14", "-r14*", "-r15", "-a13", "-t14"};
        // Both -r14 and -r14* are compared with column 2, which holds only while t14 of the next
        // residue is positive, as it is for B TRP 6.
        int[] column = {0, 1, 2, 2, 3, 4, 5};
        for (int i = 0; i < flags.length; i++)
            assertEquals(values(out, "B TRP 6")[column[i]],
                    values(run("-ip=" + CHAINS, flags[i]).out, "B TRP 6")[0], 1e-3, flags[i]);
        // r14* takes its sign from t14 of the next residue (negative in the mirror image); -r14
        // prints the distance
        assertEquals(-5.078, values(run("-ip=" + MODELS, "-scale=-1", "-r14x").out, "D SER 3")[0], 1e-3);
        // -scale=-1 mirrors the coordinates: the distance is unchanged, while the signed form
        // above flips to negative.
        assertEquals(5.078, values(run("-ip=" + MODELS, "-scale=-1", "-r14").out, "D SER 3")[0], 1e-3);
        assertEquals(105.96, values(run("-ip=" + CHAINS, "-a13", "-deg").out, "A THR 4")[0], 0.01);
        // Confirms that the -help text lists the a13 option.
        assertTrue(run("-help").out.contains("-a13"));
    }

    @Test
    void wholeStructureMapsAndChecks() throws Exception {
        Capture c = run("-ip=" + MODELS, "-s2", "-check_ca");
        // Each model gets its own "Model n" block from -s2, and -check_ca appends "PDB file OK."
        // at the end.
        assertTrue(c.out.startsWith("Model 0 ") && c.out.contains("\nModel 1 ") && c.out.endsWith("PDB file OK.\n"), c.out);

        Path map = dir.resolve("ca.map");
        // "=file" sends the map to that file, and -index_from_1 numbers residues from 1 instead of
        // 0.
        run("-ip=" + CHAINS, "-ca_dist_map=" + map, "-index_from_1");
        String text = Files.readString(map);
        // Ten residues (THR 4 to ARG 8 in each of the two chains) give one line per ordered pair,
        // 10 × 10 = 100, including each residue with itself.
        assertEquals(100, text.split("\n").length);
        // Each line reads "i j distance"; 3.837 is the same CA-CA distance as r12 of A THR 4.
        assertTrue(text.startsWith("1 1 0.0\n1 2 3.837"), text);
        assertTrue(run("-ip=" + CHAINS, "-ca_dist_map").out.startsWith("0 0 0.0\n0 1 3.837"));

        String out = run("-ip=" + CHAINS, "-min_dist_map", "-pdb_indices").out;
        // -pdb_indices prints residue numbers from the file, so the first line uses 4 for THR 4.
        assertTrue(out.startsWith("4 4 0.0\n4 5 1.325"), out); // the C-N peptide bond
        assertTrue(run("-ip=" + CHAINS, "-min_dist_map").out.startsWith("0 0 0.0\n0 1 1.325"));
        // a structure with no protein chain (two nucleotides) still gets its whole-structure jobs
        out = run("-ip=" + DIR + "rna.pdb", "-s2", "-min_dist_map").out;
        // Both nucleotides still appear in the map, with indices 0 and 1, so the last line is "1 1
        // 0.0".
        assertTrue(out.startsWith("Model 0 ") && out.endsWith("\n1 1 0.0\n"), out);
    }

    @Test
    void summaryScaleAndRenumber() throws Exception {
        String out = run("-ip=" + MODELS, "-summary").out;
        assertTrue(out.contains("Model 0 1TII\nPDB code:        1TII\nClassification:  ENTEROTOXIN\n"), out);
        assertTrue(out.contains("Chain D protein 5 residues: SER 3 - LYS 7\nAtoms: 46\n"), out);
        // Model 2 counts one atom fewer, the missing N of PHE 6.
        assertTrue(out.contains("Model 1 1TII") && out.contains("Atoms: 45\n"), out);

        // -scale=2 doubles every coordinate, and -renumber renumbers chain B's THR 4 to ARG 8 as 1
        // to 5.
        out = run("-ip=" + CHAINS, "-chains=B", "-scale=2", "-renumber", "-r12").out;
        assertEquals(5, out.split("\n").length);
        // 3.7954 is B THR 4's r12 at scale 1, so it doubles here.
        assertEquals(2 * 3.7954, values(out, "B THR 1")[0], 2e-3);
        assertEquals(0.0, values(out, "B ARG 5")[0]);
    }

    @Test
    void selectionOptions() throws Exception {
        // Each case lists an option, then the first and last residue printed with -r12. B.5:7
        // selects residues 5 to 7 of chain B. 6:8 selects residue numbers in both chains. Index
        // 2:4 selects the second to fourth residue of each chain, LEU 5 to GLN 7, counting from 1
        // inclusive.
        String[][] cases = {
                {"-selection=B.5:7", "B LEU 5", "B GLN 7"},
                {"-use_res_id=6:8", "A TRP 6", "B ARG 8"},
                {"-use_res_index=2:4", "A LEU 5", "B GLN 7"},
                {"-chains=A", "A THR 4", "A ARG 8"}};
        for (String[] c : cases) {
            String out = run("-ip=" + CHAINS, c[0], "-r12").out;
            String[] lines = out.split("\n");
            // Collapsing spaces turns "B LEU    5" into "B LEU 5", and the first seven characters
            // are exactly chain, name and number.
            assertEquals(c[1], lines[0].replaceAll("\\s+", " ").substring(0, 7), c[0]);
            assertEquals(c[2], lines[lines.length - 1].replaceAll("\\s+", " ").substring(0, 7), c[0]);
        }
        // an index range counts within the chains selected, and is applied once
        String out = run("-ip=" + CHAINS, "-use_res_index=2:3", "-chains=B", "-r12").out;
        // TRP 6 prints 0 as the last selected residue, just as ARG 8 does for a whole chain, so
        // r12 is computed on the selection only.
        assertEquals("B LEU 5 3.832\nB TRP 6 0.000\n", out.replaceAll(" +", " "));
    }

    @Test
    void onlineDownloadFromStandIn() throws Exception {
        // Launches a separate JVM running the single-file server source with DIR and port 0; its
        // first output line reports the port it took.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/PdbFileServer.java", DIR, "0").redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // The port is cut from the "listening on <port>" line and built into the base URL that
            // StrCalc reads from the property.
            System.setProperty(Strc.PDB_URL_PROPERTY, "http://127.0.0.1:" + line.replace("listening on ", "") + "/");
            Capture c = run("-ip=1hpv_ab", "-online", "-phi_psi", "-deg");
            // -71.42° matches B TRP 6's phi from the local file, so the fetched entry was read.
            assertEquals(-71.42, values(c.out, "B TRP 6")[0], 0.01);

            c = run("-ip=9zzz", "-online", "-phi_psi");
            // An unknown code makes the download fail, and StrCalc exits with status 1.
            assertEquals(1, c.exitStatus);
            assertTrue(c.log.contains("Cannot download PDB entry 9zzz"), c.log);
        } finally {
            System.clearProperty(Strc.PDB_URL_PROPERTY);
            // destroy stops the server process even when an assertion fails.
            server.destroy();
        }
        Capture c = run("-ip=" + DIR + "none.pdb", "-phi_psi");
        // A local path that does not exist also ends with status 1.
        assertTrue(c.log.contains("Cannot find a file") && c.exitStatus == 1, c.log);
        c = run("-phi_psi");
        assertTrue(c.log.contains("No input structure") && c.exitStatus == 1, c.log);
        // With no structure to process, nothing reaches the check whose success message contains
        // "OK".
        assertFalse(c.out.contains("OK"));
    }
}
