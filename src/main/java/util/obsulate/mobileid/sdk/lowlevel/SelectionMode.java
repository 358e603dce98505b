/*
 * Holds integer constants 1 to 3. values() returns a fresh copy on each call, so callers cannot
 * change the shared array.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SelectionMode {
    public static final int ONE   = 1;
    public static final int TWO   = 2;
    public static final int THREE = 3;
    private static final int[] VALUES = {ONE, TWO, THREE};

    public static int[] values() {
	  return VALUES.clone();
    }

    protected SelectionMode() {
    }
}
