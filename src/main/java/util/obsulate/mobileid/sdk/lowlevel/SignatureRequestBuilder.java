/*
 * Builds the two messages of a text-signing request from one ClientParameters. buildSignedPayload
 * must run first: it fills the random 8-byte nonce and chooses the hash algorithm, keeping both in
 * fields. buildSignatureParams later reads those fields for its digests and its signature block.
 * buildSignedPayload returns PKCS7 encoded attributes over the label text with the pop code
 * inserted. buildSignatureParams returns the request parameter map, whose main value is the hex
 * signature block. Encoding and algorithm failures surface as SdkCryptoException.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature.pkcs.PKCS7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.util.encoders.Hex;

public final class SignatureRequestBuilder {

    final LowLevelServiceImpl context;

    final ClientParameters request;

    /**
     * Refilled with fresh random bytes on each buildSignedPayload call and reused by
     * buildSignatureParams, so both messages of one request carry the same nonce.
     */
    private final byte[] nonce = new byte[8];

    /**
     * Stays null until buildSignedPayload has run, and buildSignatureParams dereferences it, so
     * that call has to come second.
     */
    private HashAlgorithm keyParams;

    public SignatureRequestBuilder(LowLevelServiceImpl context, ClientParameters _request) {
        this.context = context;
        request = _request;
    }

    public final byte[] buildSignedPayload(String popCode)
            throws SdkCryptoException {
        byte[] bytes;
        Integer flags = request.getVersion();
        try {
            String text = request.getLabel();
            // The pop code replaces the first %POPCODE% placeholder, cutting out its 9 characters,
            // and is appended when there is no placeholder. For example, "Sign %POPCODE% now" with
            // "1234" gives "Sign 1234 now". A null pop code leaves the label unchanged.
            if (popCode != null) {
                int pos = text.indexOf("%POPCODE%");
                text = pos >= 0
                        ? text.substring(0, pos)
                        + popCode + text.substring(pos + 9)
                        : text + popCode;
            }
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SdkCryptoException(e.getMessage(), e);
        }

        SecureRandom secrand = new SecureRandom();
        secrand.nextBytes(nonce);

        // The hash OID and the digest algorithm are both chosen from the request's version value.
        ASN1ObjectIdentifier oid = SignatureUtils.getHashAlgorithmOid(flags);
        keyParams = SignatureUtils.getHashAlgorithm(flags);

        try {
            return PKCS7.makeEncodedAAs(
                    null, null, nonce, bytes, oid);
        } catch (GeneralSecurityException | IOException e) {
            throw new SdkCryptoException(e.getMessage(), e);
        }
    }


    public final HashMap buildSignatureParams(PublicKey pubKey,
                                              byte[] _signedData, CryptoEngineType _engine, String[] _flow
    ) throws SdkCryptoException {
        byte[] bytes;
        // The limit is unboxed in the bit tests below, so a null limit throws a
        // NullPointerException there.
        Integer flags = request.getLimit();
        try {
            bytes = request.getLabel().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SdkCryptoException(e.getMessage(), e);
        }
        String code = request.getName();
        String id = request.getId();
        context.obtainSecureChannel();
        boolean rooted = (com.welrotec.android.root.internal.RootDetector.isRooted()) || (com.welrotec.android.root.internal.RootDetector.hasRootFiles());
        // Bit 0x2 adds the key digest, 0x8 the settings hash, 0x20 the clear marker, 0x4 the final
        // flag, 0x1 the embedded label and 0x10 the label digest. For example, limit 0x13 sets
        // 0x10, 0x2 and 0x1, so it gives a key digest, an embedded label and a label digest.
        boolean includeKeyDigest = ((flags & 2) > 0);
        boolean includeSettings = ((flags & 8) > 0);
        boolean clearForVersion = ((flags & 0x20) > 0);
        boolean finalFlag = ((flags & 0x4) > 0);
        boolean localize = ((flags & 0x1) > 0);
        int labelDigestFlag = flags & 0x10;
        boolean includeLabelDigest = (labelDigestFlag > 0);

        try {
            // One MessageDigest serves both digests. Each digest() call resets it, so the label
            // digest is not mixed with the key digest.
            MessageDigest digest = MessageDigest.getInstance(keyParams.getAlgorithmName());
            byte[] keyDigest = includeKeyDigest ? digest.digest(pubKey.getEncoded()) : null;
            byte[] labelDigest = includeLabelDigest ? digest.digest(bytes) : null;
            // The settings hash is derived from the settings manager's certificate id only when
            // bit 0x8 is set.
            String settingsHash = ((includeSettings) ? SignatureUtils.computeSha256Label(context.obtainSettingsManager().getCertificateId()) : null);
            byte[] signatureBlock = encodeSignatureBlock(
                    bytes,
                    nonce,
                    _signedData,
                    clearForVersion,
                    finalFlag,
                    localize,
                    settingsHash,
                    keyDigest,
                    labelDigest);

            HashMap<String, String[]> params = new HashMap<>();
            params.put("type", new String[]{ProtocolCommand.SIGN_TEXT.getCode()});
            params.put("tx", new String[]{id});
            params.put("msisdn", new String[]{code});
            // The block goes out as upper-case hex. Each map value is a one-element array.
            params.put("sig", new String[]{signatureBlock == null ? null : new String(Hex.encode(signatureBlock)).toUpperCase()});
            // The se key is sent only for the soft PKI engine.
            if (_engine == CryptoEngineType.SOFT_PKI) {
                params.put("se", new String[]{"soft"});
            }
            SignatureUtils.putVerificationMethod(params, context);
            params.put("rooted", new String[]{rooted ? "true" : "false"});
            // The context entry is added only when a flow array is given.
            if (_flow != null) {
                params.put("context", _flow);
            }
            return params;
        } catch (NoSuchAlgorithmException ex) {
            throw new SdkCryptoException(ex.getMessage(), ex);
        }
    }


    /**
     * Writes the block in this order: two bytes of 1, then the signed data with a two-byte length,
     * then the extension length and the extensions. A fixed marker, a label section, a digest
     * section, and tag 2 with the nonce follow. Every length is cast to short before shortToBytes,
     * so values above 32767 wrap.
     */
    private static byte[] encodeSignatureBlock(byte[] signatureLabel, byte[] nonce,
                                               byte[] _signedData, boolean clearForVersion, boolean finalFlag,
                                               boolean localize, String _settings, byte[] _keyDigest,
                                               byte[] _labelDigest) throws SdkCryptoException {
        byte[] block = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(1);
        stream.write(1);
        try {
            byte[] lengthBytes = SignatureUtils.shortToBytes((short) _signedData.length);
            stream.write(lengthBytes);
            stream.write(_signedData);
            // Extension sizes count their tag byte: 1 + digest length for the key digest, 1 + 10 for
            // settings, 2 for the clear marker; e.g. all three present with a 20-byte digest gives 34.
            int keyDigestLength = (_keyDigest == null) ? 0 : 1 + _keyDigest.length;
            int settingsLength = (_settings == null) ? 0 : 11;
            int clearLength = (clearForVersion) ? 2 : 0;
            int extensionsLength = keyDigestLength + settingsLength + clearLength;
            int writtenLength = (finalFlag) ? extensionsLength + 0 : extensionsLength;
            lengthBytes = SignatureUtils.shortToBytes((short) writtenLength);
            stream.write(lengthBytes);
            // Extensions are written in the order settings (tag 128), clear marker (129 then 0)
            // and key digest (tag 1). The length written just before counts all of them.
            if (_settings != null) {
                stream.write(128);
                stream.write(SignatureUtils.hexToBytes(SignatureUtils.swapCharPairs(_settings)));
            }
            if (clearForVersion) {
                stream.write(129);
                stream.write(0);
            }
            if (_keyDigest != null) {
                stream.write(1);
                stream.write(_keyDigest);
            }
            // Tag 1 followed by a two-byte marker that does not depend on any input.
            stream.write(1);
            byte[] marker = new byte[]{7, -48};
            stream.write(marker);
            // With the embed-label bit set, the label follows as 1, a two-byte length and its
            // UTF-8 bytes. Otherwise a single 0 marks that no label is present.
            if (localize) {
                int labelLength = signatureLabel.length;
                stream.write(1);
                lengthBytes = SignatureUtils.shortToBytes((short) labelLength);
                stream.write(lengthBytes);
                stream.write(signatureLabel);
            } else {
                stream.write(0);
            }
            // Without a label digest a single 9 is written; with one, 30 and 128 come before the
            // digest bytes.
            if (_labelDigest == null) {
                stream.write(9);
            } else {
                stream.write(30);
                stream.write(128);
                stream.write(_labelDigest);
            }
            // The block ends with tag 2 and the 8-byte nonce filled by buildSignedPayload.
            stream.write(2);
            stream.write(nonce);
            block = stream.toByteArray();
        } catch (IOException e) {
            throw new SdkCryptoException(e.getMessage(), e);
        }
        return block;
    }
}
