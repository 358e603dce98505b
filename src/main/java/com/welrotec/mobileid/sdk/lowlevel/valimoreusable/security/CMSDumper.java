/*
 * Builds indented, human-readable text describing CMS signer information, RFC 3161 time-stamp
 * tokens and signed attributes, using only static methods that share no state. Each method takes
 * an indent string whose leading newline starts every printed element on a new line, and passes
 * the indent plus two spaces to nested calls. A token dump prints its TSTInfo fields and then
 * dumps each signer's SignerInfo. A SignerInfo dump walks its attribute sets through
 * dump(Attribute). That method recurses back into dump(SignerInfo) for counter-signatures and into
 * dump(TimeStampToken) for embedded time stamps, so nesting depth follows the data.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.ObjectIdentifiers;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.Hex;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1UTCTime;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;

/**
 * Simple class to display contents of CMS structures.
 *
 */

public class CMSDumper {

    /**
     * Renders a CMS SignerInfo as a braced block; a null indent becomes "\n". Digest algorithm,
     * attribute sets, encryption algorithm and signature are each checked for null and left out
     * when absent, while the version is always printed.
     */
    public static String dump(SignerInfo signerInfo, String indent) {

        if (indent == null) {
            indent = "\n";
        }
        // With the default indent "\n", display is "\n  ", and each attribute line ends up at "\n
        // " because dump(Attribute) adds two more spaces.
        String display = indent + "  ";
        String textValue = indent + "SignerInfo";
        textValue += indent + "{";

        textValue += display + "version: " + signerInfo.getVersion();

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
            // display.length() counts the leading newline as well as the spaces, so with the
            // default indent this passes 3 + 1 = 4.
            textValue += HexUtils.toHexDump(encryptedDigest.getOctets(), display.length() + 1);
        }

        // Printed in the same form as the authenticated set; an empty set prints only the label
        // and an empty pair of braces.
        if (signerInfo.getUnauthenticatedAttributes() != null) {
            textValue += display + "Unauthenticated Attributes";
            textValue += display + "{";

            ASN1Set unauthenticatedAttributes = signerInfo.getUnauthenticatedAttributes();
            for (int index = 0; index < unauthenticatedAttributes.size(); index++) {
                textValue += dump(Attribute.getInstance(signerInfo.getUnauthenticatedAttributes().getObjectAt(index)), display);
            }
            textValue += display + "}";
        }

        textValue += indent + "}";

        return textValue;
    }

    /**
     * TSTInfo fields are printed four spaces deeper than the token header, inside their own
     * braces. The token is then converted to CMSSignedData, and each signer is dumped at display
     * depth. The IOException comes from the TSTInfo dump.
     */
    public static String dump(TimeStampToken token, String indent) throws IOException {

        if (indent == null) {
            indent = "\n";
        }
        String display = indent + "  ";

        String textValue = indent + "TimeStampToken";
        textValue += indent + "{";

        textValue += display + "TSTInfo ";
        textValue += display + "{";

        textValue += dump(token.getTimeStampInfo(), display + "  ");

        textValue += display + "}";

        CMSSignedData cmsSignedData = token.toCMSSignedData();
        SignerInformationStore infoStore = cmsSignedData.getSignerInfos();
        Collection<SignerInformation> signers = infoStore.getSigners();

        for (SignerInformation signer : signers) {
            SignerInfo signerInfo = signer.toASN1Structure();
            textValue += dump(signerInfo, display);
        }

        textValue += indent + "}";

        return textValue;
    }

    /**
     * Prints no header or braces, because the caller supplies them. Labels are padded to 25
     * characters so the colons line up; for example, "Policy " (7 characters) gets 18 spaces. Only
     * accuracy and nonce are treated as optional and print "N/A"; every other field is
     * dereferenced directly.
     */
    public static String dump(TimeStampTokenInfo info, String indent) throws IOException {

        if (indent == null) {
            indent = "\n";
        }
        String textValue = "";

        textValue += indent + padRight("Policy ", 25) + ": " + info.getPolicy();

        textValue += indent + padRight("Message Imprint Alg ", 25) + ": " + info.getMessageImprintAlgOID();

        textValue += indent + padRight("Message Imprint Digest ", 25) + ": " + Hex.toString(info.getMessageImprintDigest());

        textValue += indent + padRight("SerialNumber ", 25) + ": " + info.getSerialNumber().toString();

        textValue += indent + padRight("GenTime ", 25) + ": " + info.getGenTime().toString();

        // The accuracy is shown as hex of its DER encoding, and getEncoded is where this method's
        // IOException can arise.
        textValue += indent + padRight("Accuracy ", 25) + ": " + ((info.getAccuracy() != null) ? Hex.toString(info.getAccuracy().getEncoded()) : "N/A");

        textValue += indent + padRight("Nonce ", 25) + ": " + ((info.getNonce() != null) ? info.getNonce().toString() : "N/A");

        return textValue;
    }

    /**
     * The indent is widened by two spaces before use. Only the first value of the attribute's
     * value set is read, so any further values are not printed. The attribute type is matched by
     * comparing its ID string with the toString of each ObjectIdentifiers constant.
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
            textValue += indent + padRight("pkcs_9_at_signingTime", 30);
            // The cast assumes the value has the type this attribute normally carries; any other
            // type throws ClassCastException, which is not caught here.
            ASN1UTCTime time = (ASN1UTCTime) value;
            textValue += ": " + time.getAdjustedTime();
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_contentType.toString())) {
            textValue += indent + padRight("pkcs_9_at_contentType", 30);
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) value;
            textValue += ": " + oid.toString();
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_messageDigest.toString())) {
            textValue += indent + padRight("pkcs_9_at_messageDigest", 30);
            DEROctetString octetString = (DEROctetString) value;
            textValue += ": " + Hex.toString(octetString.getOctets());
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_counterSignature.toString())) {
            textValue += indent + padRight("pkcs_9_at_counterSignature", 30);
            // A counter-signature value is itself a SignerInfo, so the method recurses, and the
            // nested block sits two spaces deeper than the label line.
            textValue += ": " + dump(SignerInfo.getInstance(value), indent + "  ");
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_signatureTimeStamp.toString())) {
            textValue += indent + padRight("pkcs_9_at_signatureTimeStamp", 30);
            TimeStampToken token = null;
            try {
                // The value is re-encoded and parsed as CMSSignedData to build a token. Any
                // exception from parsing or dumping gives "Cannot parse!", and because the
                // concatenation below never completes, no partial token text is appended.
                token = new TimeStampToken(new CMSSignedData(new ByteArrayInputStream(((ASN1Object) value).getEncoded())));
                textValue += ": " + dump(token, indent + "  ");
            } catch (Exception e) {
                textValue += ": Cannot parse!";
            }
        }

        else if (attrId.equals(ObjectIdentifiers.pkcs_9_at_signingCertificateV2.toString())) {
            textValue += indent + padRight("pkcs_9_at_signingCertificateV2", 30);
            // Only the label is printed; the value is not decoded.
            textValue += ": ";
        }

        else {
            // Unrecognised types show just their OID string, with no value.
            textValue += indent + attrId;
        }

        return textValue;
    }

    /**
     * Appends spaces until the length reaches n, and returns longer strings unchanged. For
     * example, "pkcs_9_at_signingCertificateV2" is already 30 characters, so it gets no padding at
     * n = 30.
     */
    private static String padRight(String s, int n) {
        while (s.length() < n) {
            s = s + " ";
        }
        return s;
    }
}
