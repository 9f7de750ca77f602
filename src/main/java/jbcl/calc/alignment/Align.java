/*
 * Aligns two sequences, given as a matrix of substitution scores (rows for the first sequence,
 * columns for the second), by affine-gap dynamic programming over three state matrices: match, up
 * gap and left gap. Callers construct an Align, run fillLocal or fillGlobal, and then call the
 * matching backtrace or score method, because those read the matrices filled in place. Traceback
 * bytes name the state a cell was reached from: 0 match, 1 up gap, 2 left gap, and 4 a local
 * start. main runs the local path with BLOSUM50 scores and prints both aligned strings.
 */
package jbcl.calc.alignment;

import jbcl.calc.alignment.scoring.SubstitutionMatrix;

/**
 * Aligns two sequences from a matrix of substitution scores, using
 * global and local alignment recurrences with affine gap penalties.
 * Produces an Alignment as a list of paired indices to the target and
 * template structures.
 */
public class Align
{
  /**
   * The score and traceback matrices get one extra row and column, so index 0 is the boundary
   * before either sequence starts. subsScore must have at least one row, because its column count
   * is read from subsScore[0]. The penalties are added to scores, so they are expected to be
   * negative; main passes -12 and -2.
   */
  public Align( double[][] subsScore,
				double gapOpenPenalty, double gapExtendPenalty )
  {
    rowCount = subsScore.length;
    columnCount = subsScore[0].length;
    matchScores = new double[rowCount+1][columnCount+1];
    upGapScores = new double[rowCount+1][columnCount+1];
    leftGapScores = new double[rowCount+1][columnCount+1];
    matchTraceback = new byte[rowCount+1][columnCount+1];
    upTraceback = new byte[rowCount+1][columnCount+1];
    leftTraceback = new byte[rowCount+1][columnCount+1];
    substitutionScores = subsScore;

    this.gapOpenPenalty = gapOpenPenalty;
    this.gapExtendPenalty = gapExtendPenalty;
  }

  /**
   * Only meaningful after fillGlobal; the best of the three states at the bottom-right cell is the
   * score of aligning both full sequences.
   */
  public double globalScore() {
    return Math.max( matchScores[rowCount][columnCount],
	   Math.max(upGapScores[rowCount][columnCount],leftGapScores[rowCount][columnCount]));
  }

  /**
   * Looks only at the match matrix and skips the boundary row and column. After fillLocal every
   * such cell is 0 or positive, so any non-empty input returns at least 0 rather than the -1e6
   * seed.
   */
  public double localScore() {
  double score = -1.e+6;

    for ( int row = 1; row <= rowCount; ++row ) {
      for ( int col = 1; col <= columnCount; ++col ) {
        if ( score <= matchScores[row][col] ) {
          score = matchScores[row][col];
        }
      }
    }
    return score;
  }

  /**
   * Local recurrence: a match cell whose best predecessor is not positive is reset to 0 and marked
   * 4, which lets an alignment start anywhere. Gap cells are not clamped.
   */
  public void fillLocal()
  {
  double pairScore, newScoreMatch, newScoreUpGap, newScoreLeftGap;
  double[] subScoreRow, matchRow;
  double[] upGapRow, leftGapRow;
  double[] matchRowAbove, upGapRowAbove, leftGapRowAbove;

    // initialize scores, allowing repeated deletions without penalty
    matchScores[0][0] = 0.;
    upGapScores[0][0] = 0.;
    leftGapScores[0][0] = 0.;
    matchTraceback[0][0] = 4;
    upTraceback[0][0] = 4;
    leftTraceback[0][0] = 4;
    // Gaps along the top and left edges cost nothing, so unaligned leading residues of either
    // sequence are free. The value -32000 acts as minus infinity for states that cannot occur on
    // an edge.
    for ( int j = 1; j <= columnCount; ++j ) {
      matchScores[0][j] = -32000.; // -inf
      upGapScores[0][j] = -32000.; // -inf
      leftGapScores[0][j] = 0.0;
      matchTraceback[0][j] = 2;
      upTraceback[0][j] = 2;
      leftTraceback[0][j] = 2;
    }
    for ( int i = 1; i <= rowCount; ++i ) {
      matchScores[i][0] = -32000.;  // -inf
      upGapScores[i][0] = 0.0;
      leftGapScores[i][0] = -32000.;
      matchTraceback[i][0] = 1;
      upTraceback[i][0] = 1;
      leftTraceback[i][0] = 1;
    }

    // substitution scores, matrix stored row-major order

    // compute match scores (column above)
    for ( int i = 1; i <= rowCount; ++i ) {
      subScoreRow = substitutionScores[i-1];
      matchRow = matchScores[i];
      upGapRow = upGapScores[i];
      leftGapRow = leftGapScores[i];
      matchRowAbove = matchScores[i-1];
      upGapRowAbove = upGapScores[i-1];
      leftGapRowAbove = leftGapScores[i-1];
      for ( int j = 1; j <= columnCount; ++j ) {
        pairScore = subScoreRow[j-1];
        newScoreMatch = matchRowAbove[j-1] + pairScore;
        newScoreUpGap = upGapRowAbove[j-1] + pairScore;
        newScoreLeftGap = leftGapRowAbove[j-1] + pairScore;
        // Picks the largest of the three predecessors. Ties favour match, then left over up; for
        // example, with all three equal to 3 the cell takes the match value with traceback 0.
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            if ( newScoreUpGap <= 0.0 ) {
              // The up and left traceback entries set here are replaced later in the same
              // iteration by the gap steps, so only matchTraceback keeps the 4.
              matchTraceback[i][j] = leftTraceback[i][j] = upTraceback[i][j] = 4;
              matchScores[i][j] = 0.0;
            } else {
              matchTraceback[i][j] = 1;
              matchRow[j] = newScoreUpGap;
            }
          } else if ( newScoreLeftGap <= 0.0 ) {
            matchTraceback[i][j] = leftTraceback[i][j] = upTraceback[i][j] = 4;
            matchScores[i][j] = 0.0;
          } else {
            matchTraceback[i][j] = 2;
            matchRow[j] = newScoreLeftGap;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            if ( newScoreUpGap <= 0.0 ) {
              matchTraceback[i][j] = leftTraceback[i][j] = upTraceback[i][j] = 4;
              matchScores[i][j] = 0.0;
            } else {
              matchTraceback[i][j] = 1;
              matchRow[j] = newScoreUpGap;
            }
          } else if ( newScoreMatch <= 0.0 ) {
            matchTraceback[i][j] = leftTraceback[i][j] = upTraceback[i][j] = 4;
            matchScores[i][j] = 0.0;
          } else {
            matchTraceback[i][j] = 0;
            matchRow[j] = newScoreMatch;
          }
        }

        // compute up gap
        newScoreMatch = matchRowAbove[j] + gapOpenPenalty;
        newScoreUpGap = upGapRowAbove[j] + gapExtendPenalty;
        newScoreLeftGap = leftGapRowAbove[j] + gapOpenPenalty;
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            upGapRow[j] = newScoreUpGap;
            upTraceback[i][j] = 1;
          } else {
            upGapRow[j] = newScoreLeftGap;
            upTraceback[i][j] = 2;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            upGapRow[j] = newScoreUpGap;
            upTraceback[i][j] = 1;
          } else {
            upGapRow[j] = newScoreMatch;
            upTraceback[i][j] = 0;
          }
        }

        // compute left gap
        newScoreMatch = matchRow[j-1] + gapOpenPenalty;
        newScoreUpGap = upGapRow[j-1] + gapOpenPenalty;
        newScoreLeftGap = leftGapRow[j-1] + gapExtendPenalty;
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            leftGapRow[j] = newScoreUpGap;
            leftTraceback[i][j] = 1;
          } else {
            leftGapRow[j] = newScoreLeftGap;
            leftTraceback[i][j] = 2;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            leftGapRow[j] = newScoreUpGap;
            leftTraceback[i][j] = 1;
          } else {
            leftGapRow[j] = newScoreMatch;
            leftTraceback[i][j] = 0;
          }
        }
      }  // j-loop
    }  // i-loop
  }

  /**
   * Global recurrence, the same as fillLocal but without the zero floor. Edge gaps pay affine
   * cost: a gap of length j costs open + (j-1)*extend, for example -12 + 2*(-2) = -16 for j = 3.
   */
  public void fillGlobal()
  {
  double pairScore, newScoreMatch, newScoreUpGap, newScoreLeftGap;
  double[] subScoreRow, matchRow;
  double[] upGapRow, leftGapRow;
  double[] matchRowAbove, upGapRowAbove, leftGapRowAbove;

    // initialize scores, using a global penalty
    matchScores[0][0] = 0.;
    upGapScores[0][0] = 0.;
    leftGapScores[0][0] = 0.;
    matchTraceback[0][0] = 0;
    upTraceback[0][0] = 0;
    leftTraceback[0][0] = 0;
    for ( int j = 1; j <= columnCount; ++j ) {
      matchScores[0][j] = -32000.; // -inf
      upGapScores[0][j] = -32000.; // -inf
      leftGapScores[0][j] = gapOpenPenalty + (j-1)*gapExtendPenalty;
      matchTraceback[0][j] = 2;
      upTraceback[0][j] = 2;
      leftTraceback[0][j] = 2;
    }
    for ( int i = 1; i <= rowCount; ++i ) {
      matchScores[i][0] = -32000.;  // -inf
      upGapScores[i][0] = gapOpenPenalty + (i-1)*gapExtendPenalty;
      leftGapScores[i][0] = -32000.;
      matchTraceback[i][0] = 1;
      upTraceback[i][0] = 1;
      leftTraceback[i][0] = 1;
    }

    // substitution scores, matrix stored row-major order

    // compute match scores (column above)
    for ( int i = 1; i <= rowCount; ++i ) {
      subScoreRow = substitutionScores[i-1];
      matchRow = matchScores[i];
      upGapRow = upGapScores[i];
      leftGapRow = leftGapScores[i];
      matchRowAbove = matchScores[i-1];
      upGapRowAbove = upGapScores[i-1];
      leftGapRowAbove = leftGapScores[i-1];
      for ( int j = 1; j <= columnCount; ++j ) {
        pairScore = subScoreRow[j-1];
        newScoreMatch = matchRowAbove[j-1] + pairScore;
        newScoreUpGap = upGapRowAbove[j-1] + pairScore;
        newScoreLeftGap = leftGapRowAbove[j-1] + pairScore;
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            matchScores[i][j] = newScoreUpGap;
            matchTraceback[i][j] = 1;
          } else {
            matchTraceback[i][j] = 2;
            matchRow[j] = newScoreLeftGap;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            matchScores[i][j] = newScoreUpGap;
            matchTraceback[i][j] = 1;
          } else {
            matchTraceback[i][j] = 0;
            matchRow[j] = newScoreMatch;
          }
        }

        // compute up gap
        newScoreMatch = matchRowAbove[j] + gapOpenPenalty;
        newScoreUpGap = upGapRowAbove[j] + gapExtendPenalty;
        newScoreLeftGap = leftGapRowAbove[j] + gapOpenPenalty;
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            upGapRow[j] = newScoreUpGap;
            upTraceback[i][j] = 1;
          } else {
            upGapRow[j] = newScoreLeftGap;
            upTraceback[i][j] = 2;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            upGapRow[j] = newScoreUpGap;
            upTraceback[i][j] = 1;
          } else {
            upGapRow[j] = newScoreMatch;
            upTraceback[i][j] = 0;
          }
        }

        // compute left gap
        newScoreMatch = matchRow[j-1] + gapOpenPenalty;
        newScoreUpGap = upGapRow[j-1] + gapOpenPenalty;
        newScoreLeftGap = leftGapRow[j-1] + gapExtendPenalty;
        if ( newScoreMatch < newScoreLeftGap ) {
          if ( newScoreLeftGap < newScoreUpGap ) {
            leftGapRow[j] = newScoreUpGap;
            leftTraceback[i][j] = 1;
          } else {
            leftGapRow[j] = newScoreLeftGap;
            leftTraceback[i][j] = 2;
          }
        } else {
          if ( newScoreMatch < newScoreUpGap ) {
            leftGapRow[j] = newScoreUpGap;
            leftTraceback[i][j] = 1;
          } else {
            leftGapRow[j] = newScoreMatch;
            leftTraceback[i][j] = 0;
          }
        }
      }  // j-loop
    }  // i-loop
  }


  /**
   * The trace starts at the highest match cell; with <= a tie goes to the last such cell in
   * row-major order. It follows the traceback state machine and stops when the current state's
   * score is not positive, when it reaches state 4, or at the corner.
   */
  public Alignment backtraceLocal()
  {
  Alignment aln = new Alignment();
  int row = 0, col = 0;
  byte state;
  double max;

    max = -1.e+7;
    for ( int i = 1; i <= rowCount; ++i ) {
      for ( int j = 1; j <= columnCount; ++j ) {
        if ( max <= matchScores[i][j] ) {
          row = i;
          col = j;
          max = matchScores[i][j];
        }
      }
    }
    aln.score = max;
    state = 0;
    // Each step moves the pointer first, so insertFront receives 0-based sequence positions, with
    // -1 marking the gapped side. A match cell clamped to 0 ends the trace before anything is
    // inserted for it.
    while ( (row != 0) || (col != 0) ) {
      switch ( state ) {
        case 0:
          if ( matchScores[row][col] <= 0.0 ) {
            return aln;
          }
          state = matchTraceback[row][col];
          aln.insertFront( --row, --col );
          break;
        case 1:
          if ( upGapScores[row][col] <= 0.0 ) {
            return aln;
          }
          state = upTraceback[row][col];
          aln.insertFront( --row, -1 );
          break;
        case 2:
          if ( leftGapScores[row][col] <= 0.0 ) {
            return aln;
          }
          state = leftTraceback[row][col];
          aln.insertFront( -1, --col );
          break;
        case 4:
          return aln;
      }
    }
    return aln;
  }

  /**
   * The start state is the best of the three at the corner. Ties go to match, and an up tie with
   * left goes to up. On the edges the traceback is always 1 in column 0 and 2 in row 0, so the
   * walk reaches (0,0) and stops there.
   */
  public Alignment backtraceGlobal()
  {
  Alignment aln = new Alignment();
  int row, col, state;

    row = rowCount;
    col = columnCount;
    if ( matchScores[row][col] >= upGapScores[row][col] ) {
      if ( matchScores[row][col] >= leftGapScores[row][col] ) {
        state = 0;
      } else {
        state = 2;
      }
    } else {
      if ( upGapScores[row][col] >= leftGapScores[row][col] ) {
        state = 1;
      } else {
        state = 2;
      }
    }
    while ( (row != 0) || (col != 0 ) ) {
      switch ( state ) {
        case 0:
          state = matchTraceback[row][col];
          aln.insertFront( --row, --col );
          break;
        case 1:
          state = upTraceback[row][col];
          aln.insertFront( --row, -1 );
          break;
        case 2:
          state = leftTraceback[row][col];
          aln.insertFront( -1, --col );
          break;
      }
    }
    return aln;
  }
  /**
   * main method for testing code.
   * Will align first argument and template in second argument
   *
   */
  public static void main( String[] arg )
  {
  Align align;
  Alignment aln;
  double[][] simScores;
  double[][] subsMatrix;
  // Runs only with exactly two arguments, taken as the two sequences, and prints the aligned
  // target and template strings to standard error.
  if ( arg.length == 2 ) {
	subsMatrix = SubstitutionMatrix.loadMatrix( "BLOSUM50" );
	simScores = SequenceSimilarity.compare( arg[0], arg[1], subsMatrix );
    align = new Align( simScores, -12.0, -2.0 );
	align.fillLocal();
	aln = align.backtraceLocal();
	System.err.println( aln.getTargetString( arg[0] ) );
	System.err.println( aln.getTemplateString( arg[1] ) );
  }
  }

  /**
   * Defaults only; the constructor always overwrites both with its arguments.
   */
  private double gapOpenPenalty = -10.0;
  private double gapExtendPenalty = -1.0;
  private int columnCount;
  private int rowCount;
  /**
   * Each cell holds the best score of aligning the row prefix with the column prefix when that
   * alignment ends in the named state: a matched pair, a row residue against a gap (up), or a
   * column residue against a gap (left).
   */
  private double[][] matchScores;
  private double[][] upGapScores;
  private double[][] leftGapScores;
  /**
   * For each state matrix, records which state the predecessor cell was in, using the codes 0, 1,
   * 2 and 4. The backtrace methods read these bytes.
   */
  private byte[][] matchTraceback;
  private byte[][] upTraceback;
  private byte[][] leftTraceback;
  /**
   * Stored as passed by the constructor, with no copy made. Row i-1 and column j-1 give the pair
   * score for DP cell (i, j).
   */
  private double[][] substitutionScores;
}
