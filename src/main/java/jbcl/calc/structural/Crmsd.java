package jbcl.calc.structural;

import java.util.logging.Logger;

import jbcl.calc.structural.transformations.Rototranslation;
import jbcl.calc.structural.transformations.Transformation;
import jbcl.data.basic.FourTuple;
import jbcl.data.basic.Tuple;
import jbcl.data.basic.TwoTuple;
import jbcl.data.types.Atom;
import jbcl.data.types.Vector3D;
import jbcl.util.JBCLLogger;

/**
 * This class implements root mean square deviation (<em>rmsd</em>) after optimal superposition.
 * <p/>
 * Within this class three types of methods could be distinguished:
 * <ol>
 * <li>rmsd calculation between the <i>N</i>-th pairs of the input sets:
 * <ul>
 * <li>{@link #crmsd(Vector3D[], Vector3D[])} ;</li>
 * <li>{@link #crmsd(Vector3D[], Vector3D[], Transformation)} ;</li>
 * </ul>
 * </li>
 * <li>rmsd calculation after optimal superposition (out of all possible translations and rotations)
 * <ul>
 * <li>{@link #optimalCrmsd(double[], double[], double[], double[], double[], double[])} ;</li>
 * <li>{@link #optimalCrmsd(double[], double[], double[], double[], double[], double[], int, int)} ;</li>
 * <li>{@link #optimalCrmsd(Vector3D[], Vector3D[])} ;</li>
 * <li>{@link #optimalCrmsd(Vector3D[], Vector3D[], int)} ;</li>
 * </ul>
 * </li>
 * <li>rmsd calculation between two Atom[] sets
 * <ul>
 * <li>{@link #createCrmsdMeasure()} returned object can be applied to Atom[] tuplets to obtain the pairwise distance measure</li>
 * </ul>
 * </li>
 * </ol>
 */
public class Crmsd {
    // centers of gravity of the first and of the second set, as computed by the last optimal superposition
    private static final double[]/*3*/ translAfter = new double[]{0.0, 0.0, 0.0}, translBefore = new double[]{0.0, 0.0, 0.0};
    /**
     * These static arrays are shared by every call in the class, and each optimalCrmsd call
     * overwrites them. After a call, rotation, translAfter and translBefore describe that call's
     * superposition until the next call. Calls must therefore not run concurrently. rotationX/Y/Z,
     * covariance and scratch are working storage only.
     */
    private static final double[][]/*3x3*/ rotation = new double[][]{{1.0, 0.0, 0.0}, {0.0, 1.0, 0.0}, {0.0, 0.0, 1.0}};
    private static final double[][]/*3x3*/ rotationX = new double[][]{{1.0, 0.0, 0.0}, {0.0, 1.0, 0.0}, {0.0, 0.0, 1.0}};
    private static final double[][]/*3x3*/ rotationY = new double[][]{{1.0, 0.0, 0.0}, {0.0, 1.0, 0.0}, {0.0, 0.0, 1.0}};
    private static final double[][]/*3x3*/ rotationZ = new double[][]{{1.0, 0.0, 0.0}, {0.0, 1.0, 0.0}, {0.0, 0.0, 1.0}};
    private static final double[][]/*3x3*/ covariance = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
    private static final double[][]/*3x3*/ scratch = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
    private static final Logger logger = JBCLLogger.getLogger();

    /**
     * Creates a ProteinDistance returning the optimal rmsd between Atom[] tuples:
     * <pre>
     *  double rmsd=Crmsd.createCrmsdMeasure().calculate(atsA,atsB);
     * </pre>
     *
     * @return the rmsd measure
     */
    public static ProteinDistance createCrmsdMeasure() {
        // The returned measure uses the same static state, so two measures evaluated at once on
        // different threads would interfere.
        return new ProteinDistance() {
            @Override
            public final double calculate(final Atom[] atA, final Atom[] atB) {
                return optimalCrmsd(atA, atB);
            }
        };
    }

    /*
     * rmsd no superposition set, leaving the given coords as they are
     */

    /**
     * Method to calculate rmsd without any superposition.<br/>
     * Useful when backbone arrays have the same conformation.<br/>
     * <b>Important:</b> if the coords to compare have different lengths only a warning is logged
     *
     * @param coordsA , :Vector3D[] array containing (x,y,z) coordinates of the first set
     * @param coordsB , :Vector3D[] array containing (x,y,z) coordinates of the second set
     * @return the rmsd between the two given bbs
     */
    public static double crmsd(final Vector3D[] coordsA, final Vector3D[] coordsB) {
        // The loop runs over coordsB.length pairs. A shorter coordsA throws
        // ArrayIndexOutOfBoundsException, and extra entries in coordsA are ignored. A length
        // mismatch only logs and does not stop the computation. Empty input gives 0/0, so NaN.
        final double len = coordsB.length;
        double rmsd = 0.0;
        if (coordsA.length != coordsB.length) {
            logger.warning("The first set must contain the same number of atoms as the secon set\n\tReturning -1.0");
        }
        for (int i = 0; i < len; i++) {
            final double x = coordsB[i].getX() - coordsA[i].getX();
            final double y = coordsB[i].getY() - coordsA[i].getY();
            final double z = coordsB[i].getZ() - coordsA[i].getZ();
            rmsd += x * x + y * y + z * z;
        }
        return Math.sqrt(rmsd / len);
    }

    /**
     * Method to calculate rmsd without any superposition, after applying the given transformation
     * to the second set.<br/>
     * <b>Important:</b> if the coords to compare have different lengths only a warning is logged
     *
     * @param coordsA , :Vector3D[] array containing (x,y,z) coordinates of the first set
     * @param coordsB , :Vector3D[] array containing (x,y,z) coordinates of the second set
     * @param trasf   , Transformation to be applied to the second set
     * @return the rmsd between the two given bbs
     */
    public static double crmsd(final Vector3D[] coordsA, final Vector3D[] coordsB, final Transformation trasf) {
        // The transformation is applied to each point of B, never to A. trCopy is reused as the
        // output of every transformCopy call.
        final double len = coordsB.length;
        double rmsd = 0.0;
        if (coordsA.length != coordsB.length) {
            logger.warning("The first set must contain the same number of atoms as the secon set\n\tReturning -1.0");
        }
        final Vector3D trCopy = new Vector3D();
        for (int i = 0; i < len; i++) {
            trasf.transformCopy(coordsB[i],trCopy);
            final double x = coordsA[i].getX() - trCopy.getX();
            final double y = coordsA[i].getY() - trCopy.getY();
            final double z = coordsA[i].getZ() - trCopy.getZ();
            rmsd += x * x + y * y + z * z;
        }
        return Math.sqrt(rmsd / len);
    }

    /*
     * optimal crmsd set
     */

    /**
     * Method to calculate the optimal rmsd between two sets of points.
     *
     * @param coordsAx :double[] whole x-array containing x-coordinates of the first set
     * @param coordsAy :double[] whole x-array containing y-coordinates of the first set
     * @param coordsAz :double[] whole x-array containing z-coordinates of the first set
     * @param coordsBx :double[] whole x-array containing x-coordinates of the second set
     * @param coordsBy :double[] whole x-array containing y-coordinates of the second set
     * @param coordsBz :double[] whole x-array containing z-coordinates of the second set
     * @return the optimal rmsd
     */
    public static double optimalCrmsd(final double[] coordsAx,
                                      final double[] coordsAy,
                                      final double[] coordsAz,
                                      final double[] coordsBx,
                                      final double[] coordsBy,
                                      final double[] coordsBz) {
        // Covers the whole arrays. The B arrays must be at least as long as coordsAx. Empty arrays
        // give lastIndexEnd = -1 and len = 0, so the result is NaN.
        return optimalCrmsd(coordsAx, coordsAy, coordsAz, coordsBx, coordsBy, coordsBz, 0, coordsAx.length - 1);
    }

    /**
     * Method to calculate the optimal rmsd between two blocks of two sets of points.
     *
     * @param coordsAx        :double[] whole x-array containing x-coordinates of the first set
     * @param coordsAy        :double[] whole x-array containing y-coordinates of the first set
     * @param coordsAz        :double[] whole x-array containing z-coordinates of the first set
     * @param coordsBx        :double[] whole x-array containing x-coordinates of the second set
     * @param coordsBy        :double[] whole x-array containing y-coordinates of the second set
     * @param coordsBz        :double[] whole x-array containing z-coordinates of the second set
     * @param firstIndexBegin :int index of first element of the block
     * @param lastIndexEnd    :int index of last element of the block
     * @return the optimal rmsd
     */
    public static double optimalCrmsd(final double[] coordsAx,
                                      final double[] coordsAy,
                                      final double[] coordsAz,
                                      final double[] coordsBx,
                                      final double[] coordsBy,
                                      final double[] coordsBz,
                                      final int firstIndexBegin,
                                      final int lastIndexEnd) {

        // Both bounds are inclusive. For example, firstIndexBegin 2 and lastIndexEnd 6 give len =
        // 5.
        final int len = lastIndexEnd - firstIndexBegin + 1;
        double rmsd = 0.0;
        double mC1Coorex = 0.0;
        double mC1Coorey = 0.0;
        double mC1Coorez = 0.0;
        double mC2Coorex = 0.0;
        double mC2Coorey = 0.0;
        double mC2Coorez = 0.0;
        double angleX;
        double angleY;
        double angleZ;
        double coscur;
        double sincur;
        double delta;
        double corrx1;
        double corry1;
        double corrz1;
        double corrx2;
        double corry2;
        double corrz2;

        //initialize rotation matices
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (i == j) {
                    // The reset is required because the static matrices still hold the previous
                    // call's values. rotation must start as identity, since every sweep
                    // left-multiplies into it.
                    rotation[i][j] = rotationX[i][j] = rotationY[i][j] = rotationZ[i][j] = 1.0;
                } else {
                    rotation[i][j] = rotationX[i][j] = rotationY[i][j] = rotationZ[i][j] = 0.0;
                }
                covariance[i][j] = 0.0;
            }
        }
        // Determine average coordinates of both conformations
        for (int l = firstIndexBegin; l <= lastIndexEnd; l++) {
            mC1Coorex += coordsAx[l];
            mC1Coorey += coordsAy[l];
            mC1Coorez += coordsAz[l];
            mC2Coorex += coordsBx[l];
            mC2Coorey += coordsBy[l];
            mC2Coorez += coordsBz[l];
        }
        // For both conformations: translate the center of gravity
        // to the coordinate origin.
        mC1Coorex /= len;
        mC1Coorey /= len;
        mC1Coorez /= len;
        mC2Coorex /= len;
        mC2Coorey /= len;
        mC2Coorez /= len;

        // The caller's arrays are shifted in place here and restored at the end. Until then they
        // hold centered values. Adding the centers back can differ from the input by
        // floating-point rounding.
        for (int l = firstIndexBegin; l <= lastIndexEnd; l++) {
            coordsAx[l] -= mC1Coorex;
            coordsAy[l] -= mC1Coorey;
            coordsAz[l] -= mC1Coorez;
            coordsBx[l] -= mC2Coorex;
            coordsBy[l] -= mC2Coorey;
            coordsBz[l] -= mC2Coorez;
        }

        // Compute the covariance matrix C.
        for (int l = firstIndexBegin; l <= lastIndexEnd; l++) {
            // C[i][j] sums A's axis i times B's axis j over the block. Rows belong to A and
            // columns to B.
            covariance[0][0] += coordsAx[l] * coordsBx[l];
            covariance[0][1] += coordsAx[l] * coordsBy[l];
            covariance[0][2] += coordsAx[l] * coordsBz[l];

            covariance[1][0] += coordsAy[l] * coordsBx[l];
            covariance[1][1] += coordsAy[l] * coordsBy[l];
            covariance[1][2] += coordsAy[l] * coordsBz[l];

            covariance[2][0] += coordsAz[l] * coordsBx[l];
            covariance[2][1] += coordsAz[l] * coordsBy[l];
            covariance[2][2] += coordsAz[l] * coordsBz[l];
        }

        // Iteratively calculate rotation matrix (Kabsch superposition),
        // implemented as a Jacobi-style iteration of plane rotations.
        do {
            // One sweep applies plane rotations about x, then y, then z. Sweeps repeat until the
            // three angles of a sweep sum to at most 0.001 rad. A sweep that flipped an angle by
            // pi always forces another sweep.
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    scratch[j][k] = 0.0;
                }
            }

            // This angle zeroes the antisymmetric part of C in the y-z plane. The guard avoids
            // atan(0/0) = NaN when the difference and the diagonal sum are both zero. A zero sum
            // with a nonzero difference gives atan(±Infinity) = ±pi/2.
            corrx1 = covariance[2][1] - covariance[1][2];
            if (corrx1 == 0.0) angleX = 0.0;
            else angleX = Math.atan(corrx1 / (covariance[1][1] + covariance[2][2]));

            coscur = Math.cos(angleX);
            sincur = Math.sin(angleX);
            corrx1 = coscur * (covariance[1][1] + covariance[2][2]) +
                    sincur * (covariance[2][1] - covariance[1][2]);

            // atan only returns angles in (-pi/2, pi/2), which can land on the minimum of the
            // trace term instead of the maximum. Adding pi keeps cos·(C11+C22) + sin·(C21−C12)
            // positive, so each rotation raises the trace of C.
            if (corrx1 < 0.0) angleX += Math.PI;
            coscur = Math.cos(angleX);
            sincur = Math.sin(angleX);

            rotationX[1][1] = rotationX[2][2] = coscur;
            rotationX[2][1] = sincur;
            rotationX[1][2] = -sincur;

            // Build U=RX*C.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        // rotationX is read as [j][k], so this forms C·RXᵀ. Together with the left
                        // product below, it keeps C equal to the initial covariance times the
                        // transpose of rotation.
                        scratch[i][j] += covariance[i][k] * rotationX[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RX*R.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        // rotation becomes RX·rotation. The Y and Z steps prepend their matrices
                        // the same way, so the final rotation is the product of all sweeps in
                        // order.
                        scratch[i][j] += rotationX[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Same step in the x-z plane. The sign pairing differs from x and z (C02−C20, with sin
            // stored in [0][2]), and these must change together.
            corry1 = covariance[0][2] - covariance[2][0];
            if (corry1 == 0.0) angleY = 0.0;
            else angleY = Math.atan(corry1 / (covariance[0][0] + covariance[2][2]));

            coscur = Math.cos(angleY);
            sincur = Math.sin(angleY);
            corry1 = coscur * (covariance[0][0] + covariance[2][2]) +
                    sincur * (covariance[0][2] - covariance[2][0]);

            if (corry1 < 0.0) angleY += Math.PI;
            coscur = Math.cos(angleY);
            sincur = Math.sin(angleY);
            rotationY[0][0] = rotationY[2][2] = coscur;
            rotationY[0][2] = sincur;
            rotationY[2][0] = -sincur;

            // Build U=CU*R -1.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += covariance[i][k] * rotationY[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RY*RU.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += rotationY[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }

            // Find the angle around the z-axis:
            corrz1 = covariance[1][0] - covariance[0][1];
            // Same step in the x-y plane. Example: A = (0,0,0),(2,0,0) centers to
            // (−1,0,0),(1,0,0), and B = (0,0,0),(0,2,0) centers to (0,−1,0),(0,1,0). This gives
            // C01 = 2 and every other entry 0. Here C10−C01 = −2 and C00+C11 = 0, so the angle is
            // atan(−Infinity) = −pi/2. The resulting rotation maps (0,−1,0) to (−1,0,0), and the
            // rmsd is 0.
            if (corrz1 == 0.0) angleZ = 0.0;
            else angleZ = Math.atan(corrz1 / (covariance[0][0] + covariance[1][1]));

            coscur = Math.cos(angleZ);
            sincur = Math.sin(angleZ);
            corrz1 = coscur * (covariance[0][0] + covariance[1][1]) +
                    sincur * (covariance[1][0] - covariance[0][1]);

            if (corrz1 < 0.0) angleZ += Math.PI;
            coscur = Math.cos(angleZ);
            sincur = Math.sin(angleZ);
            rotationZ[0][0] = rotationZ[1][1] = coscur;
            rotationZ[1][0] = sincur;
            rotationZ[0][1] = -sincur;

            // Build U=CU*R -1.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += covariance[i][k] * rotationZ[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RZ*RU.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += rotationZ[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }

            // Check convergence:
            delta = Math.abs(angleX) + Math.abs(angleY) + Math.abs(angleZ);
        } while (delta > 0.001);

        // Done. Multiply coordinates of molecule 2 with R.
        for (int l = firstIndexBegin; l <= lastIndexEnd; l++) {
            // Save coordinates.
            corrx2 = coordsBx[l];
            corry2 = coordsBy[l];
            corrz2 = coordsBz[l];

            // Each centered B point b is replaced by rotation·b, row by row. So A ≈ rotation·(B −
            // centerB) + centerA, which is the order in which the stored translations are meant to
            // be used.
            corrx1 = corrx2 * rotation[0][0] +
                    corry2 * rotation[0][1] +
                    corrz2 * rotation[0][2];

            corry1 = corrx2 * rotation[1][0] +
                    corry2 * rotation[1][1] +
                    corrz2 * rotation[1][2];

            corrz1 = corrx2 * rotation[2][0] +
                    corry2 * rotation[2][1] +
                    corrz2 * rotation[2][2];
            /* Update rmsd. */
            corrx1 -= coordsAx[l];
            corry1 -= coordsAy[l];
            corrz1 -= coordsAz[l];
            rmsd += corrx1 * corrx1 + corry1 * corry1 + corrz1 * corrz1;
        }
        // Restore the original coordinates of both molecules.
        for (int l = firstIndexBegin; l <= lastIndexEnd; l++) {
            coordsAx[l] += mC1Coorex;
            coordsAy[l] += mC1Coorey;
            coordsAz[l] += mC1Coorez;
            coordsBx[l] += mC2Coorex;
            coordsBy[l] += mC2Coorey;
            coordsBz[l] += mC2Coorez;
        }

        // A's center is stored as translAfter and B's center as translBefore. These match the
        // shift applied after and before the rotation of B.
        translAfter[0] = mC1Coorex;
        translAfter[1] = mC1Coorey;
        translAfter[2] = mC1Coorez;

        translBefore[0] = mC2Coorex;
        translBefore[1] = mC2Coorey;
        translBefore[2] = mC2Coorez;
        // len = 0 gives NaN. The stored translations are then NaN as well.
        return Math.sqrt(rmsd / len);
    }

    /**
     * Method to calculate the optimal rmsd between two sets of points, returning
     * the rmsd value and the superposing transformation
     *
     * @param coordsA : Vector3D[] containing x- y- and z-coordinates of the first set
     * @param coordsB : Vector3D[] containing x- y- and z-coordinates of the second set
     * @return the optimal rmsd and the Rototranslation to achieve the superposition
     */
    public static TwoTuple<Double, Rototranslation> optimalCrmsdTransformation(final Vector3D[] coordsA,
                                                                               final Vector3D[] coordsB) {
        // optimalCrmsd is evaluated before the static arrays are read, so rotation and the
        // translations belong to this pair.
        TwoTuple<Double, Rototranslation> rVal = Tuple.tuple(optimalCrmsd(coordsA, coordsB), new Rototranslation());
        rVal.second.setTranslBefore(translBefore);
        rVal.second.setRot(rotation[0], rotation[1], rotation[2]);
        rVal.second.setTranslAfter(translAfter);
        return rVal;
    }

    /**
     * Method to obtain the lowest optimal rmsd among all pairs of windows
     * of the two input bbs.
     *
     * @param coordsA    ,:Vector3D[] array containing x,y and z coordinates of the first bb backbone
     * @param coordsB    ,:Vector3D[] array containing x,y and z coordinates of the second bb backbone
     * @param windowSize :int area of superposition
     * @return : double, the optimal rmsd
     */
    public static double optimalCrmsd(final Vector3D[] coordsA,
                                      final Vector3D[] coordsB,
                                      final int windowSize) {

        // If either set is shorter than windowSize, the loops never run and Double.MAX_VALUE is
        // returned.
        double optCrmsd = Double.MAX_VALUE;
        final int len1 = coordsA.length - windowSize;
        final int len2 = coordsB.length - windowSize;
        final Vector3D[] blockA = new Vector3D[windowSize];
        final Vector3D[] blockB = new Vector3D[windowSize];

        // Window starts run from 0 to length − windowSize inclusive. Lengths 10 and 8 with window
        // 5 give 6 × 4 = 24 superpositions.
        for (int i = 0; i <= len1; i++) {
            // arraycopy copies references, not points. Each superposition temporarily shifts the
            // caller's Vector3D objects and shifts them back before returning.
            System.arraycopy(coordsA, i, blockA, 0, windowSize);
            for (int j = 0; j <= len2; j++) {
                System.arraycopy(coordsB, j, blockB, 0, windowSize);
                final double crmsd = optimalCrmsd(blockA, blockB);
                if (crmsd < optCrmsd) optCrmsd = crmsd;
            }
        }
        return optCrmsd;
    }

    /**
     * Method to obtain the lowest optimal rmsd among all pairs of windows
     * of the two input bbs, i.e. the sliding window approach.
     *
     * @param coordsA    ,:Vector3D[] array containing x,y and z coordinates of the first bb backbone
     * @param coordsB    ,:Vector3D[] array containing x,y and z coordinates of the second bb backbone
     * @param windowSize :int area of superposition
     * @return :FourTuple<Double,Rototranslation,Integer,Integer> containing the optimal rmsd, its
     * transformation and the start indexes of the best windows in the first and the second set
     */
    public static FourTuple<Double, Rototranslation, Integer, Integer> optimalCrmsdTransformation(final Vector3D[] coordsA,
                                                                                                  final Vector3D[] coordsB,
                                                                                                  final int windowSize) {

        double optCrmsd = Double.MAX_VALUE;
        int targAindex, targBindex;
        // The indices stay −1 when no window fits either set.
        targAindex = targBindex = -1;

        final Rototranslation rt = new Rototranslation();

        final int len1 = coordsA.length - windowSize;
        final int len2 = coordsB.length - windowSize;
        final Vector3D[] blockA = new Vector3D[windowSize];
        final Vector3D[] blockB = new Vector3D[windowSize];

        for (int i = 0; i <= len1; i++) {
            System.arraycopy(coordsA, i, blockA, 0, windowSize);
            for (int j = 0; j <= len2; j++) {
                System.arraycopy(coordsB, j, blockB, 0, windowSize);
                final double crmsd = optimalCrmsd(blockA, blockB);
                // The strict comparison keeps the first pair found on ties. rt must be filled here
                // because the next optimalCrmsd call overwrites the static arrays.
                if (crmsd < optCrmsd) {
                    optCrmsd = crmsd;
                    targAindex = i;
                    targBindex = j;
                    rt.setTranslBefore(translBefore);
                    rt.setRot(rotation[0], rotation[1], rotation[2]);
                    rt.setTranslAfter(translAfter);
                }
            }
        }
        return Tuple.tuple(optCrmsd, rt, targAindex, targBindex);
    }

    /**
     * Method to calculate the optimal rmsd.
     * <b>Important:</b> if the coordinate arrays differ in length and assertions are enabled, the <code>AssertionError</code> is raised.
     *
     * @param coordsA Vector3D[] containing x- y- and z-coordinates of the first set
     * @param coordsB Vector3D[] containing x- y- and z-coordinates of the second set
     * @return the optimal rmsd
     */
    public static double optimalCrmsd(final Vector3D[] coordsA, final Vector3D[] coordsB) {
        // The assert only fires with assertions enabled. Otherwise a mismatch is logged and the
        // loops run over coordsA.length, so a shorter coordsB throws
        // ArrayIndexOutOfBoundsException.
        assert (coordsA.length == coordsB.length);
        if (coordsA.length != coordsB.length) {
            logger.warning("The first set must contain the same number of atoms as the secon set\n\tReturning -1.0");
        }
        // This follows the same steps as the double[] block overload but reads and writes the
        // Vector3D fields directly. Changes to one overload need to be mirrored in the other.
        final int len = coordsA.length;
        double rmsd = 0.0, mC1Coorex = 0.0, mC1Coorey = 0.0, mC1Coorez = 0.0, mC2Coorex = 0.0, mC2Coorey = 0.0, mC2Coorez = 0.0;
        double angleX, angleY, angleZ, coscur, sincur, delta, corrx1, corry1, corrz1, corrx2, corry2, corrz2;

        //initialize rotation matices
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (i == j) rotation[i][j] = rotationX[i][j] = rotationY[i][j] = rotationZ[i][j] = 1.0;
                else rotation[i][j] = rotationX[i][j] = rotationY[i][j] = rotationZ[i][j] = 0.0;
                covariance[i][j] = 0.0;
            }
        }
        // Determine average coordinates of both conformations
        for (int l = 0; l < len; l++) {
            mC1Coorex += coordsA[l].x;
            mC1Coorey += coordsA[l].y;
            mC1Coorez += coordsA[l].z;
            mC2Coorex += coordsB[l].x;
            mC2Coorey += coordsB[l].y;
            mC2Coorez += coordsB[l].z;
        }
        // For both conformations: translate the center of gravity
        // to the coordinate origin.
        mC1Coorex /= len;
        mC1Coorey /= len;
        mC1Coorez /= len;
        mC2Coorex /= len;
        mC2Coorey /= len;
        mC2Coorez /= len;

        for (int l = 0; l < len; l++) {
            // The caller's Vector3D objects are moved to the origin here and restored after the
            // rmsd is summed.
            coordsA[l].x -= mC1Coorex;
            coordsA[l].y -= mC1Coorey;
            coordsA[l].z -= mC1Coorez;
            coordsB[l].x -= mC2Coorex;
            coordsB[l].y -= mC2Coorey;
            coordsB[l].z -= mC2Coorez;
        }
        // Compute the covariance matrix C.
        for (int l = 0; l < len; l++) {
            covariance[0][0] += coordsA[l].x * coordsB[l].x;
            covariance[0][1] += coordsA[l].x * coordsB[l].y;
            covariance[0][2] += coordsA[l].x * coordsB[l].z;

            covariance[1][0] += coordsA[l].y * coordsB[l].x;
            covariance[1][1] += coordsA[l].y * coordsB[l].y;
            covariance[1][2] += coordsA[l].y * coordsB[l].z;

            covariance[2][0] += coordsA[l].z * coordsB[l].x;
            covariance[2][1] += coordsA[l].z * coordsB[l].y;
            covariance[2][2] += coordsA[l].z * coordsB[l].z;
        }
        // Iteratively calculate rotation matrix (Kabsch superposition),
        // implemented as a Jacobi-style iteration of plane rotations.
        do {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    scratch[j][k] = 0.0;
                }
            }

            corrx1 = covariance[2][1] - covariance[1][2];
            if (corrx1 == 0.0) angleX = 0.0;
            else angleX = Math.atan(corrx1 / (covariance[1][1] + covariance[2][2]));

            coscur = Math.cos(angleX);
            sincur = Math.sin(angleX);
            corrx1 = coscur * (covariance[1][1] + covariance[2][2]) +
                    sincur * (covariance[2][1] - covariance[1][2]);

            // Adding pi keeps the rotated trace term positive, as in the block overload.
            if (corrx1 < 0.0) angleX += Math.PI;
            coscur = Math.cos(angleX);
            sincur = Math.sin(angleX);

            rotationX[1][1] = rotationX[2][2] = coscur;
            rotationX[2][1] = sincur;
            rotationX[1][2] = -sincur;

            // Build U=RX*C.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += covariance[i][k] * rotationX[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RX*R.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += rotationX[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Find the angle around the y-axis:
            corry1 = covariance[0][2] - covariance[2][0];
            if (corry1 == 0.0) angleY = 0.0;
            else angleY = Math.atan(corry1 / (covariance[0][0] + covariance[2][2]));

            coscur = Math.cos(angleY);
            sincur = Math.sin(angleY);
            corry1 = coscur * (covariance[0][0] + covariance[2][2]) +
                    sincur * (covariance[0][2] - covariance[2][0]);

            if (corry1 < 0.0) angleY += Math.PI;
            coscur = Math.cos(angleY);
            sincur = Math.sin(angleY);
            rotationY[0][0] = rotationY[2][2] = coscur;
            rotationY[0][2] = sincur;
            rotationY[2][0] = -sincur;

            // Build U=CU*R -1.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += covariance[i][k] * rotationY[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RY*RU.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += rotationY[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }

            // Find the angle around the z-axis:
            corrz1 = covariance[1][0] - covariance[0][1];
            if (corrz1 == 0.0) angleZ = 0.0;
            else angleZ = Math.atan(corrz1 / (covariance[0][0] + covariance[1][1]));

            coscur = Math.cos(angleZ);
            sincur = Math.sin(angleZ);
            corrz1 = coscur * (covariance[0][0] + covariance[1][1]) +
                    sincur * (covariance[1][0] - covariance[0][1]);

            if (corrz1 < 0.0) angleZ += Math.PI;
            coscur = Math.cos(angleZ);
            sincur = Math.sin(angleZ);
            rotationZ[0][0] = rotationZ[1][1] = coscur;
            rotationZ[1][0] = sincur;
            rotationZ[0][1] = -sincur;

            // Build U=CU*R -1.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += covariance[i][k] * rotationZ[j][k];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    covariance[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Build RUN=RZ*RU.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        scratch[i][j] += rotationZ[i][k] * rotation[k][j];
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    rotation[i][j] = scratch[i][j];
                    scratch[i][j] = 0.0;
                }
            }
            // Check convergence:
            delta = Math.abs(angleX) + Math.abs(angleY) + Math.abs(angleZ);
        } while (delta > 0.001);
        // Done. Multiply coordinates of molecule 2 with R.
        for (int l = 0; l < len; l++) {
            // Save coordinates.
            corrx2 = coordsB[l].x;
            corry2 = coordsB[l].y;
            corrz2 = coordsB[l].z;
            // corrx1, corry1 and corrz1 are really corresponding to the new coordinates.
            corrx1 = corrx2 * rotation[0][0] +
                    corry2 * rotation[0][1] +
                    corrz2 * rotation[0][2];

            corry1 = corrx2 * rotation[1][0] +
                    corry2 * rotation[1][1] +
                    corrz2 * rotation[1][2];

            corrz1 = corrx2 * rotation[2][0] +
                    corry2 * rotation[2][1] +
                    corrz2 * rotation[2][2];
            /* Update rmsd. */
            corrx1 -= coordsA[l].x;
            corry1 -= coordsA[l].y;
            corrz1 -= coordsA[l].z;
            rmsd += corrx1 * corrx1 + corry1 * corry1 + corrz1 * corrz1;
        }
        // Restore the original coordinates of both molecules.
        for (int l = 0; l < len; l++) {
            coordsA[l].x += mC1Coorex;
            coordsA[l].y += mC1Coorey;
            coordsA[l].z += mC1Coorez;
            coordsB[l].x += mC2Coorex;
            coordsB[l].y += mC2Coorey;
            coordsB[l].z += mC2Coorez;
        }

        // A's center is stored as translAfter and B's center as translBefore, to be read right
        // after this call.
        translAfter[0] = mC1Coorex;
        translAfter[1] = mC1Coorey;
        translAfter[2] = mC1Coorez;

        translBefore[0] = mC2Coorex;
        translBefore[1] = mC2Coorey;
        translBefore[2] = mC2Coorez;
        return Math.sqrt(rmsd / len);
    }

}
