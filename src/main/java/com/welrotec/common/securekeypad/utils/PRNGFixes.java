/*
 * Installs two safeguards for SecureRandom on API levels up to 18. OpenSSL's generator is seeded
 * with a mixed seed plus 1024 bytes from /dev/urandom, and a provider whose SHA1PRNG reads
 * /dev/urandom directly is put at the top of the provider list. apply runs both steps once under
 * the class lock and marks itself done only after both succeed. The provider's engine shares one
 * input and one output stream on /dev/urandom across all its instances, guarded by a single lock.
 */
package com.welrotec.common.securekeypad.utils;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fixes for the weak seeding of the platform's SecureRandom on Android 4.1 to 4.3 (API 16 to 18):
 * OpenSSL's PRNG is seeded from /dev/urandom, and a /dev/urandom backed SecureRandom is put first in
 * line. Later versions need neither.
 */
public final class PRNGFixes {

    private static final int VERSION_CODE_JELLY_BEAN = 16;
    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    /**
     * Guarded by apply's class lock and set only when every step has run without throwing, so a
     * SecurityException leaves it false and a later call tries again.
     */
    private static boolean sApplied;

    private PRNGFixes() {
    }

    /**
     * Applies the fixes once, before any SecureRandom is created.
     *
     * @throws SecurityException if a fix could not be applied.
     */
    public static synchronized void apply() {
        // Example: on API 19 nothing happens; on API 17 both steps run; on API 15 applyOpenSSLFix
        // returns at once and only the provider is installed.
        if (sApplied || Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
            return;
        }
        applyOpenSSLFix();
        // Position 1 is the highest priority, so afterwards SHA1PRNG requests resolve to
        // LinuxPRNGSecureRandom; insertion is skipped when the top SHA1PRNG provider is already
        // this one.
        if (!(Security.getProviders("SecureRandom.SHA1PRNG")[0] instanceof LinuxPRNGSecureRandomProvider)) {
            Security.insertProviderAt(new LinuxPRNGSecureRandomProvider(), 1);
        }
        sApplied = true;
    }

    private static void applyOpenSSLFix() {
        if (Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN) {
            return;
        }
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            // The mixed seed goes in first, then RAND_load_file pulls 1024 bytes from
            // /dev/urandom, and a short read counts as a failure.
            nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, generateSeed());
            int bytesRead = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
                    .invoke(null, "/dev/urandom", 1024);
            if (bytesRead != 1024) {
                throw new IOException("Unexpected number of bytes read from /dev/urandom: " + bytesRead);
            }
        } catch (Exception e) {
            // Every failure, whether a reflective lookup or the short-read IOException above,
            // reaches apply's caller as a SecurityException.
            throw new SecurityException("Failed to seed OpenSSL PRNG", e);
        }
    }

    /**
     * A seed mixed from the time, the process and the device build.
     */
    private static byte[] generateSeed() throws IOException {
        // Layout: 8 bytes of wall time, 8 of nanoTime, 4 of pid and 4 of uid, then the build
        // strings as modified UTF-8 behind a 2-byte length, so 26 bytes plus that string.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        out.writeLong(System.nanoTime());
        out.writeInt(Process.myPid());
        out.writeInt(Process.myUid());
        out.writeUTF(Build.FINGERPRINT + Build.SERIAL);
        out.close();
        return bytes.toByteArray();
    }

    private static class LinuxPRNGSecureRandomProvider extends Provider {
        LinuxPRNGSecureRandomProvider() {
            super("LinuxPRNG", 1.0, "SecureRandom reading /dev/urandom");
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    /**
     * SecureRandom engine that reads from and seeds /dev/urandom.
     */
    public static class LinuxPRNGSecureRandom extends SecureRandomSpi {

        private static final File URANDOM_FILE = new File("/dev/urandom");
        private static final Object sLock = new Object();
        /**
         * Opened lazily on first use and then kept open for every engine instance; all reads and
         * writes are serialised on sLock.
         */
        private static DataInputStream sUrandomIn;
        private static OutputStream sUrandomOut;

        @Override
        protected void engineSetSeed(byte[] bytes) {
            try {
                synchronized (sLock) {
                    if (sUrandomOut == null) {
                        sUrandomOut = new FileOutputStream(URANDOM_FILE);
                    }
                    sUrandomOut.write(bytes);
                    sUrandomOut.flush();
                }
            } catch (IOException ignored) {
                // Mixing in a seed is optional: /dev/urandom stays seeded by the kernel.
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (sLock) {
                    if (sUrandomIn == null) {
                        sUrandomIn = new DataInputStream(new FileInputStream(URANDOM_FILE));
                    }
                    // readFully blocks until the whole array is filled, so a caller gets exactly
                    // bytes.length bytes or an exception.
                    sUrandomIn.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from /dev/urandom", e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            // A size of 0 gives an empty array; a negative size fails with
            // NegativeArraySizeException before any read.
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
