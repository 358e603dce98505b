/*
 * Static helpers for byte arrays: overwriting a buffer in place, joining several arrays into one,
 * and combining two arrays of equal length byte by byte with XOR.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class ByteArrays2
{
  /**
   * Sets every byte to -1 (0xFF) in place. A null array is ignored, so callers can pass buffers
   * that may never have been assigned.
   */
  public static void wipe(byte[] array)
  {
    if (array != null) {
      for (int i = 0; i < array.length; i++)
        array[i] = -1;
    }
  }

  // Joins all arrays of the argument list in order
  public static byte[] concat(byte[]... arrays)
  {
    // Null arrays among the arguments are skipped.
    int totalLength = 0;
    for (int i = 0; i < arrays.length; i++) {
      if (arrays[i] != null)
        totalLength += arrays[i].length;
    }

    byte[] result = new byte[totalLength];

    int offset = 0;
    for (int i = 0; i < arrays.length; i++) {
      byte[] array = arrays[i];
      if (array != null)
      {
        System.arraycopy(array, 0, result, offset, array.length);
        offset += array.length;
      }
    }
    return result;
  }

  /**
   * Both arrays must be non-null, non-empty and of the same length, or IllegalArgumentException is
   * thrown. For example, {0x0F} xor {0xFF} gives {0xF0}.
   */
  public static byte[] xor(byte[] array1, byte[] array2) throws IllegalArgumentException {
    if (((array1 == null) || (array1.length == 0)) || ((array2 == null) || (array2.length == 0))) {
      throw new IllegalArgumentException("Array can't be empty or null");
    }
    if (array1.length != array2.length) {
      throw new IllegalArgumentException("Trying to XOR two arrays of different length, operation is illegal.");
    }
    byte[] result = new byte[array1.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((byte)(array1[i] ^ array2[i]));
    }
    return result;
  }
}
