// A stand-in for the IPMS server (test use only): the server side of the DEP frames that
// util.obsulate.mobileid.sdk.lowlevel.DepFrameCodec and DerFrameBuilder build and parse.
package standin.ipms;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.*;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

final class DepCodec {

    static final ASN1ObjectIdentifier CONTENT_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.31746.3.1.1.2");
    static final String CONTENT_TYPE = "application/json";

    /** A DEP status (2.4) with which the frame is refused. */
    static final class DepException extends Exception {
        final int status;

        DepException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a decoded request frame gives: the session values the reply must reuse, and the JSON. */
    static final class Request {
        byte[] sid, nonce, kEnc, kMac, json;
    }

    private final PrivateKey depKey;
    private final byte[] ski;
    private final SecureRandom random = new SecureRandom();

    DepCodec(PrivateKey depKey, PublicKey depPublic) throws Exception {
        this.depKey = depKey;
        byte[] bits = SubjectPublicKeyInfo.getInstance(depPublic.getEncoded()).getPublicKeyData().getBytes();
        this.ski = MessageDigest.getInstance("SHA-1").digest(bits);
    }

    /** HMAC-SHA256(secret, a b 00 sid nonce), first 16 bytes: the key derivation of both sides. */
    static byte[] derive(byte[] secret, int a, int b, byte[] sid, byte[] nonce) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        mac.update(new byte[] {(byte) a, (byte) b, 0});
        mac.update(sid);
        mac.update(nonce);
        return Arrays.copyOf(mac.doFinal(), 16);
    }

    static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] p : parts) {
            mac.update(p);
        }
        return mac.doFinal();
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    /** DER(OCTET STRING data) followed by random bytes up to a multiple of 16, as DerFrameBuilder pads. */
    byte[] pad(byte[] data) throws Exception {
        byte[] der = new DEROctetString(data).getEncoded("DER");
        int padded = (der.length + 15) / 16 * 16;
        byte[] out = Arrays.copyOf(der, padded);
        byte[] tail = new byte[padded - der.length];
        random.nextBytes(tail);
        System.arraycopy(tail, 0, out, der.length, tail.length);
        return out;
    }

    /** Parses and checks a request frame (2.2); the JSON comes back in Request.json. */
    Request decode(byte[] frame) throws DepException {
        Request r = new Request();
        ASN1Sequence header, content;
        byte[] mac;
        try {
            DERApplicationSpecific app = (DERApplicationSpecific) new ASN1InputStream(frame).readObject();
            if (app.getApplicationTag() != 0) {
                throw new DepException(10, "application tag " + app.getApplicationTag());
            }
            ASN1Sequence seq = ASN1Sequence.getInstance(app.getObject());
            header = ASN1Sequence.getInstance(seq.getObjectAt(0));
            if (ASN1Integer.getInstance(header.getObjectAt(0)).getValue().intValue() != 1) {
                throw new DepException(11, "DEP version");
            }
            r.sid = ASN1OctetString.getInstance(header.getObjectAt(1)).getOctets();
            r.nonce = ASN1OctetString.getInstance(header.getObjectAt(2)).getOctets();
            ASN1Sequence keys = ASN1Sequence.getInstance(seq.getObjectAt(1));
            if (!Arrays.equals(ski, ASN1OctetString.getInstance(keys.getObjectAt(0)).getOctets())) {
                throw new DepException(12, "subject key identifier");
            }
            byte[] wrapped = EncryptedContentInfo.getInstance(keys.getObjectAt(1)).getEncryptedContent().getOctets();
            byte[] plain;
            try {
                Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                oaep.init(Cipher.DECRYPT_MODE, depKey);
                plain = oaep.doFinal(wrapped);
            } catch (Exception e) {
                throw new DepException(12, "OAEP: " + e);
            }
            DERApplicationSpecific keyBlock = (DERApplicationSpecific) new ASN1InputStream(plain).readObject();
            ASN1Sequence kk = ASN1Sequence.getInstance(keyBlock.getObject());
            r.kEnc = ASN1OctetString.getInstance(kk.getObjectAt(0)).getOctets();
            r.kMac = ASN1OctetString.getInstance(kk.getObjectAt(1)).getOctets();
            content = ASN1Sequence.getInstance(seq.getObjectAt(2));
            mac = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
        } catch (DepException e) {
            throw e;
        } catch (Exception e) {
            throw new DepException(10, "bad request frame: " + e);
        }
        try {
            byte[] macKey = derive(r.kMac, 2, 1, r.sid, r.nonce);
            if (!MessageDigest.isEqual(mac, hmac(macKey, header.getEncoded("DER"), content.getEncoded("DER")))) {
                throw new DepException(10, "HMAC mismatch");
            }
            if (!CONTENT_TYPE.equals(DERUTF8String.getInstance(content.getObjectAt(0)).getString())) {
                throw new DepException(10, "content type");
            }
            EncryptedContentInfo eci = EncryptedContentInfo.getInstance(content.getObjectAt(1));
            byte[] plain = aes(Cipher.DECRYPT_MODE, derive(r.kEnc, 1, 1, r.sid, r.nonce), eci.getEncryptedContent().getOctets());
            r.json = ASN1OctetString.getInstance(new ASN1InputStream(plain).readObject()).getOctets();
            return r;
        } catch (DepException e) {
            throw e;
        } catch (Exception e) {
            throw new DepException(10, "bad content: " + e);
        }
    }

    /** A status-0 response frame (2.3) carrying json, keyed from the request's session values. */
    byte[] encode(Request r, byte[] json) throws Exception {
        ASN1Sequence header = header(r.nonce, 0);
        byte[] enc = aes(Cipher.ENCRYPT_MODE, derive(r.kEnc, 1, 2, r.sid, r.nonce), pad(json));
        EncryptedContentInfo eci = new EncryptedContentInfo(CONTENT_OID,
                new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_CBC), new DEROctetString(enc));
        DERTaggedObject content = new DERTaggedObject(true, 0,
                new DERSequence(new ASN1Encodable[] {new DERUTF8String(CONTENT_TYPE), eci}));
        byte[] mac = hmac(derive(r.kMac, 2, 2, r.sid, r.nonce), header.getEncoded("DER"), content.getEncoded("DER"));
        DERSequence frame = new DERSequence(new ASN1Encodable[] {header, content,
                new DERTaggedObject(true, 1, new DEROctetString(mac))});
        return new DERApplicationSpecific(true, 1, frame).getEncoded("DER");
    }

    /** An error frame (2.4): the header alone, with the status. */
    static byte[] error(byte[] nonce, int status) throws Exception {
        byte[] seq = nonce != null && nonce.length == 4 ? nonce : new byte[4];
        return new DERApplicationSpecific(true, 1, new DERSequence(header(seq, status))).getEncoded("DER");
    }

    private static ASN1Sequence header(byte[] seq, int status) {
        return new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), new DEROctetString(seq), new ASN1Integer(status)});
    }
}
