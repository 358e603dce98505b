/*
 * Builds encrypted, MAC-protected DER request frames and parses the matching response frames,
 * using per-session keys held in SessionKeys. createSession draws a random version and keys.
 * buildRequest advances the session nonce, then wraps a header, an RSA-protected key block and the
 * content in an application-tagged sequence with an HMAC-SHA256 over header and content.
 * parseResponse checks the tag, version, sequence-number length and status, verifies the response
 * HMAC with a separately derived key, then AES-decrypts the payload. The same SessionKeys must be
 * passed to both calls, because the response keys are derived from its key, nonce and secrets.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERApplicationSpecific;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.util.Arrays;

public final class DepFrameCodec {

    /**
     * The content encryption algorithm of a response must equal AES_ALGORITHM_ID, built from this
     * identifier.
     */
    private static final ASN1ObjectIdentifier AES_CBC_OID = NISTObjectIdentifiers.id_aes128_CBC;
    private static final AlgorithmIdentifier AES_ALGORITHM_ID = new AlgorithmIdentifier(AES_CBC_OID);
    private static final ASN1ObjectIdentifier HMAC_SHA256_OID = PKCSObjectIdentifiers.id_hmacWithSHA256;
    /**
     * The contentType a response's EncryptedContentInfo must carry; set in the static block as a
     * branch under ROOT_OID.
     */
    private static final ASN1ObjectIdentifier ENCRYPTED_CONTENT_TYPE_OID;
    private static final ASN1ObjectIdentifier ROOT_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.31746");
    private DerFrameBuilder sequenceBuilder;
    private AesCipher aesCipher;

    /**
     * Private, so instances are created only inside buildRequest and parseResponse.
     */
    private DepFrameCodec() {
        this.sequenceBuilder = new DerFrameBuilder();
        this.aesCipher = AesCipher.getInstance();
    }

    static {
        ENCRYPTED_CONTENT_TYPE_OID = ROOT_OID.branch("3.1.1.2");
    }

    /**
     * Checks the key, then assembles the frame. The key must be an RSAPublicKey with a non-null
     * exponent and a modulus of at least 2048 bits; each failed check throws
     * IllegalArgumentException before the session is touched. Any exception while building is
     * wrapped in MobileIdException.
     */
    private static BuiltRequest buildBuiltRequest(PublicKey rsaPublicKey, String contentType, byte[] content, Wipeable wipeable) throws MobileIdException {
        if (rsaPublicKey == null) {
            throw new IllegalArgumentException("Invalid rsa public key");
        } else if (contentType == null) {
            throw new IllegalArgumentException("Content type must not be null");
        } else if (content == null) {
            throw new IllegalArgumentException("Content must not be null");
        } else if (!(rsaPublicKey instanceof RSAPublicKey)) {
            throw new IllegalArgumentException("Invalid public keyalg");
        } else if (((RSAPublicKey) rsaPublicKey).getPublicExponent() == null) {
            throw new IllegalArgumentException("Invalid rsa exponent");
        } else if (((RSAPublicKey) rsaPublicKey).getModulus() == null) {
            throw new IllegalArgumentException("Invalid rsa modulus");
        } else if (new BigInteger(((RSAPublicKey) rsaPublicKey).getModulus().toByteArray()).bitLength() < 2048) {
            throw new IllegalArgumentException("Invalid rsa exponent");
        } else {
            // wipeable must be a SessionKeys. nextNonce runs before the nonce is read, so each
            // request frame and its MAC key use a fresh nonce.
            SessionKeys sessionKeys = (SessionKeys) wipeable;
            sessionKeys.nextNonce();
            byte[] firstKey;
            ASN1Object derApplicationSpecific;
            try {
                ASN1Integer versionElement = new ASN1Integer(sessionKeys.getVersion());
                ASN1OctetString keyElement = new DEROctetString(sessionKeys.getKey());
                ASN1OctetString nonceElement = new DEROctetString(sessionKeys.getNonce());
                // The current time in milliseconds as 8 big-endian bytes.
                ASN1OctetString timestampElement = new DEROctetString(ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array());
                ASN1Encodable hmacAlgorithm = new AlgorithmIdentifier(HMAC_SHA256_OID);
                ASN1Encodable[] headerElements = new ASN1Encodable[5];
                headerElements[0] = versionElement;
                headerElements[1] = keyElement;
                headerElements[2] = nonceElement;
                headerElements[3] = timestampElement;
                headerElements[4] = hmacAlgorithm;
                // Header order is version, session key, nonce, timestamp, then the HMAC algorithm
                // identifier.
                ASN1Sequence headerSequence = new DERSequence(headerElements);
                firstKey = sessionKeys.getFirstKey();
                byte[] secondKey = sessionKeys.getSecondKey();
                ASN1Sequence keySequence = DerFrameBuilder.buildSessionFrame(rsaPublicKey, firstKey, secondKey);
                ASN1Sequence contentSequence = DerFrameBuilder.buildMessageFrame(sessionKeys.getKey(), sessionKeys.getNonce(), firstKey, content, contentType);
                // The first key is wiped once both the key block and the content frame that use it
                // are built.
                ByteArrays.wipe(firstKey);
                // Request MAC keys use direction byte 1 and responses are checked with byte 2, so
                // the two directions get different keys.
                byte[] macKey = deriveMacKey(sessionKeys.getNonce(), sessionKeys.getKey(), (byte) 1, secondKey);
                ByteArrays.wipe(secondKey);
                // The HMAC covers the DER encodings of the header and content sequences only, not
                // the RSA key block.
                ASN1OctetString hmacElement = new DEROctetString(computeHmacOfObjects(macKey, "HmacSHA256", headerSequence, contentSequence));
                ASN1Encodable[] frameElementsBuilder;
                frameElementsBuilder = new ASN1Encodable[4];
                frameElementsBuilder[0] = headerSequence;
                frameElementsBuilder[1] = keySequence;
                frameElementsBuilder[2] = contentSequence;
                frameElementsBuilder[3] = hmacElement;
                // The outer wrapper is a constructed application tag 0 around header, key block,
                // content and HMAC; responses are expected to carry tag 1.
                derApplicationSpecific = new DERApplicationSpecific(true, 0, new DERSequence(frameElementsBuilder));
            } catch (Exception e) {
                throw new MobileIdException("Unable to construc DEP request frame", e);
            }
            byte[] data = encodeDer(derApplicationSpecific);
            return new BuiltRequest(sessionKeys, data);
        }
    }

    /**
     * A DER encoding failure becomes a MobileIdException without its cause.
     */
    private static byte[] encodeDer(ASN1Object asn1Object) throws MobileIdException {
        try {
            return asn1Object.getEncoded("DER");
        } catch (IOException e) {
            throw new MobileIdException("Unable to get encoded DER.");
        }
    }

    /**
     * Derives a 16-byte key as the first half of HMAC-SHA256, keyed by secret, over 0x02, b, 0x00,
     * then key, then nonce. E.g. a 16-byte key and an 8-byte nonce give a 27-byte input, and the
     * 32-byte MAC is cut to 16 bytes.
     */
    private static byte[] deriveMacKey(byte[] nonce, byte[] key, byte b, byte[] secret) throws MobileIdException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] input = new byte[((key.length + 3) + nonce.length)];
        input[0] = (byte) 0x02;
        input[1] = b;
        input[2] = (byte) 0;
        System.arraycopy(key, 0, input, 3, key.length);
        System.arraycopy(nonce, 0, input, key.length + 3, nonce.length);
        byte[] mac = HmacSha256.compute(secret, input);
        byte[] derived = new byte[16];
        System.arraycopy(mac, 0, derived, 0, 16);
        return derived;
    }

    /**
     * Exactly the first two objects are DER-encoded and MACed in order; any further arguments are
     * ignored.
     */
    private static byte[] computeHmacOfObjects(byte[] key, String algorithm, ASN1Object... objects) throws MobileIdException {
        byte[][] encoded = new byte[2][];
        int i = 0;
        while (i < 2) {
            encoded[i] = encodeDer(objects[i]);
            i++;
        }
        return computeHmac(key, algorithm, encoded);
    }

    /**
     * Feeds parts[0] and then parts[1] into a new Mac; the algorithm name is also used as the key
     * spec algorithm. An unavailable algorithm or a rejected key becomes a MobileIdException.
     */
    private static byte[] computeHmac(byte[] key, String algorithm, byte[]... parts) throws MobileIdException {
        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
            try {
                mac.init(new SecretKeySpec(key, algorithm));
                for (int i = 0; i < 2; i++) {
                    mac.update(parts[i]);
                }
                return mac.doFinal();
            } catch (InvalidKeyException e) {
                throw new MobileIdException("Invalid mac key");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new MobileIdException("Mac algo not supported!");
        }
    }

    /**
     * Works like deriveMacKey with the fixed prefix 0x01, 0x02, 0x00 and gives the key that
     * decrypts response content. The full MAC is then overwritten with 0xFF, leaving only the
     * 16-byte copy.
     */
    private static byte[] deriveResponseKey(byte[] nonce, byte[] key, byte[] secret) throws MobileIdException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] input = new byte[((key.length + 3) + nonce.length)];
        input[0] = (byte) 1;
        input[1] = (byte) 2;
        input[2] = (byte) 0;
        System.arraycopy(key, 0, input, 3, key.length);
        System.arraycopy(nonce, 0, input, key.length + 3, nonce.length);
        byte[] mac = HmacSha256.compute(secret, input);
        byte[] derived = new byte[16];
        System.arraycopy(mac, 0, derived, 0, 16);
        for (int i = 0; i < mac.length; i++) {
            mac[i] = (byte) 255;
        }
        return derived;
    }

    private static ParsedResponse parseResponseFrame(byte[] data, Wipeable wipeable) throws MobileIdException {
        if (wipeable == null) {
            throw new IllegalArgumentException("Session should not be null");
        } else if (data == null) {
            throw new IllegalArgumentException("Response data should not be null");
        } else {
            ASN1InputStream inputStream = new ASN1InputStream(data);
            try {
                ASN1Sequence frameSeq;
                SessionKeys sessionKeys = (SessionKeys) wipeable;
                // The first DER object must be application-specific; it is null when data holds no
                // object.
                DERApplicationSpecific x = (DERApplicationSpecific) inputStream.readObject();

                if(x == null){
                    throw new MobileIdException("DER decoding failed!");
                }

                int tag = x.getApplicationTag();

                // Only tag 1 is accepted as a response; any other tag throws.
                if (tag == 1) {
                    int version;
                    frameSeq = DERSequence.getInstance(x.getObject());
                    ASN1Sequence headerSequence = (ASN1Sequence) frameSeq.getObjectAt(0);
                    ASN1Integer versionElement = (ASN1Integer) headerSequence.getObjectAt(0);
                    version = versionElement.getValue().intValue();
                    if (version != sessionKeys.getVersion()) {
                        throw new MobileIdException("Unsupported protocol version: " + versionElement);
                    }
                    // The second header element is the sequence number and must be exactly 4
                    // bytes.
                    byte[] respSeqNum = ((DEROctetString) headerSequence.getObjectAt(1)).getOctets();
                    if (respSeqNum.length != 4) {
                        throw new MobileIdException("Invalid sequence number length: " + respSeqNum.length);
                    }
                    ASN1Integer statusElement = (ASN1Integer) headerSequence.getObjectAt(2);
                    int respCode = statusElement.getValue().intValue();

                    // A nonzero status returns at once with the mapped ErrorCode and no content
                    // type or content, before any HMAC or decryption step.
                    if(respCode != 0){
                        return new ParsedResponse(errorCodeToResult(statusElement.getValue().intValue()), null, null);
                    }

                    // Frame elements 1 and 2 are tagged objects holding the content sequence and
                    // the HMAC octets.
                    DERTaggedObject contentOpt = (DERTaggedObject) frameSeq.getObjectAt(1);
                    ASN1Sequence contentSeq = (ASN1Sequence) contentOpt.getObject();
                    DERTaggedObject hmacOpt = (DERTaggedObject) frameSeq.getObjectAt(2);
                    DEROctetString hmacElement = (DEROctetString) hmacOpt.getObject();

                    byte[] secondKey = sessionKeys.getSecondKey();
                    byte[] macKey = deriveMacKey(sessionKeys.getNonce(), sessionKeys.getKey(), (byte) 2, secondKey);
                    ByteArrays.wipe(secondKey);
                    // The MAC covers the header and the whole tagged content object, tag included,
                    // and is compared with the received octets; a mismatch throws "Illegal HMAC!".
                    if (Arrays.areEqual(computeHmacOfObjects(macKey, "HmacSHA256", headerSequence, contentOpt), hmacElement.getOctets())) {
                        // The content sequence holds a UTF8 content type, then an
                        // EncryptedContentInfo.
                        DERUTF8String responseContentType = (DERUTF8String) contentSeq.getObjectAt(0);

                        EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(contentSeq.getObjectAt(1));
                        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();

                        if (contentEncryptionAlgorithm != null && contentEncryptionAlgorithm.equals(AES_ALGORITHM_ID)) {
                            ASN1ObjectIdentifier contentType = encryptedContentInfo.getContentType();
                            if (contentType.equals(ENCRYPTED_CONTENT_TYPE_OID)) {
                                ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();
                                byte[] iv = new byte[16];
                                byte[] firstKey = sessionKeys.getFirstKey();
                                byte[] contentKey = deriveResponseKey(sessionKeys.getNonce(), sessionKeys.getKey(), firstKey);
                                ByteArrays.wipe(firstKey);
                                // The content key comes from deriveResponseKey keyed by the first
                                // key. The decrypted bytes must hold one DER OCTET STRING, whose
                                // octets are the payload.
                                byte[] decrypted = AesCipher.decrypt(contentKey, encryptedContent.getOctets(), iv);
                                ASN1InputStream contentStream = new ASN1InputStream(decrypted);
                                byte[] responseContent = ((ASN1OctetString) contentStream.readObject()).getOctets();
                                contentStream.close();
                                // Status is 0 on this path, so the result here always carries
                                // NO_ERROR.
                                return new ParsedResponse(errorCodeToResult(statusElement.getValue().intValue()), responseContentType.getString(), responseContent);
                            }
                            throw new MobileIdException("Invalid AES encrypted object contentType: " + contentType);
                        }
                        throw new MobileIdException(String.format("Invalid algorithm identifier - expected %s, actual %s", AES_ALGORITHM_ID, contentEncryptionAlgorithm));
                    }
                    throw new MobileIdException("Illegal HMAC!");
                }
                throw new MobileIdException("Invalid response tag: " + tag);
            } catch (IOException e) {
                throw new MobileIdException("IOException not expected", e);
            } catch (CryptoException e) {
                throw new MobileIdException("CryptoException not expected", e);
            } catch (InvalidKeyException e) {
                throw new MobileIdException("InvalidKeyException not expected", e);
            } catch (NoSuchAlgorithmException e) {
                throw new MobileIdException("Unsupported algorithm", e);
            } finally {
                // The input stream is closed on every path, and a failure to close is ignored.
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Maps server status codes to ErrorCode; e.g. 13 gives INVALID_SESSION_IDENTIFIER, and any
     * code not listed, such as 99, falls back to SERVER_ERROR.
     */
    private static ErrorCode errorCodeToResult(int errorCode) {
        ErrorCode result = ErrorCode.SERVER_ERROR;
        switch (errorCode) {
            case 0:
                return ErrorCode.NO_ERROR;
            case 10:
                return ErrorCode.INVALID_REQUEST;
            case 11:
                return ErrorCode.UNSUPPORTED_VERSION;
            case 12:
                return ErrorCode.INVALID_PUBLIC_KEY;
            case 13:
                return ErrorCode.INVALID_SESSION_IDENTIFIER;
            case 14:
                return ErrorCode.INVALID_TIMESTAMP;
            case 20:
                return ErrorCode.SERVER_ERROR;
            default:
                return result;
        }
    }

    /**
     * Takes the session first; the private builder takes it last.
     */
    public static BuiltRequest buildRequest(Wipeable session, PublicKey pk, String contentType, byte[] content) throws MobileIdException {
        new DepFrameCodec();
        return buildBuiltRequest(pk, contentType, content, session);
    }

    /**
     * Throws IllegalArgumentException for a null session or null data.
     */
    public static ParsedResponse parseResponse(byte[] byteArray, Wipeable session) throws MobileIdException {
        new DepFrameCodec();
        return parseResponseFrame(byteArray, session);
    }

    /**
     * Builds SessionKeys from SHA1PRNG output: 4 bytes for the version and four 16-byte keys. If
     * SHA1PRNG is unavailable, a MobileIdException is thrown.
     */
    public static SessionKeys createSession() throws MobileIdException {
        SecureRandom sr;
        try {
            sr = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            throw new MobileIdException("Unsupported algorithm");
        }
        byte[] version = new byte[4];
        byte[] key = new byte[16];
        byte[] first = new byte[16];
        byte[] second = new byte[16];
        byte[] third = new byte[16];

        sr.nextBytes(version);
        sr.nextBytes(key);
        sr.nextBytes(first);
        sr.nextBytes(second);
        sr.nextBytes(third);

        SessionKeys sessionKeys = new SessionKeys(version);
        sessionKeys.storeKeys(key, first, second, third);

        // The local arrays are overwritten with 0xFF after being passed to storeKeys.
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) 255;
        }
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) 255;
        }
        for (int i = 0; i < second.length; i++) {
            second[i] = (byte) 255;
        }
        for (int i = 0; i < third.length; i++) {
            third[i] = (byte) 255;
        }
        return sessionKeys;
    }
}
