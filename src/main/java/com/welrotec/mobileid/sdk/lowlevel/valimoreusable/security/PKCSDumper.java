/*
 * Builds indented, human-readable text for PKCS#7 structures, descending from a PKCS7 wrapper
 * through ContentInfo and SignedData down to each SignerInfo, its IssuerAndSerialNumber and its
 * attributes. All methods are static and share no state. Each takes an indent string whose leading
 * newline puts every element on its own line, and passes the indent plus two spaces to the level
 * below. dump(ContentInfo) and dump(SignedData) call each other, because SignedData embeds a
 * ContentInfo. A signature time-stamp attribute is handed to CMSDumper.dump(TimeStampToken), which
 * ties this output to CMSDumper's layout.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.ObjectIdentifiers;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature.pkcs.PKCS7;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.Hex;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.HexUtils;

import java.io.ByteArrayInputStream;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1UTCTime;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.pkcs.SignedData;
import org.spongycastle.asn1.pkcs.SignerInfo;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.tsp.TimeStampToken;

/**
 * Simple class to display contents of PKCS structures.
 *
 */

public class PKCSDumper {

    /**
     * Prints the wrapper's type as a header and its ContentInfo two spaces deeper. A null
     * ContentInfo leaves empty braces. Unlike the other dumps here, the result ends with a
     * trailing newline.
     */
    public static String dump(PKCS7 pkcs7, String indent) {
        if (indent == null) {
            indent = "\n";
        }
        String textValue = indent + pkcs7.getType();
        textValue += indent + "{";

        ContentInfo contentInfo = pkcs7.getContentInfo();
        if (contentInfo != null) {
            textValue += dump(contentInfo, indent + "  ");
        }

        textValue += indent + "}\n";
        return textValue;
    }

    /**
     * Only data and signedData contents are decoded. The label is printed first, and the type name
     * or "?" is appended to the same line.
     */
    public static String dump(ContentInfo contentInfo, String indent) {
        if (indent == null) {
            indent = "\n";
        }
        String display = indent + "  ";

        String textValue = indent + "ContentInfo";
        textValue += indent + "{";

        textValue += display + "contentType: ";

        // ASN1ObjectIdentifier equality compares identifier values, so an identifier rebuilt from
        // its ID string matches the library's ContentInfo constants.
        ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier(contentInfo.getContentType().getId());
        if (contentType.equals(ContentInfo.data)) {
            textValue += "Data";
            ASN1Encodable contentEnc = contentInfo.getContent();
            if (contentEnc != null) {
                textValue += display + "(Octet String)\n";
                // Data content is expected to be an octet string; its bytes are hex-dumped with
                // display.length() + 1, which is 5 when indent is "\n  ".
                textValue += HexUtils.toHexDump(DEROctetString.getInstance(contentEnc).getOctets(), display.length() + 1);
            } else {
                // An absent data payload, as in a detached signature, is reported rather than
                // skipped.
                textValue += display + "(Not Present)";
            }
        }
        else if (contentType.equals(ContentInfo.signedData)) {
            textValue += "SignedData";
            ASN1Encodable contentEnc = contentInfo.getContent();
            if (contentEnc != null) {
                textValue += dump(SignedData.getInstance(contentEnc), display);
            }
        }
        else {
            // For any other content type the content itself is not shown.
            textValue += "?";
        }

        textValue += indent + "}";

        return textValue;
    }

    /**
     * Prints the version, then the encapsulated ContentInfo by recursing into dump(ContentInfo).
     * Certificates and CRLs are only counted, not decoded. After that each SignerInfo is printed
     * in set order, and absent sets are skipped entirely.
     */
    public static String dump(SignedData signedData, String indent) {
        if (indent == null) {
            indent = "\n";
        }
        String display = indent + "  ";

        String textValue = indent + "SignedData";
        textValue += indent + "{";

        textValue += display + "version: " + signedData.getVersion();

        ContentInfo contentInfo = signedData.getContentInfo();
        if (contentInfo != null) {
            textValue += dump(contentInfo, display);
        }

        ASN1Set certificates = signedData.getCertificates();
        if (certificates != null) {
            textValue += display + "Number of Certificates: " + certificates.size();
        }

        ASN1Set crls = signedData.getCRLs();
        if (crls != null) {
            textValue += display + "Number of CRLs: " + crls.size();
        }

        ASN1Set signerInfos = signedData.getSignerInfos();
        if (signerInfos != null) {
            for (int i = 0; i < signerInfos.size(); i++) {
                textValue += dump(SignerInfo.getInstance(signerInfos.getObjectAt(i)), display);
            }
        }

        textValue += indent + "}";

        return textValue;
    }

    /**
     * Uses the same layout as CMSDumper's SignerInfo dump, plus an IssuerAndSerialNumber block
     * placed right after the version.
     */
    public static String dump(SignerInfo signerInfo, String indent) {
        if (indent == null) {
            indent = "\n";
        }
        String display = indent + "  ";
        String textValue = indent + "SignerInfo";
        textValue += indent + "{";

        textValue += display + "version: " + signerInfo.getVersion();

        IssuerAndSerialNumber issuerAndSerialNumber = signerInfo.getIssuerAndSerialNumber();
        if (issuerAndSerialNumber != null) {
            textValue += dump(issuerAndSerialNumber, display);
        }

        AlgorithmIdentifier digestAlgorithm = signerInfo.getDigestAlgorithm();
        if (digestAlgorithm != null) {
            textValue += display + "Digest Algorithm: " + digestAlgorithm.getAlgorithm().getId();
        }

        ASN1Set authenticatedAttributes = signerInfo.getAuthenticatedAttributes();
        if (authenticatedAttributes != null) {
            textValue += display + "Authenticated Attributes";
            textValue += display + "{";
            for (int index = 0; index < authenticatedAttributes.size(); index++) {
                textValue += dump(Attribute.getInstance(authenticatedAttributes.getObjectAt(index)), display);
            }
            textValue += display + "}";
        }

        AlgorithmIdentifier digestEncryptionAlgorithm = signerInfo.getDigestEncryptionAlgorithm();
        if (digestEncryptionAlgorithm != null) {
            textValue += display + "Encryption Algorithm: " + digestEncryptionAlgorithm.getAlgorithm().getId();
        }

        ASN1OctetString encryptedDigest = signerInfo.getEncryptedDigest();
        if (encryptedDigest != null) {
            textValue += display + "Encrypted Digest (Signature):\n";
            // Here, too, display.length() counts the leading newline; for indent "\n" the offset
            // passed is 3 + 1 = 4.
            textValue += HexUtils.toHexDump(encryptedDigest.getOctets(), display.length() + 1);
        }

        if (signerInfo.getUnauthenticatedAttributes() != null) {
            textValue += display + "Unauthenticated Attributes";
            textValue += display + "{";

            ASN1Set unauthenticatedAttributes = signerInfo.getUnauthenticatedAttributes();
            for (int index = 0; index < unauthenticatedAttributes.size(); index++) {
                // The set is fetched from signerInfo again on every pass; it is the same set held
                // in the local variable above.
                textValue += dump(Attribute.getInstance(signerInfo.getUnauthenticatedAttributes().getObjectAt(index)), display);
            }
            textValue += display + "}";
        }

        textValue += indent + "}";

        return textValue;
    }

    /**
     * Matches the attribute type by comparing its ID string with each ObjectIdentifiers constant's
     * toString. Only the first value of the attribute's set is read. Unlike CMSDumper, this
     * version also decodes a random nonce, and it routes time stamps to CMSDumper. Casts to the
     * expected value type throw ClassCastException on any other type.
     */
    public static String dump(Attribute attribute, String indent) {

        if (indent == null) {
            indent = "\n";
        }
        indent += "  ";

        String textValue = "";

        String attrId = attribute.getAttrType().getId();
        Object value = attribute.getAttrValues().getObjects().nextElement();

        if (attrId.equals(ObjectIdentifiers.pkcs_9_at_signingTime.toString())) {
            textValue += indent + padRight("pkcs_9_at_signingTime");
            ASN1UTCTime time = (ASN1UTCTime) value;
            textValue += ": " + time.getAdjustedTime();
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_contentType.toString())) {
            textValue += indent + padRight("pkcs_9_at_contentType");
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) value;
            textValue += ": " + oid.toString();
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_messageDigest.toString())) {
            textValue += indent + padRight("pkcs_9_at_messageDigest");
            DEROctetString octetString = (DEROctetString) value;
            textValue += ": " + Hex.toString(octetString.getOctets());
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_randomNonce.toString())) {
            textValue += indent + padRight("pkcs_9_at_randomNonce");
            DEROctetString octetString = (DEROctetString) value;
            // The nonce octets are printed as one hex string.
            textValue += ": " + Hex.toString(octetString.getOctets());
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_counterSignature.toString())) {
            textValue += indent + padRight("pkcs_9_at_counterSignature");
            // A counter-signature is a PKCS SignerInfo, so this recurses into dump(SignerInfo) two
            // spaces deeper than the label.
            textValue += ": " + dump(SignerInfo.getInstance(value), indent + "  ");
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_signatureTimeStamp.toString())) {
            textValue += indent + padRight("pkcs_9_at_signatureTimeStamp");
            TimeStampToken token = null;
            try {
                token = new TimeStampToken(new CMSSignedData(new ByteArrayInputStream(((ASN1Object) value).getEncoded())));
                // CMSDumper.dump can throw IOException; it is caught together with parse errors,
                // so a malformed token prints "Cannot parse!" instead of aborting the whole dump.
                textValue += ": " + CMSDumper.dump(token, indent + "  ");
            } catch (Exception e) {
                textValue += ": Cannot parse!";
            }
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_signingCertificateV2.toString())) {
            textValue += indent + padRight("pkcs_9_at_signingCertificateV2");
            // Only the label is printed; the value is not decoded.
            textValue += ": ";
        }

        else {
            // Unrecognised types show only their OID string.
            textValue += indent + attrId;
        }

        return textValue;
    }

    /**
     * Pads with spaces to a fixed width of 30, so the colons after attribute labels line up; for
     * example, "pkcs_9_at_contentType" (21 characters) gets 9 spaces. Longer strings are returned
     * unchanged.
     */
    private static String padRight(String s) {
        while (s.length() < 30) {
            s = s + " ";
        }
        return s;
    }

    /**
     * The issuer name is printed through its toString, and the serial number through
     * BigInteger.toString, which gives decimal; a serial of 255 prints as "255".
     */
    public static String dump(IssuerAndSerialNumber issuerAndSerialNumber, String indent) {
        if (indent == null) {
            indent = "\n";
        }

        String display = indent + "  ";

        String textValue = indent + "IssuerAndSerialNumber";
        textValue += indent + "{";

        textValue += display + "name: " + issuerAndSerialNumber.getName().toString();
        textValue += display + "serialNumber: " + issuerAndSerialNumber.getCertificateSerialNumber().getValue().toString();

        textValue += indent + "}";

        return textValue;
    }
}
