package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.certificates;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;

/**
 * This class converts Java X509 certificates to their ASN.1 representation.
 */

public class X509 {
    /**
     * Converts a given X509Certificate to an ASN.1 object.
     * @param cert the X509Certificate
     * @return the certificate parsed from its encoded form
     * @throws CertificateEncodingException
     * @throws IOException
     */
    static public ASN1Object X509Cert2BouncyCastle(X509Certificate cert)
            throws CertificateEncodingException, IOException {
        // Re-parses the DER encoding, so the result is a fresh ASN.1 tree independent of the
        // certificate object.
        return ASN1Primitive.fromByteArray(cert.getEncoded());
    }
}
