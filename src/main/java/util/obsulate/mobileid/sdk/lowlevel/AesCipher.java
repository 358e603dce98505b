/*
 * Encrypts or decrypts byte arrays with AES in CBC mode without padding. Both public methods hand
 * their arguments to one private routine, and a flag picks the direction. Bad arguments are
 * rejected up front with IllegalArgumentException. Failures reported by the JCE are rewrapped into
 * the checked CryptoException with a short reason. The methods are static and keep no state, so
 * calls need no particular order.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * Lazily created singleton; the static encrypt and decrypt methods never use it.
     */
    private static AesCipher instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] key, byte[] plain, byte[] iv) throws CryptoException {
        return crypt(key, plain, iv, true);
    }

    /**
     * Shared body of encrypt and decrypt; doEncrypt selects ENCRYPT_MODE or DECRYPT_MODE, and
     * every other step is identical.
     */
    private static byte[] crypt(byte[] key, byte[] data, byte[] iv, boolean doEncrypt) throws CryptoException {

        if ((key == null || key.length == 0) || (data == null || data.length == 0)) {
            throw new IllegalArgumentException("Key or data should not be null or empty!");
        }

        // AES accepts only 128-, 192- and 256-bit keys, which are 16, 24 or 32 bytes.
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("Key length has to be either 16, 24, or 32!");
        }

        if (iv == null) {
            throw new IllegalArgumentException("iv can't be null");
        }
        // CBC needs an IV exactly one AES block long, which is 16 bytes.
        if (iv.length != 16) {
            throw new IllegalArgumentException("iv length has to be 16!");
        }

        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

        try {
            // With NoPadding the data length must be a multiple of 16, or doFinal fails with
            // IllegalBlockSizeException, reported as "invalid block size". For example, 32 bytes
            // in gives 32 bytes out, while 20 bytes fails.
            final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            cipher.init(doEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    keySpec,
                    new IvParameterSpec(iv));

            // The output is the same length as the input, because no padding is added or stripped.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("invalid algorithm", e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException("invalid padding", e);
        } catch (InvalidKeyException e) {
            throw new CryptoException("invalid key", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException("invalid algorithm parameters", e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException("invalid block size", e);
        } catch (BadPaddingException e) {
            throw new CryptoException("bad padding", e);
        }
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted, byte[] iv) throws CryptoException {
        return crypt(key, encrypted, iv, false);
    }
}
