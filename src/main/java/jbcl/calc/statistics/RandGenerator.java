package jbcl.calc.statistics;

import java.util.Arrays;
import java.util.Random;

////////////////////////////////////////////////////////////////////////////////////
//// classes needed for random number generation ///////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////

public class RandGenerator
{
  //- Data --------------------------------------------------------
  private static Random random = new Random();

  /**
   * The private constructor blocks instantiation, and all callers draw from the one static Random.
   */
  private RandGenerator() {}

  //- Seed the generator ------------------------------------------
  public static void seed(long s)
  {
    // Reseeding changes the sequence seen by every caller in the process, including the
    // permutation class.
    random.setSeed(s);
  }

  //- Get a randomly selected normal r.v. -------------------------
  public static double randNormal()
  {
    return random.nextGaussian();
  }

  //- Get randomly selected normal r.v.s
  public static void randNormal(double[] out)
  {
    for (int i = 0; i < out.length; i++)
      out[i] = random.nextGaussian();
  }

  //- Get a normal r.v. with given mean and standard deviation ----
  public static double randNormal(double mean, double sd)
    {
      return random.nextGaussian() * sd + mean;
    }

  //- Get a randomly selected uniform r.v. ------------------------
  public static double randUniform()
  {
    return random.nextDouble();
  }

  //- Get a randomly selected uniform r.v. ------------------------
  public static double randUniform(double min, double max)
  {
    return random.nextDouble() * (max - min) + min;
  }

  //- Get an integer selected uniformly from a range -------------
  public static int randUniform(int min, int max)
  {
    // nextInt needs a positive bound, so max must exceed min. The result lies in [min, max), with
    // max excluded.
    return random.nextInt(max - min) + min;
  }

  //- Get randomly selected uniform r.v.s
  public static void randUniform(double[] out)
  {
    for (int i = 0; i < out.length; i++)
      out[i] = random.nextDouble();
  }


  //- Get weighted randomly selected integer ----------------------
  public static int randWeighted(double[] weight)
  {
    // Weights must be non-negative and the array non-empty, or weight[0] throws.
    double[] probs = new double[weight.length];
    probs[0] = weight[0];
    for (int i = 1; i < probs.length; i++)
    {
      probs[i] = probs[i-1] + weight[i];
    }
    // The binary search maps a uniform draw over the total onto the cumulative sums. For weights
    // {1,3} the sums are {1,4}, a draw of 2.5 gives insertion point 1, and index 0 is chosen with
    // probability 1/4.
    int index = Arrays.binarySearch(probs, randUniform(0.0, probs[probs.length - 1]));
    if (index < 0)
	return -index - 1;
    else
      return index;
  }
}
