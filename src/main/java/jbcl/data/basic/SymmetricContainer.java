package jbcl.data.basic;

/**
 * This is a container filter which allow to keep symmetric matrices in an
 * asymmetric form. The SymmetricContainer requires a delegate to which
 * these calls are routed
 *
 * @param <D> corresponds to the D in the delegate DataContainer2D
 */

public class SymmetricContainer <D> implements DataContainer2D<D>{

    /**
     * Constructor which sets up the delegate to which all the requests are routed
     * @param delegate delegate for which this class is a view
     */
    public SymmetricContainer(DataContainer2D<D> delegate){
        this.delegate = delegate;
    }

    /**
     * Returns the number of elements in a specified row.
     * @param row row to be tested
     * @return number of non-empty elements
     */
    public int nColumns(int row) {
        // Counts only what the delegate stores in this row, i.e. cells with column >= row.
        // Mirrored cells kept in earlier rows are not counted.
        return this.delegate.nColumns(row);
    }

    /**
     * Returns a number of rows in this matrix
     * @return Number of rows in this matrix
     */
    public int nRows() {
        return this.delegate.nRows();
    }

    /**
     * Returns the number of non-empty elements in the matrix.
     * Note that this number does not depend on the dimensions of the matrix,
     * thus empty columns and rows do not matter.
     *
     * @return number of non-empty elements
     */
    public int size() {
        // Each symmetric pair is stored once, so it counts 1, not 2.
        return this.delegate.size();
    }

    /**
     * Returns the value D for a specified row and column
     * @param row Row index
     * @param column Column index
     * @return value D
     */
    public D get(int row, int column) {
        // Only the upper triangle (row <= column) is stored. A read of (3,1) is taken from (1,3),
        // so get(3,1) and get(1,3) always agree.
        if(row > column)
            return this.delegate.get(column, row);
        return this.delegate.get(row, column);
    }

    /**
     * Adds (inserts) a value to the coordinates of this matrix.
     * If there is already some value at this position, it is replaced
     * @param value Value to be added to the matrix
     * @param row Row index
     * @param column Column index
     */
    public void insert(int row, int column, D value) {
        // Mirrors get: insert(3,1,v) stores at (1,3), replacing whatever insert(1,3,...) put
        // there.
        if(row > column){
            this.delegate.insert(column, row, value);
            return;
        }
        this.delegate.insert(row, column, value);
    }

    private DataContainer2D<D> delegate;
}
