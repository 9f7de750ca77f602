package jbcl.calc.structural;

import java.util.ArrayList;
import java.util.logging.Logger;

import jbcl.data.types.PdbAtom;
import jbcl.data.types.Residue;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

/**
 * Distance is subclass of property and represents distances between two atoms.<br>
 * Extends {@link TwoBodyProperty} class.
 */
public class Distance extends TwoBodyProperty<Vector3D, Double> {

    /**
     * Constructs new distance object between two bodies.
     *
     * @param first  the first body
     * @param second the second body
     */
    public Distance(Vector3D first, Vector3D second) {
        super(first, second);
    }

    /**
     * The value is evaluated anew on each call, so the text reflects the bodies' current state. On
     * the matrix diagonal it always shows 0.
     */
    public String toString() {
        return "Distance: " + firstBody.toString() + " " + secondBody.toString() + " " + this.evaluate();
    }

    /**
     * Returns the current distance value.
     */
    public Double evaluate() {
        // Computed on every call; nothing is cached in this class.
        return firstBody.distance(secondBody);
    }

    /**
     * Creates entire array of distances for all atoms in given argument
     *
     * @param in array of atoms (bodies) to create distances array on
     * @return array of all distances for the given atoms array. If
     *         <code>in</code> has <code>n</code> elements then array of
     *         distances generated from in will have <code>(n-1)*n/2</code>
     */
    public static Distance[] create(PdbAtom[] in) {
        // n atoms give n(n-1)/2 pairs, e.g. 4 atoms give 6. Zero or one atom gives an empty array.
        Distance[] ret = new Distance[in.length * (in.length - 1) / 2];
        int k = 0;
        // Pairs are filled in lower-triangle order (1,0), (2,0), (2,1), (3,0), ..., with the
        // higher index as the first body.
        for (int i = 1; i < in.length; i++)
            for (int j = 0; j < i; j++) {
                ret[k] = new Distance(in[i], in[j]);
                k++;
            }
        return ret;
    }

    /**
     * Creates list of distances for entire array of atoms such as distances for a given
     * pair of atoms is less then a given threshold <code>thresh</code>.
     *
     * @param in    array of atoms (bodies)
     * @param thres distance threshold
     * @return array of all such distances for the given atoms array
     *         that a given distances is less then a <code>thresh</code>
     */
    public static Distance[] createShorterThan(PdbAtom[] in, double thres) {

        int alen = in.length;
        ArrayList<Distance> alist = new ArrayList<Distance>();
        int k = 0;
        double d2x, d2y, d2z;
        // Squared distances are compared with the squared threshold, so no square root is taken.
        double dt2 = thres * thres;

        for (int i = 1; i < alen; ++i)
            for (int j = 0; j < i; ++j) {
                d2x = (in[j].getX() - in[i].getX());
                d2x *= d2x;
                // A partial sum of squares only grows, so once it passes the threshold the pair is
                // dropped without reading the remaining coordinates. A pair exactly at the
                // threshold is kept.
                if (d2x > dt2)
                    continue;
                d2y = (in[j].getY() - in[i].getY());
                d2x += d2y * d2y;
                if (d2x > dt2)
                    continue;
                d2z = (in[j].getZ() - in[i].getZ());
                d2x += d2z * d2z;
                if (d2x > dt2)
                    continue;

                alist.add(new Distance(in[i], in[j]));
                ++k;
            }

        // k equals the list size here, so the given array is large enough to be filled.
        return alist.toArray(new Distance[k]);
    }

    /**
     * Same pruned squared-distance test, over every atom of in1 against every atom of in2. If both
     * arguments are the same residue, each atom pairs with itself at distance 0, and every other
     * pair appears in both orders.
     */
    public static ArrayList<Distance> createShorterThan(Residue in1, Residue in2, double thres) {

        ArrayList<Distance> alist = new ArrayList<Distance>();
        double d2x, d2y, d2z;
        double dt2 = thres * thres;

        for (PdbAtom a1 : in1.getAtomsArray())
            for (PdbAtom a2 : in2.getAtomsArray()) {
                d2x = (a1.getX() - a2.getX());
                d2x *= d2x;
                if (d2x > dt2)
                    continue;
                d2y = (a1.getY() - a2.getY());
                d2x += d2y * d2y;
                if (d2x > dt2)
                    continue;
                d2z = (a1.getZ() - a2.getZ());
                d2x += d2z * d2z;
                if (d2x > dt2)
                    continue;

                alist.add(new Distance(a1, a2));
            }
        return alist;
    }

    /**
     * Creates full matrix of distances between given bodies collection.
     *
     * @param x array of bodies (particles) to create matrix on
     * @return matrix of distances between particle
     */
    public static Distance[][] createMatrix(Vector3D[] x) {

        Distance[][] out = new Distance[x.length][x.length];
        for (int i = 1; i < x.length; ++i) {
            for (int j = 0; j < i; ++j) {
                out[i][j] = new Distance(x[i], x[j]);
                // Both halves hold the same Distance object, so the matrix is symmetric by
                // construction.
                out[j][i] = out[i][j];
            }
            out[i][i] = new ZeroDistance(x[i], x[i]);
        }
        // The loop starts at 1, so the first diagonal cell is set here. This reads x[0] and needs
        // a non-empty array.
        out[0][0] = new ZeroDistance(x[0], x[0]);
        return out;
    }

    /**
     * Returns symetric matrix of distances between bodies (particles) specified in the given array {@code arr}.
     *
     * @param arr source array of bodies
     * @return two-dimensional matrix of distances
     */
    public static double[][] calculateMatrix(Vector3D[] arr) {
        double[][] outputArray = new double[arr.length][arr.length];
        return calculateMatrix(arr, outputArray);
    }

    /**
     * Returns symetric matrix of distances between bodies (particles) specified in the given array {@code arr}.
     *
     * @param arr           source array of bodies
     * @param outputArray result is stored inside of this parameter
     * @return two-dimensional matrix of distances
     */
    public static double[][] calculateMatrix(Vector3D[] arr, double[][] outputArray) {
        int arrayLength = arr.length;

        // An unusable output array is replaced by a new one. Callers must use the returned array,
        // since it may not be the one passed in.
        if (outputArray == null) {
            logger.warning("Array for results is null. A new array will be allocated and returned");
            outputArray = new double[arrayLength][arrayLength];
        }

        if (arr.length != outputArray.length) {
            logger.warning("Array for results has improper size. A new array will be allocated and returned");
            outputArray = new double[arrayLength][arrayLength];
        }

        // Only the first row's length is checked. Reading it also requires at least one row.
        if (arr.length != outputArray[0].length) {
            logger.warning("Array for results has improper size. A new array will be allocated and returned");
            outputArray = new double[arrayLength][arrayLength];
        }

        for (int i = 1; i < arrayLength; i++) {
            for (int j = 0; j < i; j++) {
                outputArray[i][j] = arr[i].distance(arr[j]);
                outputArray[j][i] = outputArray[i][j];
            }
            // The diagonal is written explicitly because a reused output array may still hold old
            // values.
            outputArray[i][i] = 0.0;
        }
        outputArray[0][0] = 0.0;
        return outputArray;
    }

    /**
     * Special class for zero Distances. Is used on the diagonal of a distance matrix.
     */
    private static final class ZeroDistance extends Distance {

        public ZeroDistance(Vector3D i, Vector3D j) {
            super(i, j);
        }

        @Override
        public final Double evaluate() {
            // Returns 0 whatever the two bodies are.
            return new Double(0.0);
        }
    }

    private static final Logger logger = JBCLLogger.getLogger();
}
