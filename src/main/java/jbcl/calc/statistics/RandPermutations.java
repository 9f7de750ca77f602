package jbcl.calc.statistics;

import java.lang.reflect.Array;

////////////////////////////////////////////////////////////////////////////////////
//// class needed for generating random permutations //////////////////////////////// 
////////////////////////////////////////////////////////////////////////////////////

/**
 * A class for generation of random permutations.
 * 
 * @note Random number generator is from java.util
 */
public class RandPermutations<E>
{
  private int size = 0; // expect the array of identical size of Object E
  private E[] permuted = null;
	private E[] original = null;

  //- Constructor -------------------------------------------------
  /**
   * Create a permutation from given array of data.
   * 
   * @param original the original space from which permutations are to be constructed
   * @pre original must contain distinct elements as this is implied by the formula
   *      K! for total number of distinct permutations.
   */
  @SuppressWarnings("unchecked") // required to initialize generic array
  public RandPermutations(E[] original)
  {
    int i;
    this.size = original.length;
		this.original = original;
    // The element type comes from the runtime class of original[0]. An empty array throws here,
    // and a later element of a different subclass can cause ArrayStoreException.
    this.permuted = (E[]) Array.newInstance(original[0].getClass(), original.length);
    for (i = 0; i < this.size; i++) permuted[i] = this.original[i];
  }

  //- Get a randomly selected permutation -------------------------
  public void getRandomPermutation(E[] rand_permutation)
  {
    // permuted is kept between calls, so each call reshuffles the previous result instead of the
    // original order.
    for (int i = 1; i < this.size; i++)
    {
			int j = RandGenerator.randUniform(i - 1, this.size);
			E other = this.permuted[j];
			this.permuted[j] = this.permuted[i-1];
			this.permuted[i-1] = other;
    }
    // final swap
    E other = this.permuted[this.size-1];
		this.permuted[this.size-1] = this.permuted[this.size-2];
		this.permuted[this.size-2] = other;
    for (int i = 0; i < this.size; i++)
    {
      // The caller's array must hold at least size elements and receives a copy of the current
      // order.
      rand_permutation[i] = this.permuted[i];
    }
  }
};
