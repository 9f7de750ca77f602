/*
 * Cells of type D read and written by row and column; column counts may differ by row.
 */
package jbcl.data.basic;

public interface DataContainer2D<D> {
	
	public int nColumns(int row_id);
	
	public int nRows();
	
	public int size();
	
	public D get(int row, int column);
	
	public void insert(int row, int column, D value);
}
