import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Logger;

import jbcl.data.Keywords;
import jbcl.data.formats.PDB;
import jbcl.data.types.Chain;
import jbcl.data.types.Ligand;
import jbcl.data.types.LigandsChain;
import jbcl.data.types.NucleicChain;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Residue;
import jbcl.data.types.ResidueSelectorById;
import jbcl.data.types.ResidueSelectorByIndex;
import jbcl.data.types.Structure;
import jbcl.util.CmdArgs;
import jbcl.util.JBCLLogger;

/**
 * Structure input and preparation shared by the structure programs: reading (or downloading) a
 * PDB file, selecting a fragment, renumbering and a printed summary.
 */
public class Strc {

    /**
     * The system property that holds the address PDB entries are downloaded from; the file
     * <code>CODE.pdb</code> is fetched from this address.
     */
    public static final String PDB_URL_PROPERTY = "jbcl.pdb.url";

    /**
     * The default download address: the RCSB PDB file server.
     */
    public static final String DEFAULT_PDB_URL = "https://files.rcsb.org/download/";

    /**
     * Reads every model of the PDB file given by <code>-ip</code>. With <code>-online</code> the
     * value of <code>-ip</code> is a PDB code and the entry is downloaded first. Stops the program
     * when there is no input.
     *
     * @param cmd the command line
     * @return all the models of the input structure
     */
    public static Structure[] readStructures(CmdArgs cmd) {

        if (!cmd.hasValue("-ip")) {
            logger.severe("No input structure: give a PDB file name with -ip (or a PDB code with -ip and -online)");
            System.exit(1);
        }
        String fileName = cmd.getStringValue("-ip");

        if (cmd.hasFlag("-online")) {
            String address = System.getProperty(PDB_URL_PROPERTY, DEFAULT_PDB_URL)
                    + fileName.toUpperCase() + ".pdb";
            logger.fine("Downloading " + address);
            try (InputStream in = new URL(address).openStream()) {
                File tmp = File.createTempFile(fileName, ".pdb");
                tmp.deleteOnExit();
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                fileName = tmp.getPath();
            } catch (IOException e) {
                logger.severe("Cannot download PDB entry " + cmd.getStringValue("-ip") + " from " + address);
                System.exit(1);
            }
        } else if (!new File(fileName).canRead()) {
            logger.severe("Cannot find a file: " + fileName);
            System.exit(1);
        }

        return new PDB(fileName).getStructuresArray();
    }

    /**
     * Keeps only the fragment given on the command line in every structure: <code>-selection</code>
     * (e.g. A.3:78, by PDB residue ids), <code>-use_res_id</code> (PDB residue ids) or
     * <code>-use_res_index</code> (indexes within a chain, from 1), each limited to the chains of
     * <code>-chains</code> when given, or just the chains of <code>-chains</code>. Nothing is
     * changed when none of them is given.
     *
     * @param structures structures to be cut, in place
     * @param cmd        the command line
     */
    public static void selectFragment(Structure[] structures, CmdArgs cmd) {

        String chains = cmd.hasValue("-chains") ? cmd.getStringValue("-chains") : "";
        for (Structure s : structures) {
            if (cmd.hasValue("-selection"))
                new ResidueSelectorById(cmd.getStringValue("-selection")).keepSelected(s);
            if (cmd.hasValue("-use_res_id"))
                new ResidueSelectorById(chains, cmd.getStringValue("-use_res_id")).keepSelected(s);
            else if (cmd.hasValue("-use_res_index"))
                new ResidueSelectorByIndex(chains, cmd.getStringValue("-use_res_index")).keepSelected(s);
            else if (chains.length() > 0)
                new ResidueSelectorById(chains, "").keepChains(s);
        }
    }

    /**
     * Numbers the residues of each protein chain anew, from 1.
     *
     * @param structures structures to be renumbered, in place
     */
    public static void renumberProteins(Structure[] structures) {

        for (Structure s : structures)
            for (ProteinChain c : s.getProteinChains()) {
                int id = 1;
                for (Residue r : c.getResidues()) {
                    r.residueId = id++;
                    r.insCode = ' ';
                }
            }
    }

    /**
     * Prints for each model its header entries, its chains (type, number of residues, the first
     * and the last residue), the number of atoms and the ligands.
     *
     * @param structures structures to be described
     */
    public static void printProteinSummary(Structure[] structures) {

        int i = 0;
        for (Structure s : structures) {
            System.out.println("Model " + i + " " + s.code);
            for (Map.Entry<Keywords, String> e : s.getHeader())
                System.out.println(e.getKey() + e.getValue());
            for (Chain c : s.getChainsArray()) {
                String type = "ligands";
                if (c instanceof ProteinChain)
                    type = "protein";
                else if (c instanceof NucleicChain)
                    type = "nucleic";
                Residue[] r = c.getResiduesArray();
                String line = "Chain " + c.chainId + " " + type + " " + r.length + " residues";
                if (r.length > 0 && !(c instanceof LigandsChain))
                    line += ": " + r[0].residueName + " " + r[0].residueId + r[0].insCode
                            + "- " + r[r.length - 1].residueName + " " + r[r.length - 1].residueId
                            + r[r.length - 1].insCode;
                System.out.println(line.trim());
            }
            System.out.println("Atoms: " + s.getAtoms().size());
            LinkedHashSet<String> names = new LinkedHashSet<String>();
            for (Ligand l : s.getAllLigands())
                names.add(l.residueName);
            System.out.println("Ligands: " + s.getAllLigands().size() + " " + names);
            i++;
        }
    }

    private static final Logger logger = JBCLLogger.getLogger();
}
