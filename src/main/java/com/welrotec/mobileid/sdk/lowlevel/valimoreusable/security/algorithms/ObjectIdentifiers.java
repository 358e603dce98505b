/*
 * Holds the ASN.1 object identifiers for the signature, digest and attribute algorithms used in
 * signed data. Several identifiers are built by appending arcs to shared string prefixes, so
 * changing a prefix changes every identifier derived from it. The digest identifiers reuse the
 * library's constants instead of literals.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;

/**
 * This interface wraps different object identifiers.
 */

public interface ObjectIdentifiers {
    public final static String pkcs_1 = "1.2.840.113549.1.1";
    public final static String pkcs_7 = "1.2.840.113549.1.7";
    public final static String pkcs_9 = "1.2.840.113549.1.9";
    /**
     * Built from pkcs_9, giving "1.2.840.113549.1.9.25".
     */
    public final static String pkcs_9_at = pkcs_9 + ".25";

    public final static ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier(pkcs_1 + ".1");
    public final static ASN1ObjectIdentifier id_DSA = new ASN1ObjectIdentifier("1.2.840.10040.4.1");
    /**
     * SignAlgorithm.get treats both this and id_DSA as a DSA key algorithm.
     */
    public final static ASN1ObjectIdentifier DSA = new ASN1ObjectIdentifier("1.3.14.3.2.12");
    public final static ASN1ObjectIdentifier ECDSA = new ASN1ObjectIdentifier("1.2.840.10045.2.1");
    public final static ASN1ObjectIdentifier id_SHA1 = OIWObjectIdentifiers.idSHA1;
    public final static ASN1ObjectIdentifier id_SHA256 = NISTObjectIdentifiers.id_sha256;
    public final static ASN1ObjectIdentifier id_SHA512 = NISTObjectIdentifiers.id_sha512;
    /**
     * Equals pkcs_7 + ".1", but is written out as a literal.
     */
    public final static ASN1ObjectIdentifier data = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");

    public final static ASN1ObjectIdentifier pkcs_9_at_contentType = new ASN1ObjectIdentifier(pkcs_9 + ".3");
    public final static ASN1ObjectIdentifier pkcs_9_at_messageDigest = new ASN1ObjectIdentifier(pkcs_9 + ".4");
    public final static ASN1ObjectIdentifier pkcs_9_at_signingTime = new ASN1ObjectIdentifier(pkcs_9 + ".5");
    public final static ASN1ObjectIdentifier pkcs_9_at_counterSignature = new ASN1ObjectIdentifier(pkcs_9 + ".6");
    /**
     * Built from pkcs_9_at, not pkcs_9, giving "1.2.840.113549.1.9.25.3".
     */
    public final static ASN1ObjectIdentifier pkcs_9_at_randomNonce = new ASN1ObjectIdentifier(pkcs_9_at + ".3");

    /**
     * Expands to "1.2.840.113549.1.9.16.2". The two identifiers below append ".14" and ".47" to
     * it.
     */
    public final static String pkcs_9_smime_aa = pkcs_9 + ".16.2";
    public final static ASN1ObjectIdentifier pkcs_9_at_signatureTimeStamp = new ASN1ObjectIdentifier(pkcs_9_smime_aa + ".14");
    public final static ASN1ObjectIdentifier pkcs_9_at_signingCertificateV2 = new ASN1ObjectIdentifier(pkcs_9_smime_aa + ".47");
}
