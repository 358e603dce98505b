package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature.pkcs;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.PKCSDumper;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.ObjectIdentifiers;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.hashes.Hash;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.signalgorithms.signalgorithms.SignAlgorithm;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.certificates.X509;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature.VerifiableSignature;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1UTCTime;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.spongycastle.asn1.ess.ESSCertIDv2;
import org.spongycastle.asn1.ess.SigningCertificateV2;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.SignedData;
import org.spongycastle.asn1.pkcs.SignerInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.IssuerSerial;
import org.spongycastle.asn1.x509.X509Name;

/**
 * PKCS7 SignedData signature format.
 * <br>
 * The signature is a ContentInfo of type signedData, holding the digest algorithm,
 * the (optional) enclosed data, the certificate chain and one SignerInfo whose
 * authenticated attributes carry the content type, the optional signing certificate,
 * signing time and nonce, and the message digest.
 */

public final class PKCS7 extends VerifiableSignature {

	public enum OperationType {
		HASH_PKCS7,
		HASH_CMS,
		HASH_SIMPLIFIED_CADES,
		HASH_CADES,
		DATA_PKCS7,
		DATA_CMS,
		DATA_SIMPLIFIED_CADES,
		DATA_CADES
	}

	protected ContentInfo contentInfo;
	protected SignedData signedData;
	protected SignerInfo signerInfo;
	private X509Certificate signerCertificate;
	private ASN1Integer version;

	/**
	 * Create and sign a PKCS#7.
	 *
	 * @param type The type of operation. Types from DATA_PKCS7 on enclose the data and hash it;
	 *            the others take an already computed hash. CAdES types add a signing certificate attribute.
	 * @param dataorhash The bytes which were (or will be) signed using raw signature.
	 * @param signingTime if not null, it adds a timestamp.
	 * @param nonce if not null, it adds a nonce.
	 * @param rawsignature The raw signature. It becomes the contents of encryptedDigest.
	 * @param certChain the signer certificate followed by the other certificates of the chain.
	 * @param digestAlg The digest algorithm used.
	 * @param issuerDN Issuer distinguished name, used on SignerInfo if certChain is not supplied.
	 * @param serialNumber Serial number, used on SignerInfo if certChain is not supplied.
	 *
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public PKCS7(OperationType type, byte[] dataorhash, ASN1UTCTime signingTime, byte[] nonce, byte[] rawsignature, X509Certificate cert_chain[], ASN1ObjectIdentifier digestAlg, String issuerDN, BigInteger serialNumber) throws GeneralSecurityException, IOException {
		super("PKCS/7");

		DEROctetString contentDerOctetString;

		// Check arguments
		if (dataorhash == null)
			throw new IllegalArgumentException("Data or hash to be signed cannot be null");

		// A null digest algorithm defaults to SHA-1; the same OID is then used for the content
		// digest, the certificate hash and the SignerInfo digest algorithm.
		if (digestAlg == null) digestAlg = ObjectIdentifiers.id_SHA1;

		X509Certificate signerCertificate = null;

		if (cert_chain != null && cert_chain.length > 0) {
			signerCertificate = cert_chain[0];
		}


		Attribute signingCertAttrib = null;
		// HASH_CADES without a signer certificate falls through to the plain PKCS#7 branch with
		// version 1 and no signing certificate attribute; DATA_CADES always takes this branch even
		// with a null certificate, in which case makeSigningCertV2Attribute returns null and no
		// attribute is added.
		if (type.equals(OperationType.DATA_CADES) || (type.equals(OperationType.HASH_CADES) && (signerCertificate != null))) {
			version = new ASN1Integer(3L);
			signingCertAttrib = makeSigningCertV2Attribute(signerCertificate, digestAlg);
		} else if (type.equals(OperationType.DATA_SIMPLIFIED_CADES) || (type.equals(OperationType.HASH_SIMPLIFIED_CADES) && (signerCertificate != null))) {
			version = new ASN1Integer(3L);
			// Here signerCertificate may be null for DATA_SIMPLIFIED_CADES; the hash is then null
			// and no attribute is added.
			byte[] signerCertificateHash = (signerCertificate != null) ? makeDigest(signerCertificate.getEncoded(), digestAlg) : null;
			// The simplified form carries only the certificate hash, with no IssuerSerial, unlike
			// the full CAdES attribute.
			signingCertAttrib = makeSigningCertV2Attribute(signerCertificateHash, digestAlg);

		} else {
			version = new ASN1Integer(1L);
		}

		// Operation types are split by declaration order: every constant before DATA_PKCS7 is a
		// HASH_* type, so reordering the enum would silently change which inputs are hashed and
		// enclosed.
		if (type.ordinal() < OperationType.DATA_PKCS7.ordinal()) {
			contentDerOctetString = null;
		} else {
			contentDerOctetString = new DEROctetString(dataorhash);
			// From here on dataorhash holds the digest, not the data; the original bytes survive
			// only inside contentDerOctetString, which becomes the enclosed content.
			dataorhash = makeDigest(dataorhash, digestAlg);
		}

		// Build signed attributes
		DERSet authenticatedAttributesFinal = buildSignedAttributes(signingCertAttrib, signingTime, nonce, dataorhash);

		// Build the final signature
		buildSignature(authenticatedAttributesFinal, contentDerOctetString, rawsignature, cert_chain, digestAlg, issuerDN, serialNumber);
	}

	private void buildSignature(DERSet authenticatedAttributes, DEROctetString contentDerOctetString, byte[] rawsignature, X509Certificate cert_chain[], ASN1ObjectIdentifier digestAlg, String issuerDN, BigInteger serialNumber) throws GeneralSecurityException, IOException {

		// Build IssuerAndSerialNumber
		X509Name issuer = null;
		ASN1Integer serialN = null;

		// Build certificate chain
		DERSet certChain = null;
		// With no chain, issuer and serial come only from issuerDN and serialNumber; if either is
		// null the check below throws, so at least one source is required.
		if (cert_chain == null || cert_chain.length <= 0) {
			if (issuerDN != null && serialNumber != null) {
				issuer = new X509Name(true, issuerDN);
				serialN = new ASN1Integer(serialNumber);
			}
		} else {
			this.signerCertificate = cert_chain[0];
			// Build IssuerAndSerial
			ASN1Sequence ttt = (ASN1Sequence) ASN1Sequence.fromByteArray(signerCertificate.getIssuerX500Principal().getEncoded());
			issuer = new X509Name(ttt);
			serialN = new ASN1Integer(signerCertificate.getSerialNumber());

			ASN1Object[] certASN1 = new ASN1Object[cert_chain.length];
			for (int ichain = 0; ichain < cert_chain.length; ichain++)
				certASN1[ichain] = X509.X509Cert2BouncyCastle(cert_chain[ichain]);
			// A DER set sorts its elements by encoding, so the stored certificate order may differ
			// from cert_chain order.
			certChain = new DERSet(certASN1);
		}

		if (issuer == null || serialN == null) {
			throw new GeneralSecurityException("Signer certificate or issuer dn and serial number are required values for PKCS7.");
		}

		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(issuer, serialN);

		AlgorithmIdentifier digestAlgoSpec = new AlgorithmIdentifier(digestAlg, null);

		AlgorithmIdentifier pkeyAlgorithm;
		// GOST digests pair with the GOST 34.10-2001 key algorithm without inspecting the
		// signature bytes.
		if (digestAlgoSpec.getAlgorithm().equals(CryptoProObjectIdentifiers.gostR3411)) {
			pkeyAlgorithm = new AlgorithmIdentifier(CryptoProObjectIdentifiers.gostR3410_2001, null);
		} else {

			// Try to parse as ASN1
			ASN1Primitive element = null;
			try {
				// Parse failures are swallowed on purpose; element stays null and the RSA branch
				// is chosen.
				element = ASN1Primitive.fromByteArray(rawsignature);
			} catch (Exception e) {
			}

			// If it parses as a sequence, the raw signature is ECDSA; otherwise it is RSA
			if (element instanceof ASN1Sequence) {
				pkeyAlgorithm = new AlgorithmIdentifier(ObjectIdentifiers.ECDSA, null);
			} else {
				pkeyAlgorithm = new AlgorithmIdentifier(ObjectIdentifiers.rsaEncryption, null);
			}
		}

		this.signerInfo = new SignerInfo(new ASN1Integer(1L), issuerAndSerialNumber, digestAlgoSpec, authenticatedAttributes, pkeyAlgorithm, new DEROctetString(rawsignature), null);

		// For HASH_* types the content is null, producing detached signed data that carries only
		// the data content type.
		ContentInfo contdata = new ContentInfo(PKCSObjectIdentifiers.data, contentDerOctetString);

		this.signedData = new SignedData(version, new DERSet(digestAlgoSpec), contdata, certChain, null, new DERSet(signerInfo));
		this.contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);

		// The encoded bytes are produced once here; later changes to the fields are not reflected
		// in the stored signature.
		byte[] finalSignature = contentInfo.getEncoded(ASN1Encoding.DER);

		setSignature(finalSignature);
	}


	/**
	 * Verify a PKCS#7 signature against a hash.
	 * 'rawdata' - the hash, compared directly with the signed messageDigest attribute
	 * 'publicKey' - the key used to check the signature of the authenticated attributes
	 */
	public final void verify(byte[] rawdata, PublicKey publicKey) throws GeneralSecurityException, IOException {

		// Verification relies on signerInfo set by the constructor; the signature covers the DER
		// encoding of the authenticated attributes, not the content.
		ASN1Set authAttributes = signerInfo.getAuthenticatedAttributes();
		// verify presences of signed attributes (SignedData, and not CMS SignedData was signed)
		if (authAttributes == null) throw new GeneralSecurityException("No Auth Attribs.  Signature not full PKCS#7 (S/MIME ?)");

		signerInfo.getDigestAlgorithm().getAlgorithm();

		//1. check hash value and signed hash value of signed data
		checkMessageDigest(authAttributes, rawdata);

		//2. TBS (to be signed) == authenticated attributes
		byte[] tbs = authAttributes.getEncoded(ASN1Encoding.DER);

		SignAlgorithm signAlgo = this.getSignAlgorithm();
		byte[] rawEncryptedObject = signerInfo.getEncryptedDigest().getOctets();
		signAlgo.checkSignature(tbs, rawEncryptedObject, publicKey);
	}

	/**
	 * Verify a PKCS#7 signature.
	 * If format is "base64", 'rawdata' is treated as a hash; otherwise it is the raw data,
	 * hashed with the signer's digest algorithm before comparison.
	 * 'publicKey' - the key used to check the signature of the authenticated attributes
	 */
	@Override
	public final void verify(byte[] rawdata, String format, PublicKey publicKey) throws GeneralSecurityException, IOException {

		// Any format other than "base64", case ignored, treats rawdata as the original data and
		// hashes it with the signer's digest algorithm.
		if (format.equalsIgnoreCase("base64")) {
			verify(rawdata, publicKey);
		} else {
			ASN1Set authAttributes = signerInfo.getAuthenticatedAttributes();
			// verify presences of signed attributes (SignedData, and not CMS SignedData was signed)
			if (authAttributes == null) throw new GeneralSecurityException("No Auth Attribs.  Signature not full PKCS#7 (S/MIME ?)");

			// Unlike the other overload, the digest algorithm named in the SignerInfo is used to
			// hash rawdata before comparison.
			checkMessageDigestWithAlgorithm(authAttributes, signerInfo.getDigestAlgorithm().getAlgorithm(), rawdata);

			byte[] tbs = authAttributes.getEncoded(ASN1Encoding.DER);
			SignAlgorithm signAlgo = this.getSignAlgorithm();
			byte[] rawEncryptedObject = signerInfo.getEncryptedDigest().getOctets();
			signAlgo.checkSignature(tbs, rawEncryptedObject, publicKey);
		}
	}

	/**
	 * Returns the signature algorithm, deduced from the digest encryption and digest algorithms of the signer
	 *
	 * @return SignAlgorithm object that represents the signature algorithm used by the signer
	 */
	@Override
	public final SignAlgorithm getSignAlgorithm() throws NoSuchAlgorithmException {
		final ASN1ObjectIdentifier digestAlg = this.signerInfo.getDigestAlgorithm().getAlgorithm();
		// The signature algorithm is looked up from the pair of encryption algorithm OID and
		// digest OID; an unknown pair surfaces as NoSuchAlgorithmException.
		return SignAlgorithm.get(this.signerInfo.getDigestEncryptionAlgorithm().getAlgorithm(), digestAlg);
	}

	private static final void checkMessageDigest(ASN1Set authAttributes, byte[] rawData) throws GeneralSecurityException {
		byte[] signedDigest = null;

		// read PKCS#7 <authenticatedAttributes> need a MessageDigest
		for (int i = 0; i < authAttributes.size(); i++) {
			Attribute attr = Attribute.getInstance(authAttributes.getObjectAt(i));

			// Message digest?
			if (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {

				// More than one messageDigest attribute is rejected rather than picking one.
				if (signedDigest != null)
					throw new GeneralSecurityException("PKCS#7 AA has > 1 messageDigest");

				// Only the first value of the attribute is read, and it must be an octet string or
				// a ClassCastException results.
				signedDigest = ((DEROctetString) attr.getAttrValues().getObjectAt(0)).getOctets();
			}
		}

		if (signedDigest == null)
			throw new GeneralSecurityException("no messageDigest in PKCS#7");

		if (!Arrays.equals(signedDigest, rawData))
			throw new GeneralSecurityException("PKCS#7 Digest doesn't match the hash");
	}

	private static final void checkMessageDigestWithAlgorithm(ASN1Set authAttributes, ASN1ObjectIdentifier digestAlgorithmId, byte[] rawData) throws GeneralSecurityException {
		byte[] signedDigest = null;

		// read PKCS#7 <authenticatedAttributes> need a MessageDigest
		for (int i = 0; i < authAttributes.size(); i++) {
			Attribute attr = Attribute.getInstance(authAttributes.getObjectAt(i));

			// Message digest?
			if (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {

				if (signedDigest != null)
					throw new GeneralSecurityException("PKCS#7 AA has > 1 messageDigest");

				signedDigest = ((DEROctetString) attr.getAttrValues().getObjectAt(0)).getOctets();
			}
		}

		if (signedDigest == null)
			throw new GeneralSecurityException("no messageDigest in PKCS#7");

		byte[] expectedDigest = Hash.get(digestAlgorithmId).digest(rawData);

		// The length check runs first only to give a clearer message; Arrays.equals would reject a
		// length mismatch anyway.
		if (signedDigest.length != expectedDigest.length) {
			throw new GeneralSecurityException(String.format("PKCS#7 Digest length %d doesn't match plaintext digest length %d", signedDigest.length, expectedDigest.length));
		}

		if (!Arrays.equals(signedDigest, expectedDigest))
			throw new GeneralSecurityException("PKCS#7 Digest doesn't match plaintext digest");
	}

	@Override
	public final String toString() {
		return PKCSDumper.dump(this, null);
	}

	public final ContentInfo getContentInfo() {
		return this.contentInfo;
	}

	/*****************************************************************************************************
												Utilities class
	 *****************************************************************************************************/

	public static Attribute makeContentTypeAttribute() {
		// Mandatory attributes
		ASN1ObjectIdentifier contentTypeOID = ObjectIdentifiers.pkcs_9_at_contentType;
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// Content type is always data, matching the inner ContentInfo built in buildSignature.
		vector.add(PKCSObjectIdentifiers.data);
		DERSet contentTypeValue = new DERSet(vector);
		Attribute contentTyoe = new Attribute(contentTypeOID, contentTypeValue);
		return contentTyoe;
	}

	/**
	 * Returns null for a null certificate so callers can pass the result straight to
	 * buildSignedAttributes, which then skips it.
	 */
	public static Attribute makeSigningCertV2Attribute(X509Certificate signerCertificate, ASN1ObjectIdentifier digestAlg) throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		if (signerCertificate == null) return null;

		byte[] signerCertificateHash = makeDigest(signerCertificate.getEncoded(), digestAlg);

        X500Name x500name = X500Name.getInstance((ASN1Sequence) ASN1Sequence.fromByteArray(signerCertificate.getIssuerX500Principal().getEncoded()));
        GeneralName firm_issuer = new GeneralName(x500name);
        GeneralNames x = new GeneralNames(firm_issuer);

		ASN1Integer number = new ASN1Integer(signerCertificate.getSerialNumber());
		IssuerSerial issuerSerial = new IssuerSerial(x, number);

		AlgorithmIdentifier digestAlgoSpec = new AlgorithmIdentifier(digestAlg, null);
		// The full form identifies the certificate by both hash and issuer plus serial; the issuer
		// is taken from the certificate's encoded bytes.
		ESSCertIDv2[] signerCertificateHashESS = {new ESSCertIDv2(digestAlgoSpec, signerCertificateHash, issuerSerial)};

		SigningCertificateV2 signingCertificate = new SigningCertificateV2(signerCertificateHashESS);
		ASN1ObjectIdentifier signingCertificateOID = ObjectIdentifiers.pkcs_9_at_signingCertificateV2;
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(signingCertificate);
		DERSet signingCertificateValue = new DERSet(vector);
		Attribute signingCertificateAttribute = new Attribute(signingCertificateOID, signingCertificateValue);
		return signingCertificateAttribute;
	}

	public static Attribute makeSigningCertV2Attribute(byte[] signerCertificateHash, ASN1ObjectIdentifier digestAlg) throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		// A null hash yields no attribute, as in the certificate overload.
		if (signerCertificateHash == null) return null;

		AlgorithmIdentifier digestAlgoSpec = new AlgorithmIdentifier(digestAlg, null);
		ESSCertIDv2[] signerCertificateHashESS = {new ESSCertIDv2(digestAlgoSpec, signerCertificateHash)};

		SigningCertificateV2 signingCertificate = new SigningCertificateV2(signerCertificateHashESS);
		ASN1ObjectIdentifier signingCertificateOID = ObjectIdentifiers.pkcs_9_at_signingCertificateV2;
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(signingCertificate);
		DERSet signingCertificateValue = new DERSet(vector);
		Attribute signingCertificateAttribute = new Attribute(signingCertificateOID, signingCertificateValue);
		return signingCertificateAttribute;
	}

	public static Attribute makeTimeAttribute(ASN1UTCTime timestamp) {
		ASN1ObjectIdentifier signingTimeOID = ObjectIdentifiers.pkcs_9_at_signingTime;
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(timestamp);
		DERSet signingTime = new DERSet(vector);
		Attribute timeAttribute = new Attribute(signingTimeOID, signingTime);
		return timeAttribute;
	}

	public static Attribute makeNonceAttribute(byte[] nonce) {
		ASN1ObjectIdentifier nonceOID = ObjectIdentifiers.pkcs_9_at_randomNonce;
		DEROctetString nonceString = new DEROctetString(nonce);
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(nonceString);
		DERSet nonceValue = new DERSet(vector);
		Attribute nonceAttribute = new Attribute(nonceOID, nonceValue);
		return nonceAttribute;
	}

	public static Attribute makeDigestAttribute(byte[] signerDigest) throws NoSuchAlgorithmException {
		ASN1ObjectIdentifier messageDigestOID = ObjectIdentifiers.pkcs_9_at_messageDigest;
		DEROctetString digestString = new DEROctetString(signerDigest);
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(digestString);
		DERSet digestAttributeValue = new DERSet(vector);
		Attribute digestAttribute = new Attribute(messageDigestOID, digestAttributeValue);
		return digestAttribute;
	}

	public static byte[] makeDigest(byte[] data, ASN1ObjectIdentifier digestAlg) throws NoSuchAlgorithmException, NoSuchProviderException {

		// With no OID the plain name "SHA" is passed to Hash.digest; otherwise the dotted OID
		// string is used as the algorithm name.
		String hashAlgorithm = "SHA";
		if (digestAlg != null) {
			hashAlgorithm = digestAlg.getId();
		}

		return Hash.digest(data, hashAlgorithm);
	}

	/**
	 * Allows to obtain DER encoded Authenticated Attributes of a PKCS#7 signature
	 *
	 * @param signingTime if not null, it adds a timestamp
	 * @param nonce       if not null, it adds a nonce
	 * @return encoded authenticated attributes of a PKCS#7 signer
	 */
	public static byte[] makeEncodedAAs(X509Certificate signerCertificate, ASN1UTCTime signingTime, byte[] nonce, byte[] dataorhash, ASN1ObjectIdentifier digestAlg) throws GeneralSecurityException, IOException {
		// Hash the data
		dataorhash = makeDigest(dataorhash, digestAlg);

		DERSet authenticatedAttributes = buildSignedAttributes(makeSigningCertV2Attribute(signerCertificate, digestAlg), signingTime, nonce, dataorhash);

		return authenticatedAttributes.getEncoded(ASN1Encoding.DER);
	}


	/**
	 * Attribute order added here does not fix the output order, because a DER set sorts its
	 * members by encoding; the signature covers this sorted encoding.
	 */
	private static DERSet buildSignedAttributes(Attribute signingCertAttrib, ASN1UTCTime signingTime, byte[] nonce, byte[] dataorhash) throws CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(makeContentTypeAttribute());
		if (signingCertAttrib != null) v.add(signingCertAttrib);

		// add signingTime attribute in the PKCS#7 object
		if (signingTime != null)
			v.add(makeTimeAttribute(signingTime));

		if (nonce != null)
			v.add(makeNonceAttribute(nonce));

		// A null digest omits messageDigest, and both verify methods then fail with "no
		// messageDigest".
		if (dataorhash != null)
			v.add(makeDigestAttribute(dataorhash));

		DERSet authenticatedAttributes = new DERSet(v);
		return authenticatedAttributes;
	}

}
