package jbcl.data.formats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.types.Sequence;

/**
 * This class is an API for the FASTA format: a header line starting with '&gt;'
 * followed by the sequence, which may span several lines. A file may hold many records.
 * The most common main usage example follows:
 * <code>
Sequence[] seqs = FASTA.createSequences("myfile.fasta"); // existing file needs to be indicated
 * </code>
 */
public class FASTA {

	/**
	 * Reads every record of a FASTA file as a sequence. The header line (without '&gt;')
	 * becomes the description of the sequence.
	 * 
	 * @param fileName name of a FASTA file
	 * @return sequences in the order of the file
	 * @throws IOException in case of trouble with reading the file
	 */
	public static Sequence[] createSequences(String fileName) throws IOException {
		TwoTuple<String, String>[] records = fromFastaFile(fileName);
		Sequence[] sequences = new Sequence[records.length];
		for (int i = 0; i < records.length; i++) {
			sequences[i] = new Sequence(records[i].second);
			sequences[i].description = records[i].first;
		}
		return sequences;
	}

	/**
	 * Returns a FASTA record of a sequence: the header line made of its description and the
	 * sequence in one line.
	 */
	public static String createFastaLines(Sequence sequence) {
		return ">" + sequence.description + "\n" + sequence.toString();
	}

	/**
	 * Reads the records of a FASTA file as they stand.
	 * 
	 * @param fileName name of a FASTA file
	 * @return for every record, its header (without '&gt;') and its sequence text with the lines
	 *         joined and gaps kept
	 * @throws IOException in case of trouble with reading the file
	 */
	@SuppressWarnings("unchecked")
	public static TwoTuple<String, String>[] fromFastaFile(String fileName) throws IOException {
		ArrayList<TwoTuple<String, String>> records = new ArrayList<TwoTuple<String, String>>();
		BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
		String line, header = null;
		StringBuilder sequence = new StringBuilder();
		while ((line = br.readLine()) != null) {
			if (line.startsWith(">")) {
				if (header != null)
					records.add(Tuple.tuple(header, sequence.toString()));
				header = line.substring(1).trim();
				sequence = new StringBuilder();
			} else if (header != null)
				sequence.append(line.trim());
		}
		br.close();
		if (header != null)
			records.add(Tuple.tuple(header, sequence.toString()));
		return records.toArray(new TwoTuple[records.size()]);
	}
}
