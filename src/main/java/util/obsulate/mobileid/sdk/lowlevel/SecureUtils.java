/*
 * Static helpers for random bytes, zeroing buffers and null checks.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.NoSuchElementException;

public final class SecureUtils {
    /**
     * Returns iLength bytes from a SHA1PRNG SecureRandom. Zero gives an empty array, a negative
     * length throws NegativeArraySizeException, and a missing algorithm is rethrown as
     * NoSuchElementException.
     */
    public static byte[] randomBytes(final int iLength) {
        final byte salt1[] = new byte[iLength];
        try {
            final SecureRandom rnd = SecureRandom.getInstance("SHA1PRNG");
            rnd.nextBytes(salt1);
        } catch (NoSuchAlgorithmException e) {
            throw new NoSuchElementException(e.getMessage());
        }

        return salt1;
    }

    // Wipes exactly the first two given buffers
    public static void wipeAll(final byte[]... buffers) {
        // Callers must pass at least two arguments, since both indexes are read. Null entries are
        // skipped.
        for (int i = 0; i < 2; i++) {
            final byte buffer[] = buffers[i];
            if (buffer != null) {
                Arrays.fill(buffer, (byte) 0);
            }
        }
    }

    // Checks only the first given value
    public static void checkNotNull(final Object... objects) {
        final Object object = objects[0];
        if (object == null) {
            throw new IllegalArgumentException("Value cannot be null or empty");
        }
    }
}
