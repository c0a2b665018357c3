/*
 * Combines x and y as (x·2^27 + y) / 2^53, a double.
 */
package util.math;

public abstract class UnitDoubles {

  public static final double toUnitDouble(int x, int y) {
    long l = ((long)(x) << 27) + y;
    return l / (double) (1L << 53);
  }

}
