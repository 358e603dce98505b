/*
 * Holds eight flag constants, all equal to Level.THIRD. The settings manager passes DEFAULT_FLAG_2
 * whenever it opens its secure storage.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class DefaultFlags {
	public static final int DEFAULT_FLAG_1 = Level.THIRD;
	public static final int DEFAULT_FLAG_2 = Level.THIRD;
	public static final int DEFAULT_FLAG_3 = Level.THIRD;
	public static final int DEFAULT_FLAG_4 = Level.THIRD;
	public static final int DEFAULT_FLAG_5 = Level.THIRD;
	public static final int DEFAULT_FLAG_6 = Level.THIRD;
	public static final int DEFAULT_FLAG_7 = Level.THIRD;
	public static final int DEFAULT_FLAG_8 = Level.THIRD;
}
