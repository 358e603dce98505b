package util.obsulate.mobileid.sdk.lowlevel;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * Helper to create an HMAC SHA-256 digest.
 */
public final class HmacSha256 {

    /**
     * Computes an HMAC SHA-256 digest.
     *
     * @param key
     *            the HMAC key.
     * @param data
     *            the data to process.
     * @return an HMAC SHA-256 digest.
     */
    public static byte[] compute(byte[] key, final byte[] data) {

        // A null or empty key is rejected. A null data array fails on the length check below with
        // NullPointerException, not IllegalArgumentException.
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("Invalid key");
        }

        if (data.length == 0) {
            throw new IllegalArgumentException("Invalid data");
        }

        KeyParameter keyParameter = new KeyParameter(key, 0, key.length);

        // The digest
        SHA256Digest messageDigest256 = new SHA256Digest();

        // the hmac obj
        HMac hmac = new HMac(messageDigest256);

        // initialize the hmac with the key
        hmac.init(keyParameter);

        // process the data
        hmac.update(data, 0, data.length);

        // write the hmac in a buffer
        byte[] buf = new byte[messageDigest256.getDigestSize()];

        // complete the hmac
        hmac.doFinal(buf, 0);

        // Always 32 bytes, the SHA-256 digest size.
        return buf;
    }
}
