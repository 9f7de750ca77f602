package jbcl.calc.structural;

import java.util.logging.Logger;

import jbcl.calc.numeric.algebra.EigenvalueDecomposition;
import jbcl.calc.numeric.algebra.Matrix;
import jbcl.calc.statistics.RandGenerator;
import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.types.AAResidue;
import jbcl.data.types.PdbAtom;
import jbcl.data.types.ProteinChain;
import jbcl.data.types.Structure;
import jbcl.util.JBCLLogger;

/**
 * This class is implementation of the distance geometry algorithm. <br>
 * <p/>
 * The are two main constructo with or without initial bounds: <br>
 * <ul>
 * <li>
 * {@link #DistanceGeometry(int size, double min, double max)} -- gives
 * certain and well defined initial bounds for distances between each free
 * element in the distance matrix.</li>
 * <li>
 * {@link #DistanceGeometry(int size)} -- all retraints are created and read
 * from uploaded distances.</li>
 * </ul>
 *
 */
public class DistanceGeometry {

    private final static Logger logger = JBCLLogger.getLogger();

    private int size;
    private double[][] maxBounds;
    private double[][] minBounds;
    /**
     * restrained[i][j] becomes true once any accepted distance is uploaded for the pair. All three
     * matrices are kept symmetric.
     */
    private boolean[][] restrained;
    public final double initialMinDistance;
    public final double initialMaxDistance;
    /**
     * resizeRho scales the half-width of each bound interval, and resizeDelta, divided by the
     * upload count, widens it further. Both must be non-negative for resizeBounds to act.
     */
    public double resizeRho = 1.0;
    public double resizeDelta = 0.0;
    private int uploadCount = 0;

    /**
     * Constructs new distance geometry model for n points. All restraints must
     * be uploaded separately and later applied by a call to bounds resize
     * procedure.
     *
     * @param nk number of elements in points set
     */
    public DistanceGeometry(int nk) {
        // Starting with min at Double.MAX_VALUE and max at Double.MIN_VALUE (the smallest positive
        // double) lets the first uploaded distance become both bounds of its pair. Diagonal
        // entries stay 0.
        initialMinDistance = Double.MAX_VALUE;
        initialMaxDistance = Double.MIN_VALUE;
        size = nk;

        restrained = new boolean[size][size];
        maxBounds = new double[size][size];
        minBounds = new double[size][size];
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < i; j++) {
                minBounds[i][j] = Double.MAX_VALUE;
                minBounds[j][i] = Double.MAX_VALUE;
                maxBounds[i][j] = Double.MIN_VALUE;
                maxBounds[j][i] = Double.MIN_VALUE;
                restrained[i][j] = false;
                restrained[j][i] = false;
            }
        }
    }

    /**
     * Constructs new distance geometry model for n points. Initial min and max
     * distances must be defined.
     *
     * @param nk              number of elements in points set
     * @param initialMinDistance initial lower (minimal) bounds for distances
     * @param initialMaxDistance initial upper (maximal) bounds for distances
     */
    public DistanceGeometry(int nk, double initialMinDistance,
                            double initialMaxDistance) {
        // Here uploads only widen the given interval. A distance inside [min, max] changes nothing
        // but the restrained flag.
        this.initialMinDistance = initialMinDistance;
        this.initialMaxDistance = initialMaxDistance;
        size = nk;

        restrained = new boolean[size][size];
        maxBounds = new double[size][size];
        minBounds = new double[size][size];
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < i; j++) {
                minBounds[i][j] = this.initialMinDistance;
                minBounds[j][i] = this.initialMinDistance;
                maxBounds[i][j] = this.initialMaxDistance;
                maxBounds[j][i] = this.initialMaxDistance;
                restrained[i][j] = false;
                restrained[j][i] = false;
            }
        }
    }

    /**
     * Generates distance matrix fitting restraints. The resulting matrix must
     * be squere and symmetric.
     *
     * @return distances matrix.
     */
    public double[][] getDistanceMatrix() {
        double[][] ret = new double[size][size];
        ret[0][0] = 0.0;
        for (int i = 1; i < size; i++) {
            ret[i][i] = 0.0;

            for (int j = 0; j < i; j++) {
                // Nearly fixed bounds (under 0.001 apart) use the midpoint. A pair never uploaded
                // under the one-argument constructor still has min above max, so it also lands
                // here, with a value near Double.MAX_VALUE / 2.
                if (maxBounds[i][j] - minBounds[i][j] < 0.001) {
                    ret[i][j] = (maxBounds[i][j] + minBounds[i][j]) / 2.0;
                    ret[j][i] = ret[i][j];
                } else {
                    // Each call draws fresh values, so repeated calls give different matrices.
                    ret[i][j] = RandGenerator.randUniform(
                            minBounds[i][j], maxBounds[i][j]);

                    ret[j][i] = ret[i][j];
                }
            }
        }
        return ret;
    }

    /**
     * Uploads the whole matrix of distances, widening lower and upper bounds.
     *
     * @param in matrix of distances.
     */
    public void uploadDistanceMatrix(double[][] in) {

        // The count divides resizeDelta in resizeBounds, so more uploads give a smaller extra
        // margin.
        ++uploadCount;
        logger.finest("Uploading structure no: " + uploadCount);
        // Only the lower triangle of in is read. Bounds are mirrored to keep both matrices
        // symmetric.
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < i; j++) {
                if (Double.isNaN(in[i][j]))
                    continue;
                if (Double.isInfinite(in[i][j]))
                    continue;
                // NaN, infinite and near-zero entries (below 0.01) are treated as absent and leave
                // the pair unrestrained.
                if (in[i][j] < 0.01)
                    continue;

                restrained[i][j] = restrained[j][i] = true;
                if (in[i][j] < minBounds[i][j]) {
                    minBounds[i][j] = in[i][j];
                    minBounds[j][i] = in[i][j];
                }

                if (in[i][j] > maxBounds[i][j]) {
                    maxBounds[i][j] = in[i][j];
                    maxBounds[j][i] = in[i][j];
                }

            }
        }
    }

    /**
     * Uploads a single distance, widening lower and upper bounds of the (i,j) element.
     *
     * @param i    matrix row
     * @param j    matrix column
     * @param Dij entry in the matrix
     */
    public void uploadDistance(int i, int j, double Dij) {

        // Same rules as for a whole matrix, but uploadCount is not incremented.
        if (Double.isNaN(Dij))
            return;
        if (Double.isInfinite(Dij))
            return;
        if (Dij < 0.01)
            return;

        restrained[i][j] = restrained[j][i] = true;
        if (Dij < minBounds[i][j]) {
            minBounds[i][j] = Dij;
            minBounds[j][i] = Dij;
        }

        if (Dij > maxBounds[i][j]) {
            maxBounds[i][j] = Dij;
            maxBounds[j][i] = Dij;
        }

    }

    /**
     * Uploads the whole matrix of distances, widening lower and upper bounds.
     *
     * @param in matrix of distances.
     */
    public void uploadDistanceMatrix(Distance[][] in) {
        // Only values below 0.01 are skipped here. Every lower-triangle entry must be non-null.
        ++uploadCount;
        logger.finest("Uploading structure no: " + uploadCount);
        for (int i = 1; i < size; ++i) {
            for (int j = 0; j < i; ++j) {

                double d = in[i][j].evaluate();

                if (d < 1.0e-2)
                    continue;

                restrained[i][j] = restrained[j][i] = true;
                if (d < minBounds[i][j]) {
                    minBounds[i][j] = d;
                    minBounds[j][i] = d;
                }

                if (d > maxBounds[i][j]) {
                    maxBounds[i][j] = d;
                    maxBounds[j][i] = d;
                }

            }
        }
    }

    /**
     * Creates new upper and lower bounds from the current ones to expand
     * sampling space, using {@code resizeRho} and {@code resizeDelta}:
     * <ul>
     * <li>Dij_L <- (Dij_U + Dij_L)/2 - rho * (Dij_U - Dij_L)/2 - Delta/Nuploads;</li>
     * <li>Dij_U <- (Dij_U + Dij_L)/2 + rho * (Dij_U - Dij_L)/2 + Delta/Nuploads;</li>
     * </ul>
     */
    public void resizeBounds() {
        // This also does nothing when no matrix was uploaded, which keeps resizeDelta /
        // uploadCount from dividing by zero.
        if (resizeRho < 0.0 || resizeDelta < 0 || uploadCount == 0) {
            logger.severe("rho or delta constant less than zero!");
            return;
        }
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < i; j++) {
                double dl = minBounds[i][j];
                double du = maxBounds[i][j];

                // Both new bounds use the old dl and du read above. Example: dl = 4, du = 6, rho =
                // 1.5, delta = 1 after 2 uploads gives midpoint 5 and half-width 1, so the new
                // bounds are 5 - 1.5 - 0.5 = 3 and 5 + 1.5 + 0.5 = 7. With rho below 1 and delta
                // 0, the interval shrinks.
                minBounds[i][j] = minBounds[j][i] = (du + dl) / 2.0 - resizeRho
                        * (du - dl) / 2.0 - resizeDelta / uploadCount;
                maxBounds[i][j] = maxBounds[j][i] = (du + dl) / 2.0 + resizeRho
                        * (du - dl) / 2.0 + resizeDelta / uploadCount;
            }
        }
    }

    /**
     * Properly updates upper and lower bounds filling triangle inequality. <br>
     * Algorithm is:
     * <p/>
     * <pre>
     * for each k:  1..size
     * &nbsp;    for each i: 1..size-1
     * &nbsp;         for each j: i+1..size
     * &nbsp;             d[i][j] = min(d[i][j], d[i][k] + d[k][j])
     * &nbsp;             d[j][i] = d[i][j]
     * &nbsp;
     * &nbsp;             d[i][j] = max(d[i][j], d[i][k] - d[k][j])
     * &nbsp;             d[i][j] = max(d[i][j], d[j][k] - d[k][i])
     * &nbsp;             d[j][i] = d[i][j]
     * &nbsp;
     * &nbsp;             if (d[i][j] > [d[i][j])
     * &nbsp;                 [Warning] Bad bounds!
     * &nbsp;
     * &nbsp;
     * &nbsp;
     * </pre>
     *
     * @return True if no bound was changed.
     */
    public boolean applyTriangleInequality() {
        boolean result = true;

        // k is the outermost loop, so upper bounds are tightened through every intermediate point.
        // Lower bounds depend on upper ones, so callers may repeat until this returns true. Zero
        // diagonals make k equal to i or j a no-op.
        for (int k = 0; k < size; k++)
            for (int i = 0; i < size - 1; i++)
                for (int j = i + 1; j < size; j++) {

                    double tmpMaxDist = maxBounds[i][j];
                    // Upper bound rule: d(i,j) <= d(i,k) + d(k,j). Upper bounds 3 and 4 cap the
                    // third at 7.
                    maxBounds[i][j] = Math.min(maxBounds[i][j], maxBounds[i][k] + maxBounds[k][j]);
                    maxBounds[j][i] = maxBounds[i][j];
                    if (tmpMaxDist != maxBounds[i][j])
                        result = false;

                    double tmpMinDist = minBounds[i][j];
                    // Lower bound rule: d(i,j) >= d(i,k) - d(k,j), using the lower bound to one
                    // point and the upper bound to the other. For example, min(i,k) = 10 and
                    // max(k,j) = 4 give min(i,j) >= 6. The next line applies the same rule with i
                    // and j swapped.
                    minBounds[i][j] = Math.max(minBounds[i][j], minBounds[i][k] - maxBounds[k][j]);
                    minBounds[i][j] = Math.max(minBounds[i][j], minBounds[j][k] - maxBounds[k][i]);
                    minBounds[j][i] = minBounds[i][j];

                    if (tmpMinDist != minBounds[i][j])
                        result = false;

                    if (minBounds[i][j] > maxBounds[i][j]) {
                        logger.severe("Bad bounds! For (" + i + "," + j
                                + ") lower bound (" + minBounds[i][j]
                                + ") are greater than upper bound("
                                + maxBounds[i][j] + ").");
                        // Only the innermost j loop ends here. The remaining i and k iterations
                        // still run, and the method returns normally.
                        break;
                    }
                }
        return result;
    }

    public PdbAtom[] getAtoms() {
        return getAtoms(getDistanceMatrix());
    }

    public Structure getCaProtein(String sequence, String name) {
        // Returns null when the sequence does not have exactly one letter per point.
        if (sequence.length() != size) {
            logger.severe("A given sequence has incorrect length:"
                    + "\nIs: " + sequence.length()
                    + " but should be " + size
                    + "\nNull object returned.");
            return null;
        }
        Structure resultModel = new Structure(name);
        ProteinChain rnd = new ProteinChain(' ');
        resultModel.addChain(rnd);

        // A new random distance matrix is drawn for every model.
        PdbAtom[] atoms = getAtoms(getDistanceMatrix());

        // Residues are numbered from 1, each holding the single atom for its point as its CA.
        for (int i = 0; i < size; i++) {
            AAResidue r = new AAResidue(i + 1, sequence.charAt(i));
            rnd.addResidue(r);
            atoms[i].atomName = " CA ";
            r.addAtom(atoms[i]);
        }

        return resultModel;
    }

    /**
     * Returns lower and upper bound of the (i,j) element.
     *
     * @param i i-th row
     * @param j j-th column
     * @return tuple of lower and upper bound
     */
    public TwoTuple<Double, Double> getBounds(int i, int j) {
        return Tuple
                .tuple(minBounds[i][j], maxBounds[i][j]);
    }

    /**
     * Returns actual upper bounds matrix
     */
    public double[][] getMaxBounds() {
        // The live array is returned, so writes to it change this model's bounds directly.
        return maxBounds;
    }

    /**
     * Returns actual lower bounds matrix
     */
    public double[][] getMinBounds() {
        return minBounds;
    }

    /**
     * Has element (i,j) been ever restrained?
     *
     * @param i i-th row
     * @param j j-th column
     * @return true if (i,j) element of distances matrix have been restrained
     */
    public boolean hasBeenRestrained(int i, int j) {
        return restrained[i][j];
    }

    public static String TO_STRING_FORMAT = "%4d %4d %6.3f %6.3f\n";

    /**
     * Prints every ordered pair, diagonal included, as "i j min max".
     */
    public void print() {
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++)
                System.out.printf(TO_STRING_FORMAT, i, j, minBounds[i][j],
                        maxBounds[i][j]);
    }

    /**
     * Function must be used for calculating coordinates from correct distance
     * matrix.
     *
     * @param dist distance matrix
     * @return coordinates array
     */
    public static PdbAtom[] getAtoms(Distance[][] dist) {
        // Classical multidimensional scaling: build G = -r²/2, double-centre it, and take the top
        // three scaled eigenvectors as x, y, z. Coordinates are centred on the origin and fixed
        // only up to rotation and reflection. n must be at least 3.
        int n = dist.length;
        Matrix res = new Matrix(n, n);

        Matrix G = new Matrix(n, n);
        double globSum = 0.0;

        double[] gr = new double[n];
        double[] gc = new double[n];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double rij = dist[i][j].evaluate();
                // The diagonal is forced to 0 regardless of the stored distance.
                G.set(i, j, -0.5 * rij * rij);
                if (i == j)
                    G.set(i, j, 0.0);
                // gr collects column sums and gc row sums. After division they are the means
                // subtracted in double centring.
                gr[j] += G.get(i, j);
                gc[i] += G.get(i, j);
                globSum += G.get(i, j);
            }
            gc[i] = gc[i] / n;
        }

        globSum = globSum / (1.0 * n * n);

        for (int i = 0; i < n; i++)
            gr[i] = gr[i] / n;

        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {

                // Double centring: B = G - row mean - column mean + grand mean. G is symmetric, so
                // the row and column means are interchangeable.
                double value = G.get(j, i) - gr[j] - gc[i] + globSum;
                res.set(j, i, value);
                res.set(i, j, value);
            }
        }
        EigenvalueDecomposition ed = res.eig();
        Matrix vect = ed.getV();
        double[] v = ed.getRealEigenvalues();

        // Insertion-style sort that leaves v in descending order and moves the matching
        // eigenvector columns with it, so columns 0 to 2 belong to the three largest eigenvalues.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {
                if (v[j] < v[i]) {
                    double tmp = v[i];
                    Matrix mat3 = vect.getMatrix(0, n - 1, i, i);
                    v[i] = v[j];
                    vect.setMatrix(0, n - 1, i, i, vect
                            .getMatrix(0, n - 1, j, j));
                    v[j] = tmp;
                    vect.setMatrix(0, n - 1, j, j, mat3);
                }
            }
        }

        PdbAtom[] ret = new PdbAtom[n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Scaling by sqrt|λ| turns eigenvectors into coordinates. The absolute value keeps
                // the root real when non-Euclidean input yields negative eigenvalues.
                vect.set(i, j, vect.get(i, j) * Math.sqrt(Math.abs(v[j])));
                // ret[i] is rebuilt for each j. From j = 2 on, columns 0 to 2 of row i are already
                // scaled.
                ret[i] = new PdbAtom(i, vect.get(i, 0), vect.get(i, 1), vect
                        .get(i, 2));
            }
        }

        return ret;
    }

    /**
     * Function must be used for calculating coordinates from correct distance
     * matrix.
     *
     * @param dist distance matrix
     * @return coordinates array
     */
    public static PdbAtom[] getAtoms(double[][] dist) {
        // Same computation as the Distance[][] overload, reading plain values.
        int n = dist.length;
        Matrix res = new Matrix(n, n);

        Matrix G = new Matrix(n, n);
        double globSum = 0.0;

        double[] gr = new double[n];
        double[] gc = new double[n];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double rij = dist[i][j];
                rij *= rij;
                G.set(i, j, -0.5 * rij);
                if (i == j)
                    G.set(i, j, 0.0);
                gr[j] += G.get(i, j);
                gc[i] += G.get(i, j);
                globSum += G.get(i, j);
            }
            gc[i] = gc[i] / n;
        }

        globSum = globSum / (1.0 * n * n);

        for (int i = 0; i < n; i++)
            gr[i] = gr[i] / n;

        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {

                double value = G.get(j, i) - gr[j] - gc[i] + globSum;
                res.set(j, i, value);
                res.set(i, j, value);
            }
        }
        EigenvalueDecomposition ed = res.eig();
        Matrix vect = ed.getV();
        double[] v = ed.getRealEigenvalues();

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < i; j++) {
                if (v[j] < v[i]) {
                    double tmp = v[i];
                    Matrix mat3 = vect.getMatrix(0, n - 1, i, i);
                    v[i] = v[j];
                    vect.setMatrix(0, n - 1, i, i, vect
                            .getMatrix(0, n - 1, j, j));
                    v[j] = tmp;
                    vect.setMatrix(0, n - 1, j, j, mat3);
                }
            }
        }

        PdbAtom[] ret = new PdbAtom[n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                vect.set(i, j, vect.get(i, j) * Math.sqrt(Math.abs(v[j])));
                ret[i] = new PdbAtom(i, vect.get(i, 0), vect.get(i, 1), vect
                        .get(i, 2));
            }
        }

        return ret;
    }
}
