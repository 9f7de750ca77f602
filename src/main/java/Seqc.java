/*
 * Reads protein sequences from input files named by command-line flags and collects them in one
 * static list. It then writes them as FASTA or SEQ text, or prints their secondary structure
 * elements. main first initialises the application with the option table, then calls
 * readAllSequences to fill the shared list that every output step iterates over. Inputs are
 * appended in a fixed order (PDB, FASTA, SEQ, PsiPred, DSSP, then Blast) whatever order the flags
 * were given in, so every output lists sequences in that order too.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Logger;

import jbcl.data.formats.BlastProfile;
import jbcl.data.formats.DSSP;
import jbcl.data.formats.FASTA;
import jbcl.data.formats.PDB;
import jbcl.data.formats.PsiPred;
import jbcl.data.formats.SEQ;
import jbcl.data.types.Chain;
import jbcl.data.types.SecondaryStructureElement;
import jbcl.data.types.Sequence;
import jbcl.util.CmdArgs;
import jbcl.util.CommandLineOption;
import jbcl.util.JBCLApplication;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 *
 * Seqc can read sequences in formats: PDB, FASTA, DSSP, Seq file, Blast or PsiPred
 * and either write them in one of the following formats: FASTA or SEQ file.
 *
 * It can also perform some analysis like finding out secondary structure elements SSE.
 */
public class Seqc extends JBCLApplication {

    /**
     * Shared between readAllSequences, which only appends, and main, which only reads. It is
     * static and never cleared, so a second call to readAllSequences adds to the sequences already
     * held.
     */
    private static final LinkedList<Sequence> sequences = new LinkedList<Sequence>();
    private static final Logger logger = JBCLLogger.getLogger();
    /**
     * Passed to setPrologue at the start of main, before the options are parsed.
     */
    private static String description = 
    "\n    Seqc is a tool for manipulating protein sequences.\n\n" +
    "Seqc reads files in formats: PDB, FASTA, DSSP, SEQ, Blast (sequence profile),\n"
    + "and PsiPred (secondary structure prediction output). The information\n"
    + "may be written in one of the following formats: FASTA and SEQ\n";
 // Defines the allowed command line options. They are all fed into an array and then into jbcl.util.CmdArgs object
 private static CommandLineOption options[] = {   
  new CommandLineOption("-ip", "< file name>", "", ": an input file in the PDB format"),
  new CommandLineOption("-is", "< file name>", "", ": an input file in the SEQ format"),
  new CommandLineOption("-if", "< file name>", "", ": an input file in the FASTA format"),
  new CommandLineOption("-id", "< file name>", "", ": an input file in the DSSP format"),
  new CommandLineOption("-ir", "< file name>", "", ": an input file in the PsiPred format\n\t\t\t(secondary structure prediction)"),
  new CommandLineOption("-ib", "< file name>", "", ": an input file in the BLAST profile format"),
  new CommandLineOption("-os", "< file name>", "", ": an output file in the SEQ format"),
  new CommandLineOption("-of", "< file name>", "", ": an output file in the FASTA format"),
  new CommandLineOption("-sse", "", "", ": prints secondary structure elements (SSEs)"),
  // System-wide commands
  new CommandLineOption("-help", "", "", ": print this message", "-h"),
  new CommandLineOption("-verbose", "", "", ": print some more information on what is done", "-v"),
  new CommandLineOption("-echo", "", "", ": echo program parameters")
 };  
 
    /**
     * Returns without output when initialisation fails or no sequence was read. Otherwise each
     * requested output runs in turn, so -of, -os and -sse may all be given together.
     */
    public static void main( String[] args ) {
        setPrologue(description);
        // cmd is only used after this call succeeds, and readAllSequences depends on it being set.
        if ( ! initJBCLApplication(options, args) ) return;
        readAllSequences(cmd);
        if ( sequences.size() == 0 ) {
            logger.severe("Nothing to process, exiting...");
            return;
        }
        // Only a missing output file is caught. If opening the -of file throws, the -os and -sse
        // steps after it are skipped.
        try {
        if ( cmd.hasFlag("-of") ) {
            PrintWriter fout=null;
            // A bare -of with no file name sends the FASTA text to standard output with autoflush
            // on.
            if ( ! cmd.hasValue("-of") ) fout = new PrintWriter(System.out, true);
            else fout=new PrintWriter(new FileOutputStream(cmd.getStringValue("-of")));
            for ( Sequence s : sequences )
                fout.println(FASTA.createFastaLines(s));
            // A writer built on a file stream has no autoflush, so this flush pushes out the
            // buffered lines.
            fout.flush();
        }
        if ( cmd.hasFlag("-os") ) {
            PrintWriter fout=null;
            // As with -of, a missing file name falls back to standard output.
            if ( ! cmd.hasValue("-os") ) fout = new PrintWriter(System.out, true);
            else fout=new PrintWriter(new FileOutputStream(cmd.getStringValue("-os")));
            for ( Sequence s : sequences )
                fout.println( SEQ.createSeqLines(s) );
            fout.flush();
        } 
        if ( cmd.hasFlag("-sse") ) {
            for ( Sequence seq : sequences ) {
                // Each sequence is turned into its residue array and parsed on its own, so
                // elements are printed per sequence in list order.
                ArrayList<SecondaryStructureElement> sses = SecondaryStructureElement.parseSecondaryStructure(seq.createResiduesArray());
                for ( SecondaryStructureElement sse : sses ) {
                    System.out.println(sse);
                }
            }
        } }
        catch (FileNotFoundException e) { logger.severe("Cannot find a file"); System.exit(0); }
    }
       

    /**
     * Each input flag is handled independently. A flag with no value only logs a warning, and a
     * flag with a value appends what its reader yields. PDB and DSSP inputs add one sequence per
     * chain, while SEQ, PsiPred and Blast inputs add one sequence each.
     */
    public static final void readAllSequences(CmdArgs cmd) {

       if ( cmd.hasFlag("-ip") ) {
          if ( ! cmd.hasValue("-ip") ) {
               logger.warning("Please, specify a file name as a parameter for -ip option");
           } else {
               PDB pdb = new PDB(cmd.getStringValue("-ip"));
               for ( Chain c : pdb.getStructure().getChainsArray() )
                   sequences.add( c.getSequence() );
           }
       }
       if ( cmd.hasFlag("-if") ) {
          if ( ! cmd.hasValue("-if") ) {
               logger.warning("Please, specify a file name as a parameter for -if option");
           } else {
               // A FASTA file may hold several records, and each one becomes a separate sequence.
               // An IOException is logged and reading continues with the next flag.
               try { // reading sequences in the FASTA format
                   for ( Sequence s: FASTA.createSequences(cmd.getStringValue("-if")) )
                       sequences.add(s);
               } catch (IOException e) { logger.severe("Cannot read from a file: " + cmd.getStringValue("-if")); }
           }
       }
       if ( cmd.hasFlag("-is") ) {
          if ( ! cmd.hasValue("-is") ) {
               logger.warning("Please, specify a file name as a parameter for -is option");
           } else {
               sequences.add( new Sequence( SEQ.createResiduesArray(cmd.getStringValue("-is") ) ) );
           }
       }
       if ( cmd.hasFlag("-ir") ) {
          if ( ! cmd.hasValue("-ir") ) {
               logger.warning("Please, specify a file name as a parameter for -ir option");
           } else {
                // Read errors and format errors are logged separately, and neither stops the other
                // inputs from being read.
                try {
                 sequences.add( PsiPred.createSequence(cmd.getStringValue("-ir") ) );
               } catch (IOException e) { logger.severe("Cannot read from a file: " + cmd.getStringValue("-ir")); }
                catch (NoDataAcquiredException e) { logger.severe("Incorrect file format in: " + cmd.getStringValue("-ir")); }
           }
       }
       if ( cmd.hasFlag("-id") ) {
          if ( ! cmd.hasValue("-id") ) {
               logger.warning("Please, specify a file name as a parameter for -id option");
           } else {
               DSSP dssp = new DSSP(cmd.getStringValue("-id"));
               for ( Chain c : dssp.getProtein("").getChainsArray() )
                   sequences.add( c.getSequence() );
           }
       }
       if ( cmd.hasFlag("-ib") ) {
          if ( ! cmd.hasValue("-ib") ) {
               logger.warning("Please, specify a file name as a parameter for -ib option");
           } else {
               sequences.add( new Sequence( BlastProfile.createProfileResidues(cmd.getStringValue("-ib")) ) );
           }
       }

       // This only reports the empty result; main checks the list size again and stops there.
       if (sequences.size() == 0) logger.warning("Cannot read any data from input.");
    }
   

}
