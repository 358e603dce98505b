/*
 * Builds PINs that may contain only the digits 0 to 9. Each digit character is turned into its
 * numeric value, and those values are passed with the digit table to ScrambledPin. Byte input is
 * first read as one character per byte, and that temporary char copy is overwritten afterwards.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePinFactory;

import java.util.Arrays;

public final class SecurePinFactoryImpl implements SecurePinFactory {

    private final static char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    @Override
    public final SecurePin fromByteArray(byte[] buffer, boolean wipe) {
        if (buffer == null) {
            throw new IllegalArgumentException();
        }
        char[] chars = null;
        try {
            chars = toChars(buffer);
            // The finally block runs even if parseDigits throws, so with wipe=true the caller's
            // buffer is cleared on failure too.
            return new ScrambledPin(parseDigits(chars), digits, wipe);
        } finally {
            if (chars != null) {
                Arrays.fill(chars, (char) 0x30);
            }
            if (wipe) {
                Arrays.fill(buffer, (byte) 0);
            }
        }
    }

    @Override
    public final SecurePin fromString(String string) {
        return fromString(string, "UTF-8");
    }

    @Override
    public final SecurePin fromString(String string, String charsetName) {
        return new ScrambledPin(parseDigits(string.toCharArray()), digits, charsetName);
    }

    /**
     * Each digit maps to its position in digits, so "0427" gives {0, 4, 2, 7}. An empty input
     * gives an empty array, and any other character throws.
     */
    private static byte[] parseDigits(final char[] chars) {
        final byte[] hexCorrespondance = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            boolean found = false;
            for (int j = 0; j < digits.length; j++) {
                if (chars[i] == digits[j]) {
                    found = true;
                    hexCorrespondance[i] = (byte) j;
                    break;
                }
            }
            if (!found) {
                throw new IllegalArgumentException("This string can only contains digit.");
            }
        }
        return hexCorrespondance;
    }

    private static char[] toChars(final byte[] bytes) {
        final char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is widened as it is, so a byte holding the code of '7' becomes '7'.
            // Negative bytes sign-extend to characters outside digits and are rejected by
            // parseDigits.
            chars[i] = (char) bytes[i];
        }
        return chars;
    }

}
