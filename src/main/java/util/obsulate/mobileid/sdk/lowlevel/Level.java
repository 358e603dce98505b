/*
 * Holds three integer level constants and lists them in ascending order.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class Level {

  /**
   * Returns a copy, so a caller that changes the array cannot alter VALUES.
   */
  public static int[] values() {
    return VALUES.clone();
  }

  public static final int FIRST       = 1;

  public static final int SECOND      = 2;

  public static final int THIRD       = 3;

  private static final int[] VALUES               = new int[]{
    Level.FIRST,
    Level.SECOND,
    Level.THIRD
  };

  protected Level() {
  }
}
