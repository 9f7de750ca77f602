package jbcl.data.basic;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Logger;

import jbcl.util.JBCLLogger;

/**
 * A sparse matrix: every row keeps only its filled cells, keyed by column index.
 * Cells that were never filled report a default value.
 *
 * @param <D> type of the values kept in the matrix
 */
public class SparseMatrix <D> implements Iterable<ThreeTuple<Integer, Integer, D>>, DataContainer2D<D> {
    
    /**
     * Creates a sparse matrix with given dimensions and a default value.
     * The Matrix is to be filled with {@link jbcl.data.basic.SparseMatrix#insert(int, int, java.lang.Object) }
     *
     * @param rows number of rows
     * @param N number of columns
     * @param defaultValue value reported for empty cells
     */
    public SparseMatrix(int rows, int N, D defaultValue){
        this.defaultValue = defaultValue;
        this.rowCount = rows;
        this.columnCount = N;
        // Java cannot create a generic array directly, so the array is built reflectively from the
        // runtime class of rowPrototype and then cast. Field initialisers run before this body, so
        // rowPrototype already exists here. Every row gets its own map, so no row is ever null.
        this.rows = (HashMap<Integer, D>[]) Array.newInstance(rowPrototype.getClass(), this.rowCount);
        for(int i = 0; i < this.rowCount; i++)
            this.rows[i] = new HashMap<Integer, D>();
    }

    /**
     * Returns the number of elements in a specified row.
     * @param row row to be tested
     * @return number of non-empty elements
     */
    public final int nColumns(int row){
        // Counts only the filled cells of this row, not its width: a row with cells at columns 2
        // and 9 gives 2.
        return this.rows[row].size();
    }

    /**
     * Returns a number of columns in this matrix
     * @return Number of columns in this matrix
     */
    public final int nColumns(){
        return this.columnCount;
    }

    /**
     * Returns a number of rows in this matrix
     * @return Number of rows in this matrix
     */
    public final int nRows(){
        return this.rowCount;
    }

    /**
     * Tests if a particular cell is empty. This separates cells filled with
     * default values from really empty cells.
     * @param row row index
     * @param column column index
     * @return true if the specific cell is empty, false otherwise
     */
    public final boolean isEmpty(int row, int column){
        // A cell that holds null is still filled here, even though it holds no value.
        if(rows[row].containsKey(column))
            return false;
        return true;
    }

    /**
     * Returns the value D for a specidfied row and column
     * @param row Row index
     * @param column Column index
     * @return value D
     */
    public final D get(int row, int column){
        // Uses containsKey rather than testing get for null, so a stored null comes back as null
        // and is not replaced by the default.
        if(!rows[row].containsKey(column))
            return defaultValue;
        return rows[row].get(column);
    }

    /**
     * Returns a coordinate of the matrix with the minimal value as given by Comparator<D>
     * @param comparator Comparator to establish order form the generic D.
     * @return 3Tupple, containing row, column and matrix value
     */
    public final ThreeTuple<Integer, Integer, D> min(Comparator<D> comparator){
        int ms_r = 0;
        int ms_c = 0;
        while(this.rows[ms_r].size() == 0) ms_r++;
        ms_c = rows[ms_r].keySet().iterator().next();
        
        D ms = rows[ms_r].get(ms_c);
        // Strict less-than keeps the first minimum met on ties. Within a row, "first" follows
        // HashMap order, not column order.
        for(int r = 0; r < rowCount; r++){
            for(Integer c : rows[r].keySet())
                if(comparator.compare(rows[r].get(c), ms) < 0){
                    ms_r = r; ms_c = c;
                    ms = rows[r].get(c);
                }
        }
        return new ThreeTuple(ms_r, ms_c, ms);
    }

    /**
     * Returns a coordinate of the matrix with the maximal value as given by Comparator<D>
     * @param comparator Comparator to establish order form the generic D.
     * @return 3Tupple, containing row, column and matrix value
     */
    public final ThreeTuple<Integer, Integer, D> max(Comparator<D> comparator){
        int ma_r = 0;
        int ma_c = 0;
        while(this.rows[ma_r].size() == 0) ma_r++;
        ma_c = rows[ma_r].keySet().iterator().next();

        D ma = rows[ma_r].get(ma_c);
        // Strict greater-than keeps the first maximum met on ties, in HashMap order within a row.
        for(int r = 0; r < rowCount; r++){
            for(Integer c : rows[r].keySet())
                if(comparator.compare(rows[r].get(c), ma) > 0){
                    ma_r = r; ma_c = c;
                    ma = rows[ma_r].get(ma_c);
                }
        }
        return new ThreeTuple(ma_r, ma_c, ma);
    }

    /**
     * Returns a list of elements D from all non-empty matrix positions
     * @return a list of elements
     */
    public final List<D> getElements(){
        // Values come row by row. Within a row they follow HashMap order, not column order.
        LinkedList<D> elems = new LinkedList<D>();
        for(HashMap<Integer, D> h : rows)
            elems.addAll(h.values());
        return elems;
    }

    /**
     * Returns a collection of all non-empty elements in a row.
     *
     * @param row row with elements
     * @return a collection (not a list) of non-empty elements
     */
    public final Collection<D> getElements(int row){
        // This is the row map's live view, so removing from it removes cells from the matrix.
        return rows[row].values();
    }

    /**
     * Returns a set of indexes of all non-empty columns in a row.
     *
     * @param row row with elements
     * @return a set (not a list) of non-empty column indexes
     */
    public final Set<Integer> getFilledColumns(int row){
        // This is the row map's live key view, so removing a column from it empties that cell in
        // the matrix.
        return rows[row].keySet();
    }

    /**
     * Returns an array of all non-empty matrix coordinates with their values
     * @return array of all non-empty matrix coordinates with their values
     */
    public final ThreeTuple<Integer, Integer, D>[] getElementsAsTuples(){
        // The array is sized by size() before it is filled, so the matrix must not change in
        // between. Each tuple takes the next slot, so j ends equal to the array length.
        ThreeTuple<Integer, Integer, D> row[] =
                (ThreeTuple<Integer, Integer, D>[]) Array.newInstance(
                new ThreeTuple<Integer, Integer, D>(0, 0, defaultValue).getClass(), this.size());

        int j = 0;
        for(int i = 0; i < rowCount; i++){
            for(Integer c: rows[i].keySet()){
                row[j] = new ThreeTuple<Integer, Integer, D>(i, c, rows[i].get(c));
                j++;
            }
        }
        return row;
    }

    /**
     * Copies all filled values of a row into a D[]. Positions of empty cells
     * in the destination are left untouched.
     *
     * @param row row to be copied
     * @param destination destination where the D[] will be copied
     */
    public final void copyRow(int row, D[] destination){
        // destination must be longer than the largest filled column index of the row. Columns are
        // never checked against nColumns().
        for(Integer column: this.rows[row].keySet())
            destination[column] = this.rows[row].get(column);
    }

    /**
     * Adds (inserts) a new value to a matrix position.
     * If some value already exists at that position, it is replaced with a new one
     * @param row row index
     * @param column column index
     * @param value value to be inserted
     */
    public final void insert(int row, int column, D value){
        // Neither index is checked against the constructor's dimensions. A column at or past
        // nColumns() is accepted. A row outside 0..nRows()-1 throws
        // ArrayIndexOutOfBoundsException.
        rows[row].put(column, value);
    }

    /**
     * Removes all elements containied in the Matrix
     */
    public final void removeAll(){
        for(HashMap<Integer, D> row: rows)
            row.clear();
    }

    /**
     * Removes an element at a matrix position given by indexes
     * @param row row index
     * @param column column index
     * @return the element that was deleted or null (empty) if no element had been present
     */
    public final D remove(int row, int column){
        // Returns null both when the cell was empty and when it held a stored null.
        return rows[row].remove(column);
    }
    
    /**
     * Returns the number of non-empty elements in the matrix.
     * Note that this number does not depend on the dimensions of the matrix,
     * thus empty columns and rows do not matter.
     *
     * @return number of non-empty elements
     */
    public final int size(){
        int sz = 0;
        for(HashMap<Integer, D> row: rows)
            sz += row.size();
        return sz;
    }

    /**
     * Writes out to a file in a sparse form, i.e. does not include
     * null and default values
     * @param outFileName output file name
     */
    public final void write(String outFileName){
        try{
            // close() flushes the data. PrintWriter does not throw on I/O errors, so only a file
            // that cannot be opened is reported.
            PrintWriter out = new PrintWriter(new FileOutputStream(outFileName));
            write(out);
            out.close();
        }
        catch(FileNotFoundException ex){
            // The failure is only logged; the caller gets no exception.
            logger.severe("File " + outFileName + " cannot be created");
        }
    }

    /**
     * Writes out the matrix in a sparse form, i.e. does not include
     * null and default values
     * @param out output stream
     */
    public final void write(PrintWriter out){
        if(out == null){
            logger.severe("The output stream in null\n\tNothing was written");
            return;
        }
        // Cells are written row by row, unordered within a row. The %f in outFormat needs a Float,
        // Double or BigDecimal value, otherwise printf throws IllegalFormatConversionException.
        for(int i = 0; i < rowCount; i++)
            for(Integer k: this.rows[i].keySet())
                out.printf(outFormat, i, k, this.rows[i].get(k));
    }

    /**
     * Writes out to a file every matrix cell, empty cells with the default value
     * @param outFileName output file name
     */
    public final void writeAll(String outFileName){
        try{
            PrintWriter out = new PrintWriter(new FileOutputStream(outFileName));
            this.writeAll(out);
            out.close();
        }
        catch(FileNotFoundException ex){
            logger.severe("File " + outFileName + " cannot be created");
        }
    }

    /**
     * Writes out every matrix cell, empty cells with the default value
     * @param out output stream
     */
    public final void writeAll(PrintWriter out){
        if(out == null){
            logger.severe("The output stream in null\n\tNothing was written");
            return;
        }
        // Writes rowCount × columnCount lines, e.g. 100 × 100 gives 10000 lines however few cells
        // are filled. Filled cells at columns at or past columnCount are not written.
        for(int i = 0; i < rowCount; i++)
            for(int j = 0; j < columnCount; j++)
                if(rows[i].containsKey(j))
                    out.printf(outFormat, i, j, this.rows[i].get(j));
                else
                    out.printf(outFormat, i, j, defaultValue);
    }

    /**
     * The iterator of all non-empty matrix cells
     * @return iterator of all non-empty matrix cells
     */
    public final Iterator<ThreeTuple<Integer, Integer, D>> iterator(){
        return new SparseMatrixIterator();
    }

    /**
     * Walks the rows in order and, within each row, the entries of that row's map.
     */
    private final class SparseMatrixIterator implements Iterator<ThreeTuple<Integer, Integer, D>>{
        public SparseMatrixIterator(){
            matrix = SparseMatrix.this;
            row = 0;
            // rows[0] must exist, so a matrix with zero rows cannot be iterated.
            entries = SparseMatrix.this.rows[row].entrySet().iterator();
        }
        public final void remove(){
            // Valid only after next(). It removes through the current row map's own iterator, so
            // the cell leaves the matrix itself.
            entries.remove();
        }
        public final boolean hasNext(){
            if(entries.hasNext())
                return true;
            // Only looks ahead. row stays where it is; next() does the advancing.
            return rowHasNext(row);
        }
        private boolean rowHasNext(int row){
            // Looks at the rows that follow the current one, one by one, for an entry.
            for(; row < matrix.rowCount-1; row++)
                if(matrix.rows[row+1].entrySet().iterator().hasNext()) return true;
            return false;
        }
        public final ThreeTuple<Integer, Integer, D> next(){
            return nextTuple();
        }
        private ThreeTuple<Integer, Integer, D> nextTuple()
        throws NoSuchElementException{
            Map.Entry<Integer, D> entry = null;
            if(entries.hasNext()){
                entry = entries.next();
                return new ThreeTuple<Integer, Integer, D>(row, entry.getKey(), entry.getValue());
            }
            // Moves past empty rows one by one until an entry is found or the rows run out; the
            // last call then returns that entry.
            do{
                row++;
                if(row == matrix.rowCount)
                    throw new NoSuchElementException();
                entries = matrix.rows[row].entrySet().iterator();
            }while(!entries.hasNext());
            return nextTuple();
        }
        private SparseMatrix<D> matrix;
        private Iterator<Map.Entry<Integer, D>> entries;
        private int row;
    }
    
    /**
     * Default value at the matrix positions which are not populated
     */
    private D defaultValue = null;
    
    /**
     * The rows of this matrix filled with D's keyed by an integer which is a column index.
     * Empty rows are allowed and represent valid matrix positions.
     */
    private HashMap<Integer, D>[] rows = null;

    /**
     * Number of rows in this matrix.
     * Note that this number does not depend on the actual number of objects filling it
     */
    private int rowCount = -1;

    /**
     * Number of columns in this matrix.
     * Note that this number does not depend on the actual number of objects filling it
     */
    private int columnCount = -1;

    /**
     * This reference is to be used to instantiate the rows HashMap array
     */
    private final HashMap<Integer, D> rowPrototype = new HashMap<Integer, D>();

    /**
     * The fields are row, column and value. The field is static, so changing it affects every
     * later write of every matrix.
     */
    public static String outFormat = "%5d %5d %8.3f\n";

    private static final Logger logger = JBCLLogger.getLogger();
}
