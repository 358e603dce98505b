/*
 * Derives keys with PBKDF2 from byte arrays, salted with the app package name, and keeps one
 * passphrase per id in secure storage. generateRandomPassphrase XORs a static byte array, read by
 * reflection, with random bytes and derives a key from the result. storePassphrase and
 * loadPassphrase derive the storage key from another reflected static array the same way, so a
 * value written under an id can be read back with that id. Temporary key arrays are wiped in
 * finally blocks, and every throwable is rethrown unchanged through sneakyThrow.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The passphrase manager.
 */
public final class PassphraseManager {

    /**
     * The context.
     */
    private final Context context;

    /**
     * Stores the context.
     *
     * @param context the context.
     */
    public PassphraseManager(final Context context) {
        super();
        // Used only by deriveKey, whose salt is this context's package name.
        this.context = context;
    }

    /**
     * Generates a passphrase.
     *
     * @return the generated passphrase.
     * @throws UserVerificationException
     */
    public final byte[] generateRandomPassphrase() throws UserVerificationException {
        try {
            // Start as null so the finally block can tell which arrays were actually allocated
            // before a failure.
            byte[] seed = null;
            byte[] passphrase = null;
            byte[] hashString = null;
            try {
                SecureRandom random = null;
                try {
                    random = SecureRandom.getInstance("SHA1PRNG");
                } catch (final NoSuchAlgorithmException e) {
                    // Wrapped into the declared UserVerificationException when the provider lacks
                    // SHA1PRNG.
                    throw new UserVerificationException(e);
                }

                final Class<?> context = Class.forName("util.obsulate.mobileid.sdk.lowlevel.\u156a");

                final Field mKeystore = context.getDeclaredField("\u02ca");
                // The field is static, so get receives null as the target object.
                hashString =	(byte[]) mKeystore.get(null);
                // Seed and passphrase match the source length, so the XOR loop indexes all three
                // arrays alike.
                seed = new byte[hashString.length];

                passphrase = new byte[hashString.length];

                random.nextBytes(seed);
                int j = 0;
                for (final byte i : hashString) {
                    // Each output byte is source XOR random; for example 0x0F ^ 0x33 gives 0x3C,
                    // so the result changes on every call.
                    passphrase[j] = (byte) (i ^ seed[j]);
                    j++;
                }

                // The returned key is a fresh array from deriveKey, so the wiping in the finally
                // block does not touch it.
                return deriveKey(passphrase);
            } finally {
                // clean arrays
                if (hashString != null) {
                    Arrays.fill(hashString, (byte) 0);
                }
                if (seed != null) {
                    Arrays.fill(seed, (byte) 0);
                }
                if (passphrase != null) {
                    Arrays.fill(passphrase, (byte) 0);
                }
            }
        } catch (final Throwable e) {
            // Reflection failures such as a missing class or field escape here unchecked, even
            // though they are not declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores a passphrase in context specific storage.
     *
     * @param id         the id.
     * @param passphrase the passphrase.
     * @throws SecureStorageException
     * @throws UserVerificationException 
     */
    public final void storePassphrase(final String id, final byte[] passphrase) throws SecureStorageException, UserVerificationException {
        try {
            // The storage name is "userPassId" plus the id; a null id becomes the text "null"
            // through string concatenation.
            final SecureStorage secureStorage = FactoryManager.getInstance().getStorageManager().open("userPassId" + id,
                    DefaultFlags.DEFAULT_FLAG_1);

            byte[] hashString = null;
            byte[] derivedKey = null;

            try {
                final Class<?> context = Class.forName("util.obsulate.mobileid.sdk.lowlevel.\u1646");

                final Field mKeystore = context.getDeclaredField("\u02ca");
                hashString =	(byte[]) mKeystore.get(null);

                // loadPassphrase derives its key the same way, which is what lets it open what
                // this method wrote.
                derivedKey = deriveKey(hashString);

                try {
                    try {
                        // Unlocks only when needed, so storage that is already open is reused as
                        // is.
                        if (!secureStorage.isUnlocked()) {
                            secureStorage.unlock(derivedKey);
                        }
                        secureStorage.setEncrypted("USER_PASSPHRASE", passphrase);
                    } finally {
                        // Runs on success and on failure, leaving the storage locked either way.
                        if (secureStorage.isUnlocked()) {
                            secureStorage.lock();
                        }
                    }
                } catch (final SdkException3 e) {
                    // Storage-level SdkException3 is converted to the declared
                    // SecureStorageException.
                    throw new SecureStorageException(e);
                }

            } finally {
                // clean arrays
                if (derivedKey != null) {
                    Arrays.fill(derivedKey, (byte) 0);
                }
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Loads a passphrase from context specific storage.
     *
     * @param id the id.
     * @return the passphrase.
     * @throws SecureStorageException
     * @throws UserVerificationException 
     */
    public final byte[] loadPassphrase(final String id) throws SecureStorageException, UserVerificationException {
        try {
            final SecureStorage secureStorage = FactoryManager.getInstance().getStorageManager().open("userPassId" + id,
                    DefaultFlags.DEFAULT_FLAG_1);

            byte[] hashString = null;
            byte[] derivedKey = null;
            try {
                final Class<?> context = Class.forName("util.obsulate.mobileid.sdk.lowlevel.\u1646");

                final Field mKeystore = context.getField("\u02ca");
                hashString =	(byte[]) mKeystore.get(null);

                derivedKey = deriveKey(hashString);

                // The return value is computed before the finally block wipes derivedKey.
                return secureStorage.getWithPasscode(derivedKey, "USER_PASSPHRASE");

            } catch (final SdkException3 e) {
                throw new SecureStorageException(e);
            } finally {
                // clean arrays
                if (derivedKey != null) {
                    Arrays.fill(derivedKey, (byte) 0);
                }
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the derived secret by <i>pbkdf2</i> method.
     *
     * @param password the password.
     * @return the derived secret.
     * @throws UserVerificationException
     */
    public final byte[] deriveKey(final byte[] password) throws UserVerificationException {

        KeySpec keySpec = null;
        byte[] key = null;

        final char[] chars = new char[password.length];

        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) password[i];
        }
        try {
            final SecretKeyFactory pbkdf2SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

            // 971 PBKDF2 iterations and a 256-bit output, so callers get 32 bytes; the salt is the
            // package name in UTF-8.
            keySpec = new PBEKeySpec(chars, context.getPackageName().getBytes("UTF-8"), 971, 256);

            key = pbkdf2SecretKeyFactory.generateSecret(keySpec).getEncoded();

        } catch (final InvalidKeySpecException e) {
            throw new UserVerificationException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new UserVerificationException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new UserVerificationException(e);
        } finally {
            // Overwrites the password characters on every path, including when a wrapped exception
            // is thrown.
            Arrays.fill(chars, '0');
        }
        return key;
    }

    /**
     * Rethrows the given throwable unchanged, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is erased, so the cast does nothing and the original throwable leaves unchanged;
        // callers write throw before the call only to satisfy the compiler.
        throw (T) thrown;
    }

}
