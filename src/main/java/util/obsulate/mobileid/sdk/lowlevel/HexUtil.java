package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Utility class for basic hexadecimal string operations.
 */
public final class HexUtil {

    /**
     * Converts the given bytes to hex string.
     *
     * @param bytes
     *            to convert.
     * @return a string representation of the bytes.
     */
    public static String toHex(byte bytes[]) {

        // A null input gives null, and an empty input gives an empty string.
        if (bytes == null) {
            return null;
        } else {
            StringBuffer bin = new StringBuffer(bytes.length * 2);
            int b;
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift drops the sign-extension bits of negative bytes.
                b = 0xF & (bytes[i] >> 4);
                bin.append((char) (b >= 10 ? 'a' + (b - 10) : '0' + b));
                b = 0xF & bytes[i];
                bin.append((char) (b >= 10 ? 'a' + (b - 10) : '0' + b));
            }
            // Output is uppercase, so bytes 0x0A 0xFF become "0AFF".
            return bin.toString().toUpperCase();
        }
    }
}
