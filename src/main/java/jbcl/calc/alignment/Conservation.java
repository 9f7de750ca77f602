package jbcl.calc.alignment;

import jbcl.data.dict.Dictionary;
import jbcl.data.dict.Monomer;
import jbcl.data.dict.WilliamsonGrouping;
import jbcl.data.types.Sequence;

/**
 *
 * <p>A collection of static methods for residue conservation calculations,
 * i.e. entropy calculation.</p>
 *
 * <p>Entropy definition - if {@code a} is the set all possible events and {@code p(x)} is a
 * probability of event {@code x}, then the entropy is: </p>
 *
 * <p> {@code H(a) = sum(x (-p(x) log2 p(x))) }, <br>
 * where the index {@code x} goes through values from {@code a}.</p>
 *
 * <p> In practice, the entropy indicate how constant a particular alignment
 * position is - the entropy value is small when one kind of a monomer is
 * dominant in a MSA position.</p>
 */

public class Conservation
{

    /**
     * Calculates a number of gaps given an alignment column.
     *
     * @param array the alignment column
     * @return the number of gaps in the column
     */
    public static final int countGaps (Monomer array[])
    {
        int counter=0;
        for (Monomer gap : array)
        {
            // Compared by identity, so only the shared Monomer.GAP instance counts as a gap.
            if (gap==Monomer.GAP) counter++;
        }
        return counter;
    }

    /**
     * Calculates a number of gaps for every column of the MSA.
     *
     * @param array the MSA
     * @return an array of count statistics
     */
    public static final int[] countGaps (Sequence array[])
    {
        // The column count comes from the first sequence, so every other sequence must be at least
        // that long and an empty array throws. The column buffer is reused for every column.
        int result[]=new int[array[0].length()];
        Monomer [] column = new Monomer[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].getEntity(i);
            result[i]=countGaps (column);
        }
        return result;
    }

    /**
     * Calculates a number of gaps for every column of the MSA.
     *
     * @param array the MSA
     * @return an array of count statistics
     */
    public static final int[] countGaps (String array[])
    {
        int result[]=new int[array[0].length()];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                if ((array[j].charAt(i)=='_')||(array[j].charAt(i)=='-')||(array[j].charAt(i)=='.')) result[i]++;
        }
        return result;
    }
    
    /**
     * Calculates a text entropy of a single alignment column.
     *
     * <p> H = -sum(p(x) log2 p(x))</p>
     *
     * @param array an array representing one alignment column
     * @return text entropy
     */
    public static final double columnEntropy(Monomer array[])
    {
        int[] bins=new int[20];
        int count=0;
        double result=0;
        int idx;
        for (Monomer monomer:array)
            if ((idx=monomer.getParentId())>=0 && idx<20)
            {
                bins[idx]++;
                count++;
            }
        double p;
        for (int i=0;i<20;i++)
            if (bins[i]>0)
            {
               p=(1.*bins[i])/(count);
               result+=p*Math.log(p);
            }
        return -result/LN_2;
    }

    /**
     * Calculates a text entropy of a single alignment column.
     * <p> H = -sum(p(x) log2 p(x))</p>
     *
     * @param array an array representing one alignment column
     * @return text entropy
     */
    public static final double columnEntropy(String array)
    {
        return columnEntropy(new Sequence(array).getEntitiesArray());
    }

    /**
     * Calculates a text entropy of each alignment column.
     *
     * <p> H_x = -sum_x(p(x) log2 p(x))</p>
     *
     * @param array an array representing multiple alignment
     * @return an array of text entropy values
     */
    public static final double[] entropy(Sequence array[])
    {
        // The column count comes from the first sequence, so every row must be at least that long
        // and an empty MSA throws.
        double[] result=new double[array[0].length()];
        Monomer[] column =new Monomer[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].getEntity(i);

            result[i]=columnEntropy(column);
        }
        return result;
    }

    /**
     * Calculates a text entropy of each alignment column.
     *
     * <p> H_x = -sum_x(p(x) log2 p(x))</p>
     *
     * @param array an array representing a multiple alignment
     * @return an array of text entropy values
     */
    public static final double[] entropy(String array[])
    {
        double[] result=new double[array[0].length()];
        char column[]=new char[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].charAt(i);
            // Each column is rebuilt as a String and parsed again through Sequence, so characters
            // map to monomers the same way as in columnEntropy(String).
            result[i]=columnEntropy(new String(column));
        }
        return result;
    }

    /**
     * Calculates a relative text entropy of a single alignment column.
     *
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     *
     * @param array an array representing one alignment column
     * @return divergence
     */
    public static final double columnDivergence(Monomer array[])
    {
        int[] bins=new int[20];
        int count=0;
        double result=0;
        int idx;
        for (Monomer monomer:array)
            if ((idx=monomer.getParentId())>=0 && idx<20)
            {
                bins[idx]++;
                count++;
            }
        double p;
        for (int i=0;i<20;i++)
            if (bins[i]>0)
            {
               p=(1.*bins[i])/(count);
               // Bin i is paired with background[i], the value loaded for Monomer.get(i). A zero
               // background entry would make the ratio infinite.
               result+=p*Math.log(p/background[i]);
            }
        return result/LN_2;
    }

    /**
     * Calculates a relative text entropy of a single alignment column.
     *
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     * 
     * @param array an array representing one alignment column
     * @return divergence
     */
    public static final double columnDivergence(String array)
    {
        return columnDivergence(new Sequence(array).getEntitiesArray());
    }

    /**
     * Calculates a relative text entropy for each MSA column.
     *
     * <p> D_x(p||q) = sum_x(p(x)log_2 p(x)/q(x))</p>
     *
     * @param array an array representing multiple alignment
     * @return an array of relative entropy values
     */
    public static final double[] divergence(Sequence array[])
    {
        double[] result=new double[array[0].length()];
        Monomer[] column =new Monomer[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].getEntity(i);

            result[i]=columnDivergence(column);
        }
        return result;
    }

    /**
     * Calculates a relative text entropy for each MSA column.
     *
     * <p> D_x(p||q) = sum_x(p(x)log_2 p(x)/q(x))</p>
     *
     * @param array an array representing a multiple alignment
     * @return an array of divergence values
     */
    public static final double[] divergence(String array[])
    {
        double[] result=new double[array[0].length()];
        char column[]=new char[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].charAt(i);
            // Same column rebuild as entropy(String[]), so characters map to monomers as in
            // columnDivergence(String).
            result[i]=columnDivergence(new String(column));
        }
        return result;
    }

    /**
     * Measures a text entropy of a single MSA column.
     *
     * <p> H = -sum(p(x) log2 p(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing one MSA column.
     * @return a text entropy
     */
    public static final double columnEntropy9(Monomer array[])
    {
        int[] bins=new int[9];
        int count=0;
        double result=0;
        int idx;
        for (Monomer monomer:array)
            if ((idx=WilliamsonGrouping.whichGroup(monomer))>=0)
            {
                bins[idx]++;
                count++;
            }
        double p;
        for (int i=0;i<9;i++)
            if (bins[i]>0)
            {
               p=(1.*bins[i])/(count);
               result+=p*Math.log(p);
            }
        return -result/LN_2;
    }

    /**
     * Measures a text entropy of a single MSA column.
     *
     * <p> H = -sum(p(x) log2 p(x)) </p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing one MSA column.
     * @return a text entropy
     */
    public static final double columnEntropy9(String array)
    {
        return columnEntropy9(new Sequence(array).getEntitiesArray());
    }

    /**
     * Measures a text entropy for each MSA column.
     *
     * <p> H_x = -sum_x(p(x) log2 p(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing multiple alignment
     * @return an array of text entropy values
     */
    public static final double[] entropy9(Sequence array[])
    {
        double[] result=new double[array[0].length()];
        Monomer[] column =new Monomer[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].getEntity(i);

            result[i]=columnEntropy9(column);
        }
        return result;
    }

    /**
     * Measures a text entropy for each MSA column.
     *
     * <p> H_x = -sum_x(p(x) log2 p(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing a multiple alignment
     * @return an array of text entropy values
     */
    public static final double[] entropy9(String array[])
    {
        double[] result=new double[array[0].length()];
        char column[]=new char[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].charAt(i);
            result[i]=columnEntropy9(new String(column));
        }
        return result;
    }

    /**
     * Measures a relative entropy of a single MSA column.
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing one MSA column.
     * @return relative entropy
     */
    public static final double columnDivergence9(Monomer array[])
    {
        int[] bins=new int[9];
        int count=0;
        double result=0;
        int idx;
        for (Monomer monomer:array)
            if ((idx=WilliamsonGrouping.whichGroup(monomer))>=0)
            {
                bins[idx]++;
                count++;
            }
        double p;
        for (int i=0;i<9;i++)
            if (bins[i]>0)
            {
               p=(1.*bins[i])/(count);
               result+=p*Math.log(p/background9[i]);
            }
        return result/LN_2;
    }

    /**
     * Measures a relative text entropy of a single MSA column.
     *
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing one MSA column.
     * @return relative text entropy
     */
    public static final double columnDivergence9(String array)
    {
        return columnDivergence9(new Sequence(array).getEntitiesArray());
    }

    /**
     * Measures a divergence for each MSA column.
     *
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing a multiple alignment
     * @return an array of divergence values
     */
    public static final double[] divergence9(Sequence array[])
    {
        double[] result=new double[array[0].length()];
        Monomer[] column =new Monomer[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].getEntity(i);

            result[i]=columnDivergence9(column);
        }
        return result;
    }

    /**
     * Measures a relative text entropy for each MSA column.
     *
     * <p> D(p||q) = sum(p(x)log_2 p(x)/q(x))</p>
     *
     * <p> Requires the {@link jbcl.data.dict.WilliamsonGrouping WilliamsonGrouping}.</p>
     *
     * <p> Please cite: <br>
     * S. Williamson, Using Sequence Display Mutual Information to Indicate Similarity Between Classes of Amino Acid Residues, Prot Sci 1995 4:104-110
     *
     * @param array an array representing a multiple alignment
     * @return an array of divergence values
     */
    public static final double[] divergence9(String array[])
    {
        double[] result=new double[array[0].length()];
        char column[]=new char[array.length];
        for (int i=0;i<result.length;i++)
        {
            for (int j=0;j<array.length;j++)
                column[j]=array[j].charAt(i);
            result[i]=columnDivergence9(new String(column));
        }
        return result;
    }

    /**
     * Natural logarithm of 2.
     */
    private static final double LN_2= Math.log(2);

    /**
     * Background distribution - the amino acid frequency dictionary
     */
    private static double[] background = new double[20];

    /**
     * Background distribution of the nine Williamson groups: the sum of the frequencies of their amino acids
     */
    private static double[] background9 = new double[9];

    /**
     * Runs once when the class is first used. background[i] holds the value found under the name
     * of Monomer.get(i), and the divergence methods read it at bin index i; background9 sums them
     * by Williamson group for the nine-group divergence.
     */
    static
    {
        /* the following code loads an AA frequency ditionary into memory */
        Dictionary background_file = new Dictionary(Dictionary.Dictionaries.findDictionary("AAFrequency"));
        for (int i=0;i<20;i++)
            background[i]=background_file.findDouble(Monomer.get(i).toString());
        for (int i=0;i<20;i++)
            background9[WilliamsonGrouping.whichGroup(Monomer.get(i))]+=background[i];
    }
}
