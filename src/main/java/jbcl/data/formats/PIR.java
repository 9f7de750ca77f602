package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.calc.alignment.Alignment;
import jbcl.data.Keywords;
import jbcl.data.types.Sequence;
import jbcl.util.JBCLLogger;
import jbcl.util.Metadata;

/**
 * This class is an API for Protein Information Resource format (PIR Non-redundant
 * sequence database format). 
 * This class allows both for reading and writing PIR files. A created object contains
 * all of the data in the memory, i.e. its data structure is uploaded into primary
 * memory, therefore, it is recommended NOT to use reading/writing of huge PIR files. 
 * The most common main usage example follows:
 * <code>
PIR pir = new PIR("myfile.pir"); // existing file needs to be indicated
 * </code>
 */
public class PIR {
	
	/**
	 * Specifies what kind of a file a PIR entry is describing
	 */
	public enum EntryTypes {
		/**
		 * PIR file describes a structure solved by X-ray method
		 */
		STRUCTURE_X,
		
		/**
		 * PIR file describes a structure solved by NMR method
		 */
		STRUCTURE_N,
		
		/**
		 * PIR file describes a predicted 3D model structure
		 */
		STRUCTURE_M,
		
		/**
		 * PIR file describes a sequence
		 */
		SEQUENCE,
		
		/**
		 * PIR file describes a structure which is not specified as X-ray nor as NMR
		 */
		STRUCTURE,
		
		/**
		 * PIR file describes a predicted secondary structre properties
		 */
		SECONDARY
	}
	
	/**
	 * This flag specifes whether the input PIR file uses the MODELLER convention.
	 * When set, createAlignment() takes the number of the first residue of each
	 * sequence from the START_RES field of its description line ("FIRST" meaning 0).
	 */
	public boolean MODELLER_FORMAT = true;
	
	/**
	 * The three lists are parallel: index i in each belongs to the same entry. Stored headers
	 * always start with ">P1;", and stored sequences are single strings that always end with '*'.
	 */
	private ArrayList<String> headers;
	private ArrayList<String> descriptions;
	private ArrayList<String> sequences;

	/**
	 * Constructor for an empty object
	 */
	public PIR() {
		headers = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		sequences = new ArrayList<String>();
	}
	/**
	 * Reads PIR entries from a file
	 * 
	 * @param FileName the name of a file describing the PIR
	 */
	public PIR( String FileName ) {
		headers = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		sequences = new ArrayList<String>();
		
		try {
			// A missing file lands in the catch below, so the caller gets an object with no
			// entries rather than an exception.
			readEntries( new BufferedReader ( new FileReader(new File(FileName))) );
		} catch (IOException ex ) {
			logger.severe("Can't find file "+FileName );
		}
		
	}
	
	/**
	 * Reads PIR entries from a reader
	 */
	public PIR( BufferedReader BR ) {
		headers = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		sequences = new ArrayList<String>();
		
		readEntries ( BR );
	}
	
	/**
	 * Adds a PIR sequence entry to the set
	 * 
	 * @param Header
	 * @param Description
	 * @param Sequence
	 */
	public final void addEntry( String Header, Metadata<Keywords> Description, String Sequence ) {
		/* Compile the sequence part of the description */
		String MethodName = null;
		// Fields are joined into one colon-separated line in a fixed order: method, PDB code,
		// start residue, chain, end residue, chain, classification, organism, resolution, R-value.
		// This is the order parseHeader reads back. A missing required field is logged and
		// replaced by a default.
		String Temp = Description.get(Keywords.METHOD);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: METHOD\n"
							+"\tUsing the following string instead: sequence");
			MethodName = "sequence";
		} else {
			if (( Temp.charAt(0) == 'N' )&( Temp.charAt(1) == 'M' )&&( Temp.charAt(2) == 'R' )) {
				Temp = "structureN";
			} else {
				if (( Temp.charAt(0) == 'X' )&&( Temp.charAt(1) == '-' )&&( Temp.charAt(2) == 'R' )) {
					Temp = "structureX";
				} else if ( Temp.equals("Theoretical model") ) {
					Temp = "structureM";
				} else if ( Temp.equals("Other") ) {
					Temp = "structure";
				}
			}
			MethodName = Temp.startsWith("structure") ? Temp : "sequence";
		}
		
		String DescriptionString = MethodName;
		Temp = Description.get(Keywords.PDB_CODE);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: PDB_CODE");
			DescriptionString = DescriptionString + ":";
		} else {
			DescriptionString = DescriptionString + ":" + Temp;
		}
		
		Temp = Description.get(Keywords.START_RES);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: START_RES"
						+"\n\tUsing the value: FIRST");
			DescriptionString = DescriptionString + ":FIRST";
		} else {
			DescriptionString = DescriptionString + ":" + Temp;
		}
		
		Temp = Description.get(Keywords.CHAIN_CODE);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: CHAIN_CODE"
					+"\n\tUsing the character: '_'");
			DescriptionString = DescriptionString + ":_";
		} else {
			DescriptionString = DescriptionString + ":" + Temp;
		}
		
		Temp = Description.get(Keywords.END_RES);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: END_RES"
					+"\n\tUsing the value: LAST");
			DescriptionString = DescriptionString + ":LAST";
		} else {
			DescriptionString = DescriptionString + ":" + Temp;
		}
		
		// The chain code is written a second time to fill the end-chain slot. This keeps the later
		// fields at the positions parseHeader reads, from Split[6] onward.
		Temp = Description.get(Keywords.CHAIN_CODE);
		if ( Temp == null ) {
			logger.warning("PIR header does not contain a necessary field: CHAIN_CODE"
					+"\n\tUsing the character: '_'");
			DescriptionString = DescriptionString + ":_";
		} else {
			DescriptionString = DescriptionString + ":" + Temp;
		}
		
		// Optional fields still write an empty slot, so the fields after them keep their
		// positions.
		Temp = Description.get(Keywords.CLASSIFICATION);
		if ( Temp != null ) {
			DescriptionString = DescriptionString + ":" + Temp;
		} else {
			DescriptionString = DescriptionString + ":";
		}
		
		Temp = Description.get(Keywords.ORGANISM);
		if ( Temp != null ) {
			DescriptionString = DescriptionString + ":" + Temp;
		} else {
			DescriptionString = DescriptionString + ":";
		}
		
		Temp = Description.get(Keywords.RESOLUTION);
		if ( Temp != null ) {
			DescriptionString = DescriptionString + ":" + Temp;
		} else {
			DescriptionString = DescriptionString + ":";
		}
		
		Temp = Description.get(Keywords.R_VALUE);
		if ( Temp != null ) {
			DescriptionString = DescriptionString + ":" + Temp;
		} else {
			DescriptionString = DescriptionString + ":";
		}
		
		/* Add the prepared sequence to the storage */
		if ( Header.startsWith(">P1;") ) {
			// The ">P1;" prefix is added only when it is absent, so a header that already has it
			// is not prefixed twice.
			headers.add(Header);
		} else {
			headers.add(">P1;"+Header);
		}
		// The '*' terminator is appended only when it is missing. getSequenceString and
		// createAlignment remove exactly one trailing character.
		if ( Sequence.endsWith("*") ) {
			sequences.add(Sequence);
		} else {
			sequences.add(Sequence+"*");
		}
		descriptions.add(DescriptionString);
		entryCount++;
	}
	
	/**
	 * Saves the sequence into this <code>PIR</code> object
	 * @param newSequence
	 */
	public final void addEntry( Sequence newSequence ) {
		// The Sequence's description string becomes the ">P1;" identifier, and its header metadata
		// becomes the description line. This mirrors how createSequences fills a Sequence.
		addEntry(newSequence.description,newSequence.header,newSequence.toString());
	}
	
	/**
	 * Saves the sequence into this <code>PIR</code> object.
	 * This method uses secondary structure predictions if available instead of sequence
	 * @param newSequence
	 */
	public final void addEntrySecondary( Sequence newSequence ) {
		addEntry(newSequence.description,newSequence.header,newSequence.toStringSecondary());
	}
	
	/**
	 * Adds a PIR sequence entry to the set
	 * 
	 * @param Header
	 * @param Description
	 * @param Sequence
	 */
	public final void addEntry( String Header, String Description, String Sequence ) {
			
		/* Add the prepared sequence to the storage */
		if ( Header.startsWith(">P1;") ) {
			headers.add(Header);
		} else {
			headers.add(">P1;"+Header);
		}
		if ( Sequence.endsWith("*") ) {
			sequences.add(Sequence);
		} else {
			sequences.add(Sequence+"*");
		}
		// The description is stored verbatim. parseHeader later needs at least five
		// colon-separated fields in it.
		descriptions.add(Description);
		entryCount++;
	}
	
	/**
	 * Allows to see how many sequences have been written to this object
	 * 
	 * @return number of sequences
	 */
	public final int countEntries() {
		// entryCount, not the list sizes, bounds every loop over the entries.
		return entryCount;
	}
	
	/**
	 * Returns an array of sequences contained within a PIR structure.
	 * The description field is copied in full from the header line.
	 * This method does not help to extract the type of structure described,
	 * use method parseHeader(int) instead
	 * @see #parseHeader(int)
	 * @return an array of Sequence objects (finite lenght)
	 */
	public final Sequence [] createSequences() {
		Sequence [] sequence = new Sequence [entryCount];
		for ( int index = 0 ; index < entryCount ; index++ ) {
			sequence[index] = new Sequence( getSequenceString(index) );
			/* For the time being, copy the header fully */
			sequence[index].description = headers.get(index);
			sequence[index].header.put(parseHeader(index));
		}
		return sequence;
	}
	
	/**
	 * Returns a string describing a sequence stored within a PIR entry.
	 * It combines all the lines describing the sequence together with trailing '*'
	 * removed.
	 * 
	 * @param EntryNumber which entry should be returned
	 * 
	 * @return sequence as a string
	 */
	public final String getSequenceString( int EntryNumber ) {
		String Sequence = sequences.get(EntryNumber);
		
		// Removes the '*' that every stored sequence ends with; "AFVV*" gives "AFVV".
		return Sequence.substring(0, Sequence.length()-1);
	}
	
	/**
	 * Returns a description line stored in the PIR entry
	 * @param EntryNumber which entry should be returned
	 * 
	 * @return description
	 */
	public final String getDescription( int EntryNumber ) {
		return descriptions.get(EntryNumber);
	}
	
	/**
	 * Returns information what type of file a PIR entry is describing
	 * @param EntryNumber specifies which STR-file are asked about and will be examined
	 * @return a value from the ENUM describing type of a file
	 */
    public final EntryTypes getEntryType( int EntryNumber ) {
    	String Probe = descriptions.get(EntryNumber);
    	// Lowercasing lets "X-Ray", "NMR" and "Model" match the lowercase prefixes below.
    	Probe = Probe.toLowerCase();
    	
    	// The specific structure prefixes must be tested before the bare "structure" branch,
    	// because each of them also starts with "structure".
    	if ( Probe.startsWith("structurex") || Probe.startsWith("x-ray") || Probe.startsWith("xray") ) {
    		return EntryTypes.STRUCTURE_X;
    	} else if ( Probe.startsWith("structuren") || Probe.startsWith("nmr")) {
    		return EntryTypes.STRUCTURE_N;
    	} else if ( Probe.startsWith("secondary") ) {
    		return EntryTypes.SECONDARY;
    	} else if ( Probe.startsWith("structurem") || Probe.startsWith("model")) {
    		return EntryTypes.STRUCTURE_M;
    	} else if ( Probe.startsWith("structure") ) {
    		return EntryTypes.STRUCTURE;
    	} else {
    		return EntryTypes.SEQUENCE;
    	}
    	
    }
    
    /**
     * Returns a sequence identificator, i.e. the string starting with ">P1;" 
     * @param EntryNumber entry number which identifier is to be returned
     * @return PIR alignment entry identifier
     */
    public final String getHeader( int EntryNumber ) {
    	return headers.get(EntryNumber);
    }
    
	/**
	 * Aligns two entries of this object; unlike the other accessors, entries are counted from 1 here
	 * @param FirstSequence number of the first entry (from 1)
	 * @param SecondSequence number of the second entry (from 1)
	 * @return the alignment of the two sequences
	 */
	public final Alignment createAlignment( int FirstSequence, int SecondSequence ) {
		
		if ( MODELLER_FORMAT ) {
			Metadata<Keywords> Meta1 = parseHeader(FirstSequence-1);
			int Start1 = 0;
			String Temp = Meta1.get(Keywords.START_RES);
			// "FIRST" maps to 0. Any other value goes through Integer.valueOf, which throws
			// NumberFormatException on non-numeric text such as ".".
			if ( Temp.compareTo("FIRST") == 0 ) {
				Start1 = 0;
			} else {
				Start1 = Integer.valueOf(Temp);
			}
			Metadata<Keywords> Meta2 = parseHeader(SecondSequence-1);
			int Start2 = 0;
			Temp = Meta2.get(Keywords.START_RES);
			if ( Temp.compareTo("FIRST") == 0 ) {
				Start2 = 0;
			} else {
				Start2 = Integer.valueOf(Temp);
			}
			String Seq1 = sequences.get(FirstSequence-1);
			String Seq2 = sequences.get(SecondSequence-1);
			return Alignment.fromFastaStrings(
					Seq1.substring(0, Seq1.length()-1 ),  // -1 for final * 
					Start1, 
					Seq2.substring(0, Seq2.length()-1 ), 
					Start2);
		} else {
			// Without MODELLER_FORMAT, both sequences are numbered from 0.
			String Seq1 = sequences.get(FirstSequence-1);
			String Seq2 = sequences.get(SecondSequence-1);
			return Alignment.fromFastaStrings(
					Seq1.substring(0, Seq1.length()-1 ),  // -1 for final * 
					0, 
					Seq2.substring(0, Seq2.length()-1 ), 
					0);
		}
		
	}
	
	/**
	 * Outputs a PIR sequence entries into a table of Strings, where each String
	 * corresponds to a complete PIR entry. Multi-line entries are concatenated.
	 * @return Table of strings containing PIR entries
	 */
	public final String [] createPIRLines() {
		String [] retval = new String [entryCount];
		for ( int index = 0 ; index < entryCount ; index++ ) {
			// Sequences were joined when they were read, so every entry becomes exactly three
			// lines, however the input wrapped them.
			retval[index] = headers.get(index)+'\n'+
			                descriptions.get(index)+'\n'+
			                sequences.get(index);
		}
		return retval;
	}
	
	final public void write( String FileName ) {
		try {
			// PrintWriter does not throw on write errors, so only a failure to open the file is
			// logged. close() flushes the output.
			PrintWriter PW = new PrintWriter( new FileOutputStream( FileName ) );
			write ( PW );
			PW.close();
		} catch (FileNotFoundException ex) {
			logger.severe("Can't write to a file: "+FileName);
		}		
	}
	
	final public void write( PrintWriter PW ) {
		for( int index = 0; index < entryCount ; index++ ) {
			// Each sequence comes out on a single line, ending with '*'.
			PW.println(headers.get(index));
			PW.println(descriptions.get(index));
			PW.println(sequences.get(index));
		}
	}
	
	public final Metadata<Keywords> parseHeader( int EntryNumber ) {
		String Temp = descriptions.get(EntryNumber);
		Metadata<Keywords> retval = new Metadata<Keywords>();
		
		// String.split drops trailing empty fields, so "a:b:c:d:e::::" yields five elements. The
		// length checks below guard the optional fields. With fewer than five fields, the fixed
		// indexes below throw ArrayIndexOutOfBoundsException.
		String [] Split = Temp.trim().split(":");
		
		String Temp2 = Split[0];
		// Matching is case-sensitive here, unlike in getEntryType. Anything unrecognised becomes
		// "NONE".
		if ( Temp2.compareTo("structureX") == 0 ) {
			retval.put(Keywords.METHOD, new String("X-Ray"));
		} else if ( Temp2.compareTo("structureN") == 0 ) {
			retval.put(Keywords.METHOD, new String("NMR"));
		} else if ( Temp2.compareTo("X-Ray") == 0 ) {
			retval.put(Keywords.METHOD, new String("X-Ray"));
		} else if ( Temp2.compareTo("NMR") == 0 ) {
			retval.put(Keywords.METHOD, new String("NMR"));
		} else if ( Temp2.compareTo("structureM") == 0 ) {
			retval.put(Keywords.METHOD, new String("Theoretical model"));
		} else if ( Temp2.compareTo("Model") == 0 ) {
			retval.put(Keywords.METHOD, new String("Theoretical model"));
		} else if ( Temp2.compareTo("structure") == 0 ) {
			retval.put(Keywords.METHOD, new String("Other"));
		} else if ( Temp2.compareTo("sequence") == 0 ) {
			retval.put(Keywords.METHOD, new String("NONE"));
		} else {
			retval.put(Keywords.METHOD, new String("NONE"));
		}
		
		// Example: "structureX:1FER:1:.:105:.:." gives PDB_CODE "1FER", START_RES "1", CHAIN_CODE
		// ".", END_RES "105" and CLASSIFICATION ".".
		retval.put(Keywords.PDB_CODE,Split[1]);
		retval.put(Keywords.START_RES,Split[2]);
		retval.put(Keywords.CHAIN_CODE,Split[3]);
		retval.put(Keywords.END_RES,Split[4]);
		// Split[5] is not read
		
		if ( Split.length > 6 ) {
			retval.put(Keywords.CLASSIFICATION,Split[6]);
			if ( Split.length > 7 ) {
				retval.put(Keywords.ORGANISM,Split[7]);
				if ( Split.length > 8 ) {
					retval.put(Keywords.RESOLUTION,Split[8]);
					if ( Split.length > 9 ) {
						retval.put(Keywords.R_VALUE,Split[9]);
					}
				}
			}
		}
		
		return retval;
	}

	/**
	 * The sample text holds two complete entries, so this prints 2.
	 */
	public static void main( String [] args) {
		StringReader SR = new StringReader(">P1;Q93Z60_ARATH\n"+
"sequence:Q93Z60_ARATH:1:_:118:_:.\n"+
"----MASTALSSAIVSTSFLRRQQTPISLRSLPFANT-QSLFGLKS-STARGGRVTAMATYKVKFITPEGEQ\n"+
"EVECEEDVYVLDAAEEAGLDLPYSCRAGSCSSCAGKVVSGSIDQSD------QSFLD-D-------------\n"+
"---------------------*\n"+
">P1;PDB|1FER|_\n"+
"structureX:1FER:1:.:105:.:.\n"+
"----------------------------------------------------AFVVTDNCIKCKY---TDCV\n"+
"EV-CPVDCFY----EGPNFLVIHPDECIDCALCEPECPAQAIFSEDEVPEDMQEFIQLNAELAEVWPNITEK\n"+
"KDPLPDAEDWDGVKGKLQHLE*\n");
		PIR PIRObject = new PIR( new BufferedReader( SR ) );
		System.out.println(PIRObject.countEntries());
	}
	
	private int entryCount = 0;
	private static final Logger logger = JBCLLogger.getLogger();
	
	private void readEntries( BufferedReader BR ) {
		
		String InputLine = null; 
		String Temp;
		
		// Only entryCount is reset here; the lists are not cleared. This fits the constructors,
		// which always pass freshly created lists.
		entryCount = 0;
		try {
			while (( InputLine = BR.readLine() ) != null ) {
				// Lines shorter than two characters are skipped. So is any line outside an entry
				// that lacks the ">P1;" prefix.
				if ( InputLine.length() < 2 ) { continue; }
							
				if ( InputLine.startsWith(">P1;") ) {
					entryCount++;
					headers.add(InputLine);
					
					// The line right after the header is taken as the description verbatim, even
					// when it is blank.
					Temp = BR.readLine(); // this should be a description line
					if ( Temp == null ) {
						logger.severe("Can't read a description line for PIR entry no. "+entryCount
						               +"\n\tIs your PIR format correct?" );
						// The header and description already added stay in the lists. Decrementing
						// entryCount hides the partial entry, and reading stops here.
						entryCount--;
						return;
					} else {
						descriptions.add(Temp);
					}
					
					// read whole sequence
					Temp = "";
					do {
						String Temp2 = BR.readLine(); // this should be the sequence
						if ( Temp2 == null ) {
							logger.severe("Can't read a sequence ended with * character for an entry no. "
									+" "+entryCount+"\n\tIs your PIR format correct?" );
							entryCount--;
							return;
						}
						
						// Lines are trimmed and concatenated until the accumulated text ends with
						// '*', and the '*' is kept. A ">P1;" line met before the '*' is absorbed
						// into this sequence.
						Temp += Temp2.trim();
						if ( Temp.endsWith("*") ) { 
							sequences.add(Temp);
							break; 
						}
					} while ( true );
				}
			}
		} catch ( IOException ex ) {
			logger.severe("Can't read from a buffer");
		}
	}
	
}
