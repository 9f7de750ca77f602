/*
 * For every ligand, scans its row of the matrix from Distance.calculateMatrix and records in
 * closest the index of the smallest entry; strict comparison keeps the first of equal minima.
 */
package jbcl.chemistry.geometry;

import jbcl.calc.structural.Distance;
import jbcl.data.types.Atom;

//TODO Zrobic klase, ktora umozliwi testowanie klas metalicznych

public class MetalComplex {
	
	public MetalComplex(Atom metal, Atom[] ligands) {
		double[][] distances = Distance.calculateMatrix(ligands);
		int[] closest = new int[ligands.length];
		for (int i=0; i<ligands.length; i++) {
			double min = Double.MAX_VALUE;
			for (int j=0; j<ligands.length; j++) {
				if (min > distances[i][j]) {
					min = distances[i][j];
					closest[i] = j;
				}
			}
		}
				
	}
	
}
