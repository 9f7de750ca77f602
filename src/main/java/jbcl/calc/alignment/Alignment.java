package jbcl.calc.alignment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.logging.Logger;

import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.formats.FASTA;
import jbcl.util.JBCLLogger;

/**
 * A simple class storing a pairwise alignment.
 * 
 * <p>
 * The class lists if an alignment position in a target sequence is aligned to a position in a template sequence.
 * For a purpose of this class a template sequence is called the sequence for which an alignment always has a position,
 * and a target sequence is the sequence for which the alignment can contain a gap. Thus, target sequence length can be
 * shorter than alignment length, but never longer.
 */
public class Alignment
{
    /** The alignment score. */
    public double score;

    /** The list of aligned positions in the target sequence. Elements with value <code>-1</code> represent gaps. */
    private LinkedList<Integer> targetPositions;

    /** The list of aligned positions in the template sequence. Elements with value <code>-1</code> represent gaps. */
    private LinkedList<Integer> templatePositions;

    /** For a given position in the target sequence holds index of aligned position in the template sequence. */
    private int[] targetPartners;

    /** For a given position in the template sequence holds index of aligned position in the target sequence. */
    private int[] templatePartners;

    /** Number of pairs in the alignment. */
    private int pairCount;
    
    /**
     * Creates an empty alignment.
     */
    public Alignment()
    {
        targetPositions = new LinkedList<Integer>();
        templatePositions = new LinkedList<Integer>();
        // Partner tables have a fixed capacity of 10000, so every index passed to insertFront or
        // insertBack must be below 10000. A larger index throws ArrayIndexOutOfBoundsException
        // after the pair has already been added to the position lists and counters.
        targetPartners = new int[10000];
        templatePartners = new int[10000];
        // Filling with -1 makes an unset partner read the same as a gap, so the partner getters
        // return -1 for positions never inserted.
        for (int i=0;i<10000;i++)
            targetPartners[i]=templatePartners[i]=-1;
        maxTemplateIndex=0;
        maxTargetIndex=0;
        pairCount=0;
        alignedCount=0;
        score=0;
    }

    /**
     * Appends a pair of positions <code>&lt;target,template&gt;</code> to the beginning of the alignment.
     * 
     * <p>
     * Target index has value equal to -1 if alignment path indicates the template-only position.
     * Symmetricaly, template index has value -1 if alignment path indicates target-only position.
     * Position <code>(-1,-1)</code> is an invalid position and can not be inserted. If, by accident, such position is
     * inserted, then the method silently skips this insert.
     * 
     * <p>
     * Explanation of alignment path format:
     * <br>Value 1 describes a position in the template that is not aligned to the taget-sequence but it appears in the alignment.
     * <br>Value 2 describes two aligned positions, one from each sequence.
     * <br>Value 3 describes a position in the target that is not aligned to the template-sequence but it appears in the alignment.
     * <br>Value 0 hasn't a particular interpretation but is treated as an invalid value. 
     * 
     * @param targetIndex an index of the corresponding target position
     * @param templateIndex an index of the corresponding template position
     */
    public void insertFront (int targetIndex, int templateIndex)
    {
        // The pair (-1,-1) holds no position from either sequence, so it is dropped without
        // changing any count.
        if ((targetIndex == -1)&&(templateIndex ==-1)) return;
        // Both lists always grow together, so they keep equal length (pairCount) and their k-th
        // entries form one alignment column.
        targetPositions.addFirst (targetIndex);
        templatePositions.addFirst (templateIndex);
        // The maxima let the retrieve and string methods refuse sequences too short for a stored
        // index. Gaps (-1) never raise them, and because they start at 0, an empty alignment
        // accepts any non-empty sequence.
        if (maxTemplateIndex<templateIndex) maxTemplateIndex=templateIndex;
        if (maxTargetIndex<targetIndex) maxTargetIndex=targetIndex;
        // Duplicate indices are not rejected: the pair is counted again and the partner entry is
        // overwritten by the latest insert.
        if ((targetIndex>=0) && (templateIndex>=0)) alignedCount++;
        // A gap pair (i,-1) stores -1 as the partner of i, so it also clears any earlier partner
        // of i.
        if (targetIndex>=0) targetPartners[targetIndex]=templateIndex;
        if (templateIndex>=0) templatePartners[templateIndex]=targetIndex;
        pairCount++;
    }

    /**
     * Appends a pair of positions <code>&lt;target,template&gt;</code> to the end of the alignment.
     * 
     * <p>
     * Target index has value equal to -1 if alignment path indicates the template-only position.
     * Symmetricaly, template index has value -1 if alignment path indicates target-only position.
     * Position <code>(-1,-1)</code> is an invalid position and can not be inserted. If, by accident, such position is
     * inserted, then the method silently skips this insert.
     * 
     * <p>
     * Explanation of alignment path format:<br>
     * Value 1 describes a position in the template that is not aligned to the taget-sequence but it appears in the alignment.<br>
     * Value 2 describes two aligned positions, one from each sequence.<br>
     * Value 3 describes a position in the target that is not aligned to the template-sequence but it appears in the alignment.<br>
     * Value 0 hasn't a particular interpretation but is treated as an invalid value.
     * 
     * @param targetIndex an index of the corresponding target position
     * @param templateIndex an index of the corresponding template position
     */
    public void insertBack (int targetIndex, int templateIndex)
    {
        if ((targetIndex == -1)&&(templateIndex ==-1)) return;
        // Same bookkeeping as insertFront; only the end of the lists that grows differs.
        targetPositions.addLast (targetIndex);
        templatePositions.addLast (templateIndex);
        if (maxTemplateIndex<templateIndex) maxTemplateIndex=templateIndex;
        if (maxTargetIndex<targetIndex) maxTargetIndex=targetIndex;
        if ((targetIndex>=0) && (templateIndex>=0)) alignedCount++;
        if (targetIndex>=0) targetPartners[targetIndex]=templateIndex;
        if (templateIndex>=0) templatePartners[templateIndex]=targetIndex;
        pairCount++;
    }

    /**
     * The number of aligned positions, i.e. the positions in the template sequence that has corresponding entity in the target sequence.
     * @return number of aligned positions
     */
    public int alignedLength()
    {
        return alignedCount;
    }

    /**
     * The number of all positions in the target sequence excluding gaps. In other words, the length of alignment where any gaps in the target are removed.
     * @return The number of all target aligned positions.
     */
    public int targetLength()
    {
        // Unlike alignedLength, this walks the whole list on every call.
        int count=0;
        for (int index:targetPositions)
            if (index!=-1) count++;
        return count;
    }

    /**
     * The number of all positions in the template sequence. In other words, the length of alignment where any gaps in the template are removed.
     * @return The number of all template aligned posisions.
     */
    public int templateLength()
    {
        int count=0;
        for (int index:templatePositions)
            if (index!=-1) count++;
        return count;
    }
    
    /**
     * The number of all the alignment positions. In other words, the length of a one-row, original alignment before removing any gaps.
     * The numbers of gaps in both, target and template sequences are added in the resulting number.
     * 
     * @return The number of all the alignment positions.
     */
    public int length()
    {
        return pairCount;
    }

    /**
     * Retrieves aligned positions from a template sequence using this alignment.
     * This method can retrieve an aligned sequence with potential removed parts of the template sequence that are not aligned to anything in the target sequence.
     * For keeping all the positions in the template sequence use {@link #retrieveGappedTemplate(Object[], Object)}.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @return the aligned part of the sequence
     */
    @SuppressWarnings("unchecked")
    public <T> T[] retrieveTemplate (T[] sequence)
    {
        // The array element type comes from sequence[0] at run time, so an empty sequence throws,
        // and a first element of a subclass gives an array that may reject other elements with
        // ArrayStoreException.
        return retrieveTemplate(sequence, (T[])Array.newInstance (sequence[0].getClass(),pairCount));
    }

    /**
     * Retrieves aligned positions from a template sequence using this alignment.
     * This method can retrieve an aligned sequence with potential removed parts of the template sequence that are not aligned to anything in the target sequence.
     * For keeping all the positions in the template sequence use {@link #retrieveGappedTemplate(Object[], Object, Object[])}.
     * 
     * <p>
     * Use this method for possible memory allocation reduction.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @param output output array with most likely only some parts used
     * @return aligned parts of the sequence stored at the beginning of the input array
     */
    public <T> T[] retrieveTemplate (T[] sequence, T[] output)
    {
        // Indices up to maxTemplateIndex are read from sequence, so a shorter sequence is refused
        // and the caller's output array is returned untouched.
        if (sequence.length<=maxTemplateIndex) 
        {
            logger.severe("A given sequence is too short\n\tThe number of data in the template: "+(maxTemplateIndex+1)+"\n\tGiven sequence length: "+sequence.length);
            return output;
        };
        // Exactly one slot per aligned pair is filled, so only an array of length alignedCount is
        // reused as is.
        if (output.length!=alignedCount)
        {
            logger.config("An output array has wrong size. Creating a new array.\n\tExpected: "+alignedCount+" Received: "+output.length);
            output=(T[])Array.newInstance (sequence[0].getClass(), alignedCount);
        }
        int count = 0;
        // Template gaps and template positions whose partner is -1 are skipped. For the test
        // alignment and "AAYA", position 2 has no partner, so the result is A, A, A from template
        // indices 0, 1 and 3.
        for (int index:templatePositions)
            if ((index>=0) && (getTemplatePartner(index)>=0))
            {
                output[count]=sequence[index];
                count++;
            }
        return output;
    }

    /**
     * Retrieves aligned positions from a target sequence using this alignment.
     * This method can retrieve an aligned sequence with potential removed parts of the target sequence that are not aligned to anything in the template sequence.
     * For keeping all the positions in the target sequence use {@link #retrieveGappedTarget(Object[], Object)}.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the target sequence
     * @return the aligned part of the sequence
     */
    @SuppressWarnings("unchecked")
    public <T> T[] retrieveTarget (T[] sequence)
    {
        return retrieveTarget(sequence, (T[])Array.newInstance (sequence[0].getClass(),pairCount));
    }

    /**
     * Retrieves aligned positions from a target sequence using this alignment.
     * This method can retrieve an aligned sequence with potential removed parts of the target sequence that are not aligned to anything in the template sequence.
     * For keeping all the positions in the target sequence use {@link #retrieveGappedTarget(Object[], Object, Object[])}.
     * 
     * <p>
     * Use this method for possible memory allocation reduction.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the target sequence
     * @param output output array with most likely only some parts used
     * @return aligned parts of the sequence stored at the beginning of the input array
     */
    public <T> T[] retrieveTarget (T[] sequence, T[] output)
    {
        // Mirror of retrieveTemplate with the roles of the two sequences swapped.
        if (sequence.length<=maxTargetIndex)
        {
            logger.severe("A given sequence is too short\n\tThe number of data in the target: "+(maxTargetIndex+1)+"\n\tGiven sequence length: "+sequence.length);
            return output;
        }
        if (output.length!=alignedCount)
        {
            logger.config("An output array has wrong size. Creating a new array.\n\tExpected: "+alignedCount+" Received: "+output.length);
            output=(T[])Array.newInstance (sequence[0].getClass(),alignedCount);
        }
        int count = 0;
        // Target gaps and target positions whose partner is -1 are skipped, keeping alignment
        // order.
        for (int index:targetPositions)
            if ((index>=0) && (getTargetPartner(index)>=0))
            {
                output[count]=sequence[index];
                count++;
            }
        return output;
    }

    /**
     * Retrieves aligned positions from a template sequence using this alignment and marking gaps in the target sequence.
     * This method retrieves the whole template sequence. Potential gaps are indicated with a given gap symbol.
     * This method can be used for creation of alignment FASTA files.
     * If the template sequence should be filtered, i.e. unaligned tails should be removed, then the method {@link #retrieveTemplate(Object[])}
     * can be used.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @param gap a gap symbol
     * @return an aligned sequence
     */
    @SuppressWarnings("unchecked")
    public <T> T[] retrieveGappedTemplate (T[] sequence, T gap)
    {
        return retrieveGappedTemplate(sequence, gap, (T[])Array.newInstance (sequence[0].getClass(),pairCount));
    }

    /**
     * Retrieves aligned positions from a template sequence using this alignment and marking gaps in the target sequence.
     * Potential gaps are indicated with a given gap symbol.
     * This method retrieves the whole template sequence. Potential gaps are indicated with a given gap symbol.
     * This method can be used for creation of alignment FASTA files.
     * If the template sequence should be filtered, i.e. unaligned tails should be removed, then the method {@link #retrieveTemplate(Object[],Object[])}
     * can be used.
     * 
     * <p>
     * Use this method for possible memory allocation reduction.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @param gap a gap symbol
     * @param output an aligned sequence
     * @return the retrieved aligned template sequence
     */
    public <T> T[] retrieveGappedTemplate (T[] sequence, T gap, T[] output)
    {
        if (sequence.length<=maxTemplateIndex)
        {
            logger.severe("A given sequence is too short\n\tThe number of data in the template: "+(maxTemplateIndex+1)+"\n\tGiven sequence length: "+sequence.length);
            return output;
        }
        if (output.length!=pairCount)
        {
            logger.config("An output array has wrong size. Creating a new array.\n\tExpected: "+pairCount+" Received: "+output.length);
            // A new array takes its element type from gap, so gap must be non-null whenever output
            // has the wrong length.
            output=(T[])Array.newInstance (gap.getClass(), pairCount);
        }
        int count = 0;
        // Every column fills one slot, so the result always has pairCount elements. For the test
        // alignment and "AAYA" this gives A, A, Y, gap, A.
        for (int index:templatePositions)
            if (index>=0)
            {
                output[count]=sequence[index];
                count++;
            }
            else
            {
                output[count]=gap;
                count++;
            }
        return output;
    }

    /**
     * Retrieves aligned positions from a target sequence using this alignment and marking gaps in the target sequence.
     * This method retrieves the whole target sequence. Potential gaps are indicated with a given gap symbol.
     * This method can be used for creation of alignment FASTA files.
     * If the target sequence should be filtered, i.e. unaligned tails should be removed, then the method {@link #retrieveTarget(Object[])}
     * can be used.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @param gap a gap symbol
     * @return the retrieved aligned target sequence
     */
    @SuppressWarnings("unchecked")
    public <T> T[] retrieveGappedTarget (T[] sequence, T gap)
    {
        return retrieveGappedTarget(sequence, gap, (T[])Array.newInstance (sequence[0].getClass(),pairCount));
    }

    /**
     * Retrieves aligned positions from a target sequence using this alignment and marking gaps in the target sequence.
     * This method retrieves the whole target sequence. Potential gaps are indicated with a given gap symbol.
     * This method can be used for creation of alignment FASTA files.
     * If the target sequence should be filtered, i.e. unaligned tails should be removed, then the method {@link #retrieveTarget(Object[],Object[])}
     * can be used.
     * 
     * <p>
     * Use this method for possible memory allocation reduction.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param sequence the template sequence
     * @param gap a gap symbol
     * @param output an aligned target sequence
     * @return the retrieved aligned target sequence
     */
    public <T> T[] retrieveGappedTarget (T[] sequence, T gap, T[] output)
    {
        if (sequence.length<=maxTargetIndex)
        {
            logger.severe("A given sequence is too short.\n\tThe number of data in the target: "+(maxTargetIndex+1)+"\n\tGiven sequence length: "+sequence.length);
            return output;
        }
        if (output.length!=pairCount)
        {
            logger.config("An output array has wrong size. Creating a new array.\n\tExpected: "+pairCount+" Received: "+output.length);
            // A new array takes its element type from gap, so gap must be non-null whenever output
            // has the wrong length.
            output=(T[])Array.newInstance (gap.getClass(), pairCount);
        }
        int count = 0;
        // Every column fills one slot. For the test alignment and "AAXA" this gives A, A, gap, X,
        // A.
        for (int index:targetPositions)
            if (index>=0)
            {
                output[count]=sequence[index];
                count++;
            }
            else
            {
                output[count]=gap;
                count++;
            }
        return output;
    }

    /**
     * Retrieves aligned positions from a target and a template sequence using this alignment.
     * This method retrieves the whole template sequence. Potential gaps are indicated with a given gap symbol.
     * If the sequences should be filtered, i.e. unaligned tails should be removed, then the method {@link #retrieveTarget(Object[],Object[])}
     * and {@link #retrieveTemplate(Object[],Object[])} can be used.
     * 
     * @param <T> type of the array elements; usually T is class Monomer
     * @param targetSequence the target sequence
     * @param templateSequence the template sequence
     * @param gap a gap symbol
     * @param output output array with the retrieved alignment stored in TwoTuples <code>(targetGapped, templateGapped)</code>
     * @return the retrieved aligned target sequence
     */
    public <T> TwoTuple<T, T> [] retrieveAlignment (T[] targetSequence, T[] templateSequence, T gap, TwoTuple<T, T>[] output)
    {
        if (targetSequence.length<=maxTargetIndex)
        {
            logger.severe("A given sequence is too short.\n\tThe number of data in the target: "+(maxTargetIndex+1)+"\n\tGiven sequence length: "+targetSequence.length);
            return output;
        }
        // This tuple only supplies the runtime class used when a new output array has to be
        // created.
        TwoTuple<T, T> gapPair= Tuple.tuple(gap,gap);
        if (output.length!=pairCount)
        {
            logger.config("An output array has wrong size. Creating a new array.\n\tExpected: "+pairCount+" Received: "+output.length);
            output=(TwoTuple<T, T>[])Array.newInstance (gapPair.getClass(), pairCount);
        }
        ListIterator<Integer> targetIter = targetPositions.listIterator();
        ListIterator<Integer> templateIter = templatePositions.listIterator();
        int templateIndex, targetIndex;
        for (int i=0;i<pairCount;i++)
        {
            templateIndex = templateIter.next();
            targetIndex = targetIter.next();
            // A template gap gives (target residue, gap) and a target gap gives (gap, template
            // residue). Both -1 cannot occur because inserts drop that pair.
            if (templateIndex==-1)
            {
                output [i]=Tuple.tuple(targetSequence[targetIndex],gap);
            }
            else 
            if (targetIndex==-1)
            {
                output [i]=Tuple.tuple(gap,templateSequence[templateIndex]);
            }
            else
            output[i]=Tuple.tuple(targetSequence[targetIndex],templateSequence[templateIndex]);
        }
        return output;
    }

    /**
     * Finds a target alignment partner for a given position in the template sequence.
     * @param index index of the template position
     * @return target partner position
     */
    public int getTemplatePartner (int index)
    {
        // Returns -1 for a gap or for a position never inserted. Indices outside 0..9999 throw
        // ArrayIndexOutOfBoundsException.
        return templatePartners[index];
    }

    /**
     * Finds a template alignment partner for a given position in the target sequence.
     * @param index index of the target position
     * @return template partner position
     */
    public int getTargetPartner (int index)
    {
        return targetPartners[index];
    }

    /**
     * Returns the aligned target positions as a String. If a position is outside the alignement an underscore is used.
     * @param string the target sequence
     * @return the aligned part of the target sequence as a String; positions outside alignment are substituted with '_'
     */
    public String getTargetString (String string)
    {
        String result="";
        // On a too-short string the empty result is returned, which is the same value an empty
        // alignment produces.
        if (string.length()<=maxTargetIndex)
        {
            logger.severe("A given sequence is too short.\n\tThe number of data in the template: "+(maxTargetIndex+1)+"\n\tSequence length: "+string.length()+"\n\tEmpty string returned.");
            return result;
        }
        // Each column adds one character. For the test alignment, "AAXA" becomes "AA_XA".
        for (int index:targetPositions)
            if (index>=0) result=result+Character.toString(string.charAt(index));
            else result=result+"_";
        return result;
    }

    /**
     * Returns the aligned template positions as a String. If a position is outside the alignment an underscore is used.
     * @param string the template sequence
     * @return the aligned part of the templatesequence as a String; positions outside the alignment are substituted with '_'
     */
    public String getTemplateString (String string)
    {
        String result="";
        if (string.length()<=maxTemplateIndex)
        {
            logger.severe("A given sequence is too short.\n\tThe number of data in the template: "+(maxTemplateIndex+1)+"\n\tSequence length: "+string.length()+"\n\tEmpty string returned.");
            return result;
        }
        // For the test alignment, "AAYA" becomes "AAY_A".
        for (int index:templatePositions)
            if (index>=0) result=result+Character.toString(string.charAt(index));
            else result=result+"_";
        return result;
    }

    /**
     * Returns the first column's target entry, which is -1 when the alignment starts with a target
     * gap. An empty alignment throws NoSuchElementException.
     */
    public int getTargetFrom ()
    {
        return (targetPositions.getFirst());
    }

    /**
     * Same as getTargetFrom, but for the last column.
     */
    public int getTargetTo ()
    {
        return (targetPositions.getLast());
    }

    /**
     * Same rules as getTargetFrom, read from the template list.
     */
    public int getTemplateFrom ()
    {
        return (templatePositions.getFirst());
    }

    /**
     * Same rules as getTargetFrom, for the last template entry.
     */
    public int getTemplateTo ()
    {
        return (templatePositions.getLast());
    }

    /**
     * Saves this alignment into a file named name in the alignment path format:<br>
     * <li>Value 1 describes a position in the template that is not aligned to the taget-sequence but it appears in the alignment.
     * <li>Value 2 describes two aligned positions, one from each sequence.
     * <li>Value 3 describes a position in the target that is not aligned to the template-sequence but it appears in the alignment.
     * <li>Value 0 describes any other case either not existing or an extension.
     * @param name the name of the file
     */
    public void toPathFile (String name)
    {
        try
        {
            // Only a failure to open the file is reported. PrintWriter records later write errors
            // without throwing, and close flushes the buffered text.
            PrintWriter writer=new PrintWriter (new FileOutputStream (name));
            toPathStream(writer);
            writer.close();
        }
        catch (FileNotFoundException e)
        {
            logger.severe("File "+name+" cannot be created");
            return;
        }
    }

    /**
     * Saves this alignment into a stream in the alignment path format.
     * @param stream the output stream
     */
    public void toPathStream (PrintWriter stream)
    {
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale is. A
        // score of 3.5 is written as "   3.50 " (width 7 plus one space).
        stream.printf(locale,"%7.2f ",score);
        ListIterator<Integer> targetIter = targetPositions.listIterator();
        ListIterator<Integer> templateIter = templatePositions.listIterator();
        int templateIndex, targetIndex;

        // Digit 3 marks a template gap, 1 a target gap and 2 an aligned pair. The digits follow
        // the score with no separators between them.
        while (targetIter.hasNext()) 
        {
            templateIndex = templateIter.next();
            targetIndex = targetIter.next();
            if (templateIndex==-1) stream.print(3);
            else if (targetIndex==-1) stream.print(1);
            else stream.print(2);
        }
        stream.println();
    }

    /**
     * Returns a string representation of the alignment path.
     * @return a string representation of the alignment path
     */
    public String getPathString ()
    {
        String path="";

        ListIterator<Integer> targetIter = targetPositions.listIterator();
        ListIterator<Integer> templateIter = templatePositions.listIterator();
        int templateIndex, targetIndex;

        while (targetIter.hasNext()) 
        {
            templateIndex = templateIter.next();
            targetIndex = targetIter.next();
            // Same digit coding as toPathStream. The test alignment gives "22132".
            if (templateIndex==-1) path=path+"3";
            else if (targetIndex==-1) path=path+"1";
            else path=path+"2";
        }

        return path;
    }

    /**
     * Loads the alignment path from a file in the ali-format.
     * 
     * <p>
     * The file in the ali format consists of lines with a single target-template position pair separated by one space per line.
     * Gaps are indicated with the position number -1. Pairs lacking any gap indicate a pair of aligned positions.
     * For example:<br>
     * 0 -1           # a gap in the template <br>
     * -1 0           # a gap in the targets <br>
     * 1 1            # aligned the first positions in both sequences <br>
     * 2 2            # aligned the second positions in both sequences
     * 
     * @param name path to the alignment file
     * @return the size of the alignment
     * @throws UncheckedIOException if the file cannot be read
     */
    public int fromAliFile(String name)
    {
        // Lines shorter than three characters cannot hold a valid alignment pair and are skipped.
        String[] array=new String[10000];
        String line;
        String[] parts;
        int count=0;
        try (BufferedReader reader=new BufferedReader(new FileReader(new File(name)))) {
            // More than 10000 lines of length three or more overflow the buffer and throw
            // ArrayIndexOutOfBoundsException.
            while ((line=reader.readLine())!=null)
                if (line.length()>=3)
                {
                    array[count]=line;
                    count++;
                }
        } catch (IOException e)
        {
            // Any read failure, not only a missing file, reaches the caller.
            logger.severe("Can't find file "+name);
            throw new UncheckedIOException(e);
        }
        // The loaded pairs replace any earlier ones, with their partners, maxima and counters.
        targetPositions = new LinkedList<Integer>();
        templatePositions = new LinkedList<Integer>();
        Arrays.fill(targetPartners, -1);
        Arrays.fill(templatePartners, -1);
        maxTemplateIndex=maxTargetIndex=pairCount=alignedCount=0;
        int targetIndex,templateIndex;
        for (int i=0;i<count;i++) 
        {
            // A line with leading whitespace yields an empty first field and parseInt throws
            // NumberFormatException. Fields after the second are ignored.
            parts=array[i].split("\\s+");
            targetIndex=Integer.parseInt(parts[0]);
            templateIndex=Integer.parseInt(parts[1]);
            // A line "-1 -1" is dropped silently by insertBack.
            insertBack (targetIndex,templateIndex);
        }
        return pairCount;
    }

    /**
     * Saves this alignment to a file in the ali format. One line per pair of aligned positions will be stored.
     * Aligned positions are separated by one space per line.
     * Those gaps that occur only in one sequence will indicate the gap with the position number -1.
     * For example:<br>
     * 0 -1           # a gap in the template <br>
     * -1 0           # a gap in the targets <br>
     * 1 1            # aligned the first positions in both sequences <br>
     * 2 2            # aligned the second positions in both sequences
     * 
     * @param name path where to save the alignment
     */
    public void toAliFile (String name)
    {
        try
        {
            PrintWriter writer=new PrintWriter (new FileOutputStream (name));
            toAliStream(writer);
            writer.close();
        }
        catch (FileNotFoundException e)
        {
            logger.severe("File "+name+" cannot be created");
            return;
        }
    }

    /**
     * Saves this alignment into a stream in the ali file format.
     * One line per pair of aligned positions. 
     * Aligned positions are separated by one space per line.
     * Those gaps that occur only in one sequence are indicated with the position number -1.
     * For example:<br>
     * 0 -1           # a gap in the template <br>
     * -1 0           # a gap in the targets <br>
     * 1 1            # aligned the first positions in both sequences <br>
     * 2 2            # aligned the second positions in both sequences
     * @param stream the output stream
     */
    public void toAliStream(PrintWriter stream)
    {
        ListIterator<Integer> targetIter = targetPositions.listIterator();
        ListIterator<Integer> templateIter = templatePositions.listIterator();
        // Target first, template second, which is the order fromAliFile reads back.
        while (targetIter.hasNext())
            stream.println(targetIter.next()+" "+templateIter.next());
    }

    /**
     * Removes all gaps characters in both strings. 
     * Returned strings have the same length - for i-th location they contain in both strings either none or two gap characters.
     * @param one border-trimmers the first string
     * @param two border-trimmers the second string
     * @return pair of trimmed strings without gaps
     */
    public static final TwoTuple<String,String> removeGaps (String one, String two)
    {
        StringBuilder b1,b2;
        b1=new StringBuilder(one.length());
        b2=new StringBuilder(two.length());
        // The loop runs over one's length, so two must be at least as long. A column is kept only
        // when neither string has '_' or '-' there. For example, "A-CD" and "AB_D" give "AD" and
        // "AD".
        for (int i=0;i<one.length();i++)
        {
            if ((two.charAt(i)!='_')&&(two.charAt(i)!='-')&&(one.charAt(i)!='_')&&(one.charAt(i)!='-')) 
            {
                b1.append(one.charAt(i));
                b2.append(two.charAt(i));
            }
        }
        return Tuple.tuple(b1.toString(), b2.toString());
    }
    /**
     * Loads alignment from a FASTA file. It assumes that first sequence is the target sequence and the second sequence is the template sequence.
     * 
     * @param name fasta file name
     * @return Alignment object
     * @throws IOException see FASTA.fromFastaFile(..) method
     */
    public static Alignment fromFastaFile(String name) throws IOException
    {
        // Only the first two records are used, with record 0 as target and record 1 as template. A
        // file with fewer than two records throws ArrayIndexOutOfBoundsException.
        TwoTuple<String,String>[] tuple = FASTA.fromFastaFile(name);
        return Alignment.fromFastaStrings(tuple[0].second, tuple[1].second);
    }
    
    /**
     * Creates an alignment from aligned sequences where gaps are represented by the underscore character '_'.
     * First input sequence is the target sequence, second input sequence is the template sequence.
     * It assumes that alignement positions are numbered in consecutive way with starting position number 0.
     * 
     * @param one gapped target sequence
     * @param two gapped template sequence
     * @return an alignment between the target and the template sequences.
     * @throws IllegalArgumentException if the two strings differ in length
     */
    public static Alignment fromFastaStrings(String one, String two)
    {
        Alignment alignment=new Alignment();
        if (one.length()!=two.length())
        {
            logger.severe("The two aligned sequences must have equall length"+
                    "\n\ttarget sequence has "+one.length()+" residues"+
                    "\n\ttemplate sequence has "+two.length()+" residues");
            throw new IllegalArgumentException("The two aligned sequences must have equal length");
        }
        int length = one.length();
        alignment.targetPositions = new LinkedList<Integer>();
        alignment.templatePositions = new LinkedList<Integer>();
        int templateIndex=0,targetIndex=0;
        // Each gapped column advances only the other sequence's counter. For example, "A-CD" over
        // "AB-D" gives pairs (0,0), (-1,1), (1,-1), (2,2) and path "2132".
        for (int i=0;i<length;i++)
        {
            // A column with gaps in both strings holds no position of either sequence.
            if (((one.charAt(i)=='_')||(one.charAt(i)=='-'))&&((two.charAt(i)=='_')||(two.charAt(i)=='-'))) continue;
            if ((one.charAt(i)=='_')||(one.charAt(i)=='-')) 
            {
                alignment.insertBack(-1, templateIndex);
                templateIndex++;
            }
            else
            {
                if ((two.charAt(i)=='_')||(two.charAt(i)=='-'))
                {
                    alignment.insertBack(targetIndex,-1);
                    targetIndex++;
                }
                else
                {
                    alignment.insertBack(targetIndex,templateIndex);
                    targetIndex++;
                    templateIndex++;
                }
            }
        }
        return alignment;
    }
    
    /**
     * Creates an alignment from aligned sequences where gaps are represented by the underscore character '_'.
     * First input sequence is the target sequence, second input sequence is the template sequence.
     * Furthermore, starting positions for numbering both sequences have to be presented, 
     * e.q. {@code Alignment alignment = Alignment.fromFastaStrings("_sequence", 0, "sequence_", 10); } 
     * 
     * @param target string with a gapped sequence
     * @param targetStart the starting position of the target sequence
     * @param template string with a gapped sequence
     * @param templateStart the starting position of the template sequence
     * @return an alignment between the target and the template sequences.
     * @throws IllegalArgumentException if the two strings differ in length
     */
    public static Alignment fromFastaStrings(String target, int targetStart, String template, int templateStart)
    {
        Alignment alignment=new Alignment();
        if (target.length()!=template.length())
        {
            logger.severe("The two aligned sequences must have equall length"+
                    "\n\ttarget sequence has "+target.length()+" residues"+
                    "\n\ttemplate sequence has "+template.length()+" residues");
            throw new IllegalArgumentException("The two aligned sequences must have equal length");
        }
        int length = target.length();
        alignment.targetPositions = new LinkedList<Integer>();
        alignment.templatePositions = new LinkedList<Integer>();
        // Counters start at the given start, so the first residue of each sequence gets index
        // start. Starts of 0 reproduce the numbering of the two-argument overload.
        int templateIndex=templateStart,targetIndex=targetStart;
        for (int i=0;i<length;i++)
        {
            if (((target.charAt(i)=='_')||(target.charAt(i)=='-'))&&((template.charAt(i)=='_')||(template.charAt(i)=='-'))) continue;
            if ((target.charAt(i)=='_')||(target.charAt(i)=='-')) 
            {
                alignment.insertBack(-1, templateIndex);
                templateIndex++;
            }
            else
            {
                if ((template.charAt(i)=='_')||(template.charAt(i)=='-'))
                {
                    alignment.insertBack(targetIndex,-1);
                    targetIndex++;
                }
                else
                {
                    alignment.insertBack(targetIndex,templateIndex);
                    targetIndex++;
                    templateIndex++;
                }
            }
        }
        return alignment;
    }
    
    /*
     * Test code. 
     */
    public static void main (String args[])
    {
        // Front inserts reverse the order, giving columns (0,0), (1,1), (-1,2), (2,-1), (3,3). The
        // expected output is "AA_XA", "AAY_A" and path "22132".
        Alignment test;
        test = new Alignment();
        System.out.println("Creating an alignment:");
        for (int i=0;i<testPairs.length;i++)
        {
            System.out.println("Inserting ("+testPairs[i][0]+","+testPairs[i][1]+")");
            test.insertFront(testPairs[i][0], testPairs[i][1]);
        }
        
        System.out.println("Retrieving an alignment for AAXA and AAYA");
        System.out.println(test.getTargetString("AAXA"));
        System.out.println(test.getTemplateString("AAYA"));
        System.out.println("Saving as path:\n"+test.getPathString());
                
        System.out.println("Saving in ALI format:");
        test.toAliStream(new PrintWriter (System.out,true));
    }

    /** The largest template index inserted so far. */
    private int maxTemplateIndex=0;
    /** The largest target index inserted so far. */
    private int maxTargetIndex=0;
    /** The aligned length; only the length of an aligned part of the two sequences, i.e. without both any gaps. */
    private int alignedCount;

    private static final int[][] testPairs = {{3,3},{2,-1},{-1,2},{1,1},{0,0}};

    private static final Logger logger = JBCLLogger.getLogger();
    private static final Locale locale = Locale.ENGLISH;
}
