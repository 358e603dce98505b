/*
 * Builds the parts of a PKCS#10 certificate request and the parameter map for a key-generation
 * command, reading client values from the ClientParameters and LowLevelServiceImpl given at
 * construction. createSignedRequest returns request-info bytes made from the public key, a subject
 * and a settings value. Once those bytes are signed elsewhere, buildSignatureBlock wraps the info,
 * the algorithm and the signature into one DER request. buildGenerateKeyRequest puts request
 * bytes, key usage and device state into a map of one-element string arrays.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.android.root.internal.RootDetector;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.HashMap;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.util.encoders.Hex;

public final class CertificateRequestBuilder
{
  final LowLevelServiceImpl context;
  final ClientParameters settings;

  public CertificateRequestBuilder(LowLevelServiceImpl context, ClientParameters settings)
  {
    this.context = context;
    this.settings = settings;
  }

  public final byte[] createSignedRequest(PublicKey publicKey, String signatureAlgorithm, boolean base64)
    throws SdkCryptoException
  {
    try
    {
      // The label SignatureUtils makes from the certificate id is encoded as UTF-8 and passed with
      // the signature bytes to form the X.509 subject.
      byte[] pemPayload = SignatureUtils.computeSha256Label(this.context.obtainSettingsManager().getCertificateId()).getBytes("UTF-8");

      byte[] applicationProviderIdentifier = this.settings.getSignature();
      String vpcCharacter = this.settings.getValue("vpc");
      X509Name subject = SignatureUtils.parseSubjectName(applicationProviderIdentifier, pemPayload);

      return SignatureUtils.buildCertificationRequestInfo(publicKey.getEncoded(), subject, signatureAlgorithm, base64, vpcCharacter);
    } catch (IOException|NoSuchAlgorithmException e) {
      throw new SdkCryptoException(e.getMessage(), e);
    }
  }

  public final byte[] buildSignatureBlock(byte[] certificationRequest, byte[] signedData) throws SdkCryptoException
  {
    Integer version = this.settings.getVersion();
    try {
      ASN1ObjectIdentifier oidSignatureAlgorithm = SignatureUtils.getSignatureAlgorithmOid(version);

      // This is the signature AlgorithmIdentifier: the OID chosen from the settings version, plus
      // an explicit NULL parameters field.
      ASN1Encodable[] params = new ASN1Encodable[2];
      params[0] = oidSignatureAlgorithm;

      params[1] = new DERNull();

      DERSequence signatureAlgorithm = new DERSequence(params);

      DERBitString signatureValue = new DERBitString(signedData);

      // fromByteArray is inherited from ASN1Primitive, so it parses whatever DER object the bytes
      // hold. Malformed input raises IOException, which is rethrown as SdkCryptoException with its
      // cause.
      ASN1Primitive certificationRequestInfo = ASN1Set.fromByteArray(certificationRequest);

      // The order follows the PKCS#10 CertificationRequest sequence: request info, then signature
      // algorithm, then signature bit string.
      ASN1Encodable[] params2 = new ASN1Encodable[3];
      params2[0] = certificationRequestInfo;

      params2[1] = signatureAlgorithm;

      params2[2] = signatureValue;

      return new DERSequence(params2).getEncoded();
    } catch (IOException e) {
      throw new SdkCryptoException(e.getMessage(), e);
    }
  }

  public final HashMap buildGenerateKeyRequest(byte[] certificationRequest, int keyUsage, CryptoEngineType engineType, String[] contextValues, int sn, int tn)
    throws SdkCryptoException
  {
    String transactionID = this.settings.getId();
    String phoneNumber = this.settings.getName();

    this.context.obtainSecureChannel();
    // The device is reported as rooted if either root check returns true.
    boolean rooted = (RootDetector.isRooted()) || (RootDetector.hasRootTraces());

    HashMap request = new HashMap();

    request.put("type", new String[] { ProtocolCommand.GENERATE_KEY.getCode() });

    request.put("tx", new String[] { transactionID });

    request.put("msisdn", new String[] { phoneNumber });

    String value = null;
    // The hex is upper-cased, so bytes {0x0A, 0xFF} become "0AFF". A null request still adds the
    // csr key, holding a one-element array that contains null.
    if (certificationRequest != null) {
      value = new String(Hex.encode(certificationRequest)).toUpperCase();
    }
    request.put("csr", new String[] { value });

    request.put("ku", new String[] { Integer.toString(keyUsage) });

    // Only the SOFT_PKI engine adds se; other engine types leave the key out.
    if (engineType == CryptoEngineType.SOFT_PKI) {
      request.put("se", new String[] { "soft" });
    }

    SignatureUtils.putVerificationMethod(request, this.context);

    request.put("rooted", new String[] { rooted ? "true" : "false" });

    // The caller's context array is stored as given rather than wrapped, and the key is omitted
    // when it is null.
    if (contextValues != null) {
      request.put("context", contextValues);
    }

    request.put("sn", new String[] { Integer.toString(sn) });

    request.put("tn", new String[] { Integer.toString(tn) });

    return request;
  }
}
