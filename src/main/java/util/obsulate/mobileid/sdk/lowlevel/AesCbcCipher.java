/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and ISO 7816-4 padding through Spongy
 * Castle, and produces random IVs and byte strings from a SHA1PRNG SecureRandom. Each public
 * encrypt and decrypt overload checks the key and then passes to processAesCbc, which checks the
 * key length, IV and data and builds a fresh cipher for that one call. The overloads without a
 * length use the whole key array, and those with a length use only its first length bytes. No
 * state is kept between calls.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Debug;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.ISO7816d4Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * <p>This class provides AES CBC Cipher.</p>
 */
public final class AesCbcCipher {

    /**
     * <p>Encrypts a given data using AES CBC cipher.</p>
     *
     * @param key  Cryptographic key
     * @param data Data to encrypt
     * @param iv   Initialization vector
     * @return byte[] Encrypted data.
     */
    public static byte[] encrypt(byte[] key, byte[] data, byte[] iv) throws FrameException {
        // The whole key array becomes the AES key, so its own length must be 16, 24 or 32, as
        // processAesCbc checks.
        if (key == null || key.length == 0 || key == null || key.length == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        } else
            return processAesCbc(key, key.length, iv, data, true);
    }

    /**
     * <p>Encrypts a given data using AES CBC cipher.</p>
     *
     * @param key  Cryptographic key
     * @param data Data to encrypt
     * @param iv   Initialization vector
     * @return byte[] Encrypted data.
     */
    public static byte[] encrypt(byte[] key, int length, byte[] data, byte[] iv) throws FrameException {
        // Only the key is checked here; length, IV and data are checked in processAesCbc.
        if (key == null || key.length == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        } else
            return processAesCbc(key, length, iv, data, true);
    }

    /**
     * <p>Decrypts a given data using AES CBC cipher.</p>
     *
     * @param key  Cryptographic key
     * @param data Data to decrypt
     * @param iv   Initialization vector
     * @return byte[] Decrypted data.
     */
    public static byte[] decrypt(byte[] key, byte[] data, byte[] iv) throws FrameException {
        if (key == null || key.length == 0 || key == null || key.length == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        } else
            return processAesCbc(key, key.length, iv, data, false);
    }

    /**
     * <p>Decrypts a given data using AES CBC cipher.</p>
     *
     * @param key  Cryptographic key
     * @param data Data to decrypt
     * @param iv   Initialization vector
     * @return byte[] Decrypted data.
     */
    public static byte[] decrypt(byte[] key, int length, byte[] data, byte[] iv) throws FrameException {
        if (key == null || key.length == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        } else
            return processAesCbc(key, length, iv, data, false);
    }

    /**
     * Shared by all four public methods; isEncrypt picks the direction passed to cipher.init.
     */
    private static byte[] processAesCbc(byte[] key, int length, byte[] iv, byte[] data, boolean isEncrypt) throws FrameException {
        // Refuses to run while a debugger is attached, before any parameter is looked at.
        if (Debug.isDebuggerConnected()) {
            throw new FrameException("Please remove the debugger");
        }
        if (iv == null) {
            throw new FrameException("Either one of your parameters is empty or null");
        }

        // length must be positive and no larger than the key array, because KeyParameter takes key
        // bytes 0 to length-1; data must hold at least one byte.
        if ((key == null || key.length == 0) || ((data == null || data.length == 0) || length == 0 || length > (0 + key.length)))
            throw new FrameException("Either one of your parameters is empty or null");

        // For example, a 40-byte key with length 32 passes and its first 32 bytes act as an
        // AES-256 key.
        if (!(length == 16 || length == 24 || length == 32)) {
            throw new FrameException("Invalid key exception");
        }
        // CBC needs an IV of exactly one 16-byte AES block.
        if (iv.length != 16) {
            throw new FrameException("Invalid Length");
        }

        CipherParameters param;
        ISO7816d4Padding iso7816d4Padding = new ISO7816d4Padding();
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), iso7816d4Padding);
        param = new ParametersWithIV(new KeyParameter(key, 0, length), iv);
        cipher.init(isEncrypt, param);
        // getOutputSize is an upper bound: encrypting 20 bytes gives 32, and 16 bytes also gives
        // 32, because ISO 7816-4 padding always adds at least one byte.
        byte[] buffer = new byte[cipher.getOutputSize(data.length)];
        // processBytes may hold back the last block, so position can be below data.length; with 16
        // input bytes it is 0 and doFinal writes both output blocks.
        int position = cipher.processBytes(data, 0, data.length, buffer, 0);
        int plen;
        try {
            // On decrypt, doFinal strips the padding and returns only the bytes left; a wrong key
            // or corrupt data usually shows up here as a bad pad.
            plen = cipher.doFinal(buffer, position);
        } catch (DataLengthException e) {
            throw new FrameException("Error in AESCBCISO7816D4Padding algorithm.");
        } catch (IllegalStateException e) {
            throw new FrameException("Error in AESCBCISO7816D4Padding algorithm.");
        } catch (InvalidCipherTextException e) {
            throw new FrameException("Error in AESCBCISO7816D4Padding algorithm.");
        }
        // Trims the buffer to the bytes actually written, which on decrypt is fewer than the
        // output-size bound.
        return org.spongycastle.util.Arrays.copyOfRange(buffer, 0, position + plen);
    }

    /**
     * Returns 16 fresh bytes, the IV length processAesCbc requires.
     */
    public static byte[] generateIv() throws FrameException {
        return secureRandomIv();
    }

    private static byte[] secureRandomIv() throws FrameException {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
            byte bytes[] = new byte[16];
            random.nextBytes(bytes);
            return bytes;
        } catch (NoSuchAlgorithmException e) {
            throw new FrameException("Cannot encrypt/decrypt data");
        }
    }

    /**
     * Returns length random bytes from a new SHA1PRNG instance; a negative length makes the array
     * allocation throw NegativeArraySizeException.
     */
    public static byte[] generateRandomBytes(int length) throws FrameException {
        return secureRandomBytes(length);
    }

    private static byte[] secureRandomBytes(int length) throws FrameException {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
            byte bytes[] = new byte[length];
            random.nextBytes(bytes);
            return bytes;

        } catch (NoSuchAlgorithmException e) {
            throw new FrameException("Unsupported algorithm");
        }
    }
}
