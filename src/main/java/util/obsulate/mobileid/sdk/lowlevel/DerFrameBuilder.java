/*
 * Builds the two DER frames of the protocol from Spongy Castle ASN.1 types. The session frame
 * names an RSA public key by its SHA-1 key identifier and carries a seed and salt,
 * RSA-OAEP-encrypted under that key. The message frame derives a 16-byte AES key by HMAC-SHA256
 * over a nonce block, encrypts the padded plaintext with it, and tags the result with a handle
 * hash. Both builders are static and share only the constants, so neither depends on the other
 * being called first.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERApplicationSpecific;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectKeyIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.digests.SHA1Digest;

final class DerFrameBuilder {


    private RsaCipher rsaCipher;
    private AesCipher aesCipher;

    private static final ASN1ObjectIdentifier HMAC_SHA256_OID =
            PKCSObjectIdentifiers.id_hmacWithSHA256;

    private static final ASN1ObjectIdentifier AES_CBC_OID =
            NISTObjectIdentifiers.id_aes128_CBC;

    /**
     * Both frame content-type OIDs branch from this root, so changing it changes both frames.
     */
    private static final ASN1ObjectIdentifier ROOT_OID =
            new ASN1ObjectIdentifier("1.3.6.1.4.1.31746");

    private static final ASN1ObjectIdentifier SESSION_FRAME_OID =
            ROOT_OID.branch("3.1.1.1");

    private static final ASN1ObjectIdentifier REQUEST_FRAME_OID =
            ROOT_OID.branch("3.1.1.2");

    private static final ASN1ObjectIdentifier RSA_OAEP_OID =
            new ASN1ObjectIdentifier("1.2.840.113549.1.1.7");

    private static final AlgorithmIdentifier RSA_OAEP_ALGORITHM =
            new AlgorithmIdentifier(RSA_OAEP_OID);

    /**
     * K is the number of HMAC-SHA256 output bytes kept as the AES key (16 of 32, matching the
     * AES-128 OID). M is the AES block size, used as the IV length and the padding unit.
     */
    private static final int K = 16;
    private static final int M = 16;

    private static final byte[] ZERO_IV = new byte[M];

    /**
     * Default constructor.
     */
    DerFrameBuilder() {
        this.rsaCipher = RsaCipher.getInstance();
        this.aesCipher = AesCipher.getInstance();
    }

    static DERSequence buildSessionFrame(PublicKey publicKey, byte[] seed, byte[] salt) throws MobileIdException {

        // Build OAEP content

        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(
                ASN1Sequence.getInstance(publicKey.getEncoded()));

        // Only the BIT STRING contents of the key are hashed, not the whole SubjectPublicKeyInfo,
        // so the identifier depends on the key bits alone.
        byte[] data1 = subjectPublicKeyInfo.getPublicKeyData().getBytes();
        if (null == data1) {
            throw new IllegalArgumentException("Data should not be null");
        }
        SHA1Digest sha1Digest = new SHA1Digest();
        sha1Digest.update(data1, 0, data1.length);
        byte[] subjectKeyIdentifier = new byte[sha1Digest.getDigestSize()];
        sha1Digest.doFinal(subjectKeyIdentifier, 0);

        SubjectKeyIdentifier identifier = new SubjectKeyIdentifier(subjectKeyIdentifier);

        ASN1Encodable[] oaepData = {
                new DEROctetString(seed),
                new DEROctetString(salt)
        };

        DERApplicationSpecific derApplicationSpecific = null;
        try {
            // Application tag 2, constructed, wraps SEQUENCE { seed, salt }. Its full DER encoding
            // is the single RSA-OAEP input, so it must fit the key's OAEP size limit or encryption
            // fails.
            derApplicationSpecific = new DERApplicationSpecific(true, 2,
                    new DERSequence(oaepData));
        } catch (IOException e) {
            throw new MobileIdException("Unable to encode", e);
        }
        byte[] oaep;
        try {
            // Any failure here, including CryptoException, is rethrown as MobileIdException.
            oaep = RsaCipher.encrypt(publicKey,
                    derApplicationSpecific.getEncoded());
        } catch (Exception e) {
            throw new MobileIdException("Error on building session frame");
        }

        DEROctetString oaep2 = new DEROctetString(oaep);

        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
                SESSION_FRAME_OID, RSA_OAEP_ALGORITHM, oaep2);

        ASN1Encodable[] sessionFrameData = { identifier, encryptedContentInfo };

        // Result is SEQUENCE { SubjectKeyIdentifier, EncryptedContentInfo }.
        return new DERSequence(sessionFrameData);
    }

    /**
     * Returns SEQUENCE { UTF8String handleHash, EncryptedContentInfo }.
     */
    static DERSequence buildMessageFrame(byte[] N, byte[] saltS, byte[] seedS,
                                         byte[] plainText, String handleHash)
            throws CryptoException, InvalidKeyException, NoSuchAlgorithmException, MobileIdException {

        DERUTF8String derutf8String = new DERUTF8String(handleHash);

        // Layout is 1, 1, 0, then N, then saltS. For example, a 16-byte N and an 8-byte saltS give
        // 27 bytes: bytes 0 to 2 are the prefix, bytes 3 to 18 are N, and bytes 19 to 26 are
        // saltS.
        byte[] concatenatedNonceData = new byte[saltS.length + 3 + N.length];
        concatenatedNonceData[0] = 1;
        concatenatedNonceData[1] = 1;
        concatenatedNonceData[2] = 0;

        System.arraycopy(N, 0, concatenatedNonceData, 3, N.length);
        System.arraycopy(saltS, 0, concatenatedNonceData, N.length + 3, saltS.length);

        // seedS is the HMAC key, and HmacSha256 rejects a null or empty key. The data is never
        // empty because of the three-byte prefix.
        byte[] hmacSha256 = HmacSha256.compute(seedS, concatenatedNonceData);

        byte[] TS = new byte[K];
        System.arraycopy(hmacSha256, 0, TS, 0, TS.length);

        // The full 32-byte digest is wiped once its first K bytes have been copied into TS.
        ByteArrays.wipe(hmacSha256);

        DEROctetString derOctetString = new DEROctetString(plainText);
        byte[] b2Data = null;
        try {
            // The plaintext is wrapped as an octet string first, so its DER length prefix marks
            // where the real data ends before the random padding.
            b2Data = derOctetString.getEncoded("DER");
        } catch (IOException e) {
            throw new MobileIdException("error in get encoded api");
        }

        SecureRandom secureRandom = null;
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            throw new MobileIdException("No such algorithm");
        }

        // Pad with random bytes up to the next block boundary
        int paddedLength = b2Data.length;
        // The length is rounded up to a multiple of M. For example, 37 bytes gives ceil(37/16) =
        // 3, so 48 - 37 = 11 padding bytes, while 32 bytes gives 0. The zero-length branch is
        // never taken here because a DER encoding is at least two bytes.
        int padLength = (paddedLength == 0 ? M : (int) Math
                .ceil(paddedLength / (double) M) * M - paddedLength);

        byte[] paddedData;

        if (padLength == 0)
            paddedData = b2Data.clone();
        else {
            paddedData = new byte[b2Data.length + padLength];
            byte[] paddingData = new byte[padLength];
            secureRandom.nextBytes(paddingData);

            System.arraycopy(b2Data, 0, paddedData, 0, b2Data.length);

            System.arraycopy(paddingData, 0, paddedData, b2Data.length, paddingData.length);
        }

        // The key is TS, with the shared ZERO_IV. The ciphertext is then labelled with
        // REQUEST_FRAME_OID and AES_CBC_OID.
        byte[] encryptedContent = AesCipher.encrypt(TS, paddedData, ZERO_IV);

        AlgorithmIdentifier decPledgeIdentifier = new AlgorithmIdentifier(
                AES_CBC_OID);

        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
                REQUEST_FRAME_OID, decPledgeIdentifier,
                new DEROctetString(encryptedContent));

        ASN1Encodable[] requestFrameData = { derutf8String,
                encryptedContentInfo };

        return new DERSequence(requestFrameData);
    }

}
