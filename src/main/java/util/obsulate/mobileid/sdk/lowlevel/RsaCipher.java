package util.obsulate.mobileid.sdk.lowlevel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Helper for encrypting data using RSA/ECB/OAEPWithSHA1AndMGF1Padding cipher.
 */
public final class RsaCipher {

    private static RsaCipher instance;

    static {
        // Runs once at class load and puts the SpongyCastle provider first in the JVM-wide
        // provider list. Later Cipher lookups anywhere in the process prefer it.
        Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
    }

    /**
     * Gets an instance of {@link RsaCipher}.
     *
     * @return an instance of {@link RsaCipher}.
     */
    public synchronized static RsaCipher getInstance() {
        // Created lazily under the class lock. The instance holds no state, since encrypt and
        // doEncrypt are static.
        if (instance == null) {
            instance = new RsaCipher();
        }
        return instance;
    }

    /**
     * Constructs an {@link RsaCipher} object.
     */
    private RsaCipher() {
    }

    /**
     * Encrypts data using RSA/ECB/OAEPWithSHA1AndMGF1Padding scheme.
     *
     * @param publicKey
     *            the RSA public key.
     * @param data
     *            the data to encrypt.
     * @return the encrypted data.
     * @throws CryptoException General encryption failure.
     */
    private static byte[] doEncrypt(final PublicKey publicKey,
            final byte[] data)
                    throws CryptoException {

        // A null key or null data raises IllegalArgumentException, not CryptoException.
        if (publicKey == null || data == null) {
            throw new IllegalArgumentException(
                    "Key or data should not be null!");
        }

        byte[] encryptedData;
        try {
            // A new Cipher is created on every call, so concurrent callers share no cipher state.
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            c.init(Cipher.ENCRYPT_MODE, publicKey);
            // Data above the OAEP limit throws IllegalBlockSizeException, reported as
            // CryptoException. With SHA-1 and a 2048-bit key the limit is 256 - 2*20 - 2 = 214
            // bytes.
            encryptedData = c.doFinal(data);

        } catch (final NoSuchAlgorithmException e) {
            throw new CryptoException("invalid algorithm", e);
        } catch (final NoSuchPaddingException e) {
            throw new CryptoException("no such padding", e);
        } catch (final InvalidKeyException e) {
            throw new CryptoException("invalid key", e);
        } catch (final IllegalBlockSizeException e) {
            throw new CryptoException("invalid block size", e);
        } catch (final BadPaddingException e) {
            throw new CryptoException("bad padding", e);
        }
        return encryptedData;
    }

    /**
     * Encrypt a byte array of data with the given public key.
     *
     * @param publicKey
     *            the RSA public key.
     * @param data
     *            the data to encrypt.
     * @return a byte[] of cipher data.
     *
     * @throws CryptoException
     *             General encryption failure.
     */
    public static byte[] encrypt(final PublicKey publicKey,
            final byte[] data)
                    throws CryptoException {
        return doEncrypt(publicKey, data);
    }
}
