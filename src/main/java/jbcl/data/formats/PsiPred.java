package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Logger;

import jbcl.data.types.AAResidue;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Sequence;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;
import jbcl.util.exceptions.NoDataAcquiredException;

/**
 * This class is an API for reading PSI-PRED output.
 * This class allows to save its <b>ss2</b> file output into memory.
 * The most common main usage example follows:
 * <code>
Sequence PSI = PsiPred.createSequence("myfile.ss"); // existing file needs to be indicated
 * </code>
 * 
 * @see jbcl.data.types.Sequence
 */   
public class PsiPred {
		
	/**
	 * Returns PsiPred file contents as a sequence object together with
	 * its secondary structure predictions.
	 *   
	 * @param FileName name of the file with PSI prediction output
	 * 
	 * @return a sequence of amino acids
	 * 
	 * @throws IOException in case of trouble with reading the file
	 * @throws NoDataAcquiredException if the secondary structure string and the sequence differ in length
	 */
	public static Sequence createSequence( String FileName ) 
	throws IOException,NoDataAcquiredException
	{
        String secondaryStructure = "";
        String line;  
        String [] token;
        String aminoAcids = "";
        
        try (BufferedReader br = new BufferedReader(new FileReader(new File(FileName)))) { 
            while ((line = br.readLine()) != null) { 
            	// Blank lines and lines starting with '#' are skipped.
            	if ((line.length() == 0)||(line.charAt(0) == '#')) {continue;}
            	token = line.trim().split("\\s+");
            	if (token.length == 0) { continue; }
            	// Only lines whose first token is "Pred:" or "AA:" contribute. Their second tokens
            	// are appended in file order, so values split over several blocks are joined.
            	if (token[0].compareTo("Pred:") == 0) {
            		secondaryStructure += token[1];
            	}
            	if (token[0].compareTo("AA:") == 0) {
            		aminoAcids += token[1];
            	}
            }
            // The two strings must have equal length. A file with neither label gives two empty
            // strings and an empty Sequence.
            if ((secondaryStructure.length()!=aminoAcids.length())) {
            	logger.severe("Bad file format in "+FileName+"\n\t"
            			+"Null value returned");
            	throw new NoDataAcquiredException("Bad file format in "+FileName+"\n\t"
            			+"The length of secondary structure string differs from the length of a sequence",FileName);
            }
        } catch (IOException e) {
            // The exception is rethrown after logging. NoDataAcquiredException is not an
            // IOException, so it passes this catch untouched.
            logger.severe("Can't find file " + FileName);
            throw e;
        }
        return new Sequence(aminoAcids, secondaryStructure);
    }
    
    /**
     * Parses the PsiPred ss2 files contents and saves it as a 
     * <code>Structure</code> object with a single chain.
     *   
     * @param objectName the name of the created structure
     * @param FileName name of the file with PSI prediction output
     * @return a Structure containing parsed PsiPred output file contents
     * 
     * @throws IOException in case of trouble with reading the file
     * @throws NoDataAcquiredException if the file has bad format
     */
    public static Structure createProtein(String objectName, String FileName) 
    throws IOException,NoDataAcquiredException
    {
    	Structure protein = new Structure(objectName);
    	ProteinChain mainChain = new ProteinChain(' ');
    	protein.addChain(mainChain);
        String line;  
        String [] token;
        String confidences="";
        String predictions="";
        String aminos="";
        try (BufferedReader br = new BufferedReader(new FileReader(new File(FileName)))) { 
            while ((line = br.readLine()) != null) { 
            	if ((line.length() == 0)||(line.charAt(0) == '#')) {continue;}
            	token = line.trim().split("\\s+");
            	if (token.length == 0) { continue; }
            	// "Conf:" lines carry one confidence character per residue.
            	if (token[0].compareTo("Conf:") == 0) {
            		confidences += token[1];
            	}
            	if (token[0].compareTo("Pred:") == 0) {
            		predictions += token[1];
            	}
            	if (token[0].compareTo("AA:") == 0) {
            		aminos += token[1];
            	}
            }
            // The confidence, prediction and amino-acid strings must all have the same length.
            if ((confidences.length()!=predictions.length())||
            		(aminos.length()!=predictions.length())) {
            	logger.severe("Bad file format in "+FileName);
            	throw new NoDataAcquiredException("Bad file format in "+FileName,FileName);
            }
        } catch (IOException e) {
            logger.severe("Can't find file " + FileName);
            throw e;
        }
        // Residues are numbered from 0 in file order and all go into the single chain with
        // identifier ' '.
        for (int i = 0; i < predictions.length(); i++) {
        	AAResidue aares= new AAResidue(i, aminos.charAt(i), predictions.charAt(i));
        	// Each confidence character is parsed as one decimal digit, so '7' gives 7. A
        	// non-digit character throws NumberFormatException.
        	aares.ssConfidence = (byte)Integer.parseInt(String.valueOf(confidences.charAt(i)));
    		mainChain.addResidue(aares);
        }
        return protein;
    }
    
    private final static Logger logger = JBCLLogger.getLogger();
 
}
