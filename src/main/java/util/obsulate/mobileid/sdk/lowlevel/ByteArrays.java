/*
 * Overwrites byte arrays in place and XORs two equal-length arrays into a new array, leaving both
 * inputs unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class ByteArrays {

	public static void wipe(byte[] data) {
		if (data == null)
			return;
		else {
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) 0xff;
		}
	}//wipe

	/**
	 * A non-empty array whose bytes are all zero also counts as empty. The loop visits every byte
	 * without stopping early.
	 */
	private static boolean isEmptyOrZero(byte[] data) {
		if (data == null || data.length == 0) {
			return true;
		} else {
			boolean isZero = true;

			for (byte b : data) {
				isZero = ((b == 0) ? isZero : false);
			}

			return isZero;
		}
	}//isEmptyOrZero

	/**
	 * Either array being null, empty or all zero is rejected before lengths are compared. For
	 * example, {0x0F, 0xF0} XOR {0xFF, 0xFF} gives {0xF0, 0x0F}.
	 */
	public static byte[] xor(byte[] array1, byte[] array2)
			throws IllegalArgumentException {
		if (isEmptyOrZero(array1) || isEmptyOrZero(array2)) 
		    throw new IllegalArgumentException("Array can't be empty or null");
		if (array1.length != array2.length)
			throw new IllegalArgumentException(
					"Trying to XOR two arrays of different length, operation is illegal.");

		byte[] result = new byte[array1.length];

		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (array1[i] ^ array2[i]);
		}

		return result;
	}

}
