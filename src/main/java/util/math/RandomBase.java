package util.math;

import kotlin.random.Random;

/**
 * A Kotlin Random that takes its bits from the java.util.Random given by defaultRandom; subclasses
 * may route more calls to it.
 */
public abstract class RandomBase extends Random {

  public abstract java.util.Random defaultRandom();

  /**
   * The upper bitCount bits of one nextInt; 0 bits gives 0.
   */
  @Override
  public int nextBits(int bitCount) {
    return (defaultRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
  }
}
