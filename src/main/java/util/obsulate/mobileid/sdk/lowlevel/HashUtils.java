package util.obsulate.mobileid.sdk.lowlevel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * <p>This class provides frequent hash related operations.</p>
 */
public final class HashUtils {

    /**
     * <p>Derives a secret byte array from a given password.</p>
     * @param password Password used for deriving.
     * @param salt Salt used for deriving.
     * @param count Iteration count of deriving.
     * @param length Derived key's expected key size in bits.
     * @return Derived key.
     * @throws FrameException If derivation fails.
     */
    public static byte[] deriveKeyPbkdf2(byte[] password, byte[] salt, int count, int length) throws FrameException {

        // Empty or null password or salt is rejected before derivation; count and length are
        // passed on unchecked.
        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        }

        PKCS5S2ParametersGenerator pkcs5S2ParametersGenerator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        pkcs5S2ParametersGenerator.init(password, salt, count);
        // length is in bits, so 256 gives a 32-byte key.
        KeyParameter key = (KeyParameter) pkcs5S2ParametersGenerator.generateDerivedMacParameters(length);
        return key.getKey();
    }

    /**
     * <p>Generates a sha256Hmac digest of a given data.</p>
     * @param fileHmacKey Hmac key to apply in the digest.
     * @param start Start point to include in the digest generation.
     * @param lengthOfBytes Indicates how far to take data in the digest generation.
     * @param data Data use to generate the digest.
     * @return Digest generated of the given data.
     * @throws FrameException If generation fails.
     */
    public static byte[] hmacSha256(byte[] fileHmacKey, int start, int lengthOfBytes, byte[] data) throws FrameException {
        try {
            // Only the key bytes from start to start + lengthOfBytes are used, so a larger buffer
            // can hold the key.
            SecretKeySpec sks = new SecretKeySpec(fileHmacKey, start, lengthOfBytes, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sks);
            return mac.doFinal(data);

        } catch (Exception ex) {
            throw new FrameException("Unable to generate SHA256 data.");
        }
    }

    /**
     * <p>Generates SHA-256 digest of a given data.</p>
     * @param data Data use to generate the digest.
     * @return Digest generated of the given data.
     * @throws FrameException If generation fails.
     */
    public static byte[] sha256(byte[] data) throws FrameException {

        try {
            // Null or empty data is rejected instead of hashing to the digest of nothing.
            if ((data != null && data.length > 0) && "SHA-256".length() > 0) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(data);
                return messageDigest.digest();
            } else {
                throw new FrameException("Either one of your parameters is empty or null");
            }
        } catch (NoSuchAlgorithmException algo) {
            throw new FrameException("Unable to generate SHA256 data.");
        }
    }
}
