/*
 * Builds the parameters of a sign-hash request from client parameters and the service session.
 * getSignatureBytes returns the source's digest with a hash prefix chosen by its version.
 * buildRequestParams assembles a map of string arrays with the request type, transaction id,
 * msisdn, a hex signature payload, the verification method, a rooted flag and optional contexts.
 * The payload is a binary record that buildSignaturePayload builds from the signature and from
 * attributes selected by the bits of the source's limit.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.HashMap;

import org.spongycastle.util.encoders.Hex;

public final class SignedRequestBuilder {

  final ClientParameters source;
  final LowLevelServiceImpl session;

  public SignedRequestBuilder(LowLevelServiceImpl session, ClientParameters source) {
    this.session = session;
    this.source = source;
  }

  public byte[] getSignatureBytes() {
    Integer algorithm = source.getVersion();

    byte[] digest = source.getDigest();

    return SignatureUtils.prependHashPrefix(algorithm, digest);
  }

  public HashMap buildRequestParams(PublicKey publicKey, byte[] signature,
                                    CryptoEngineType cryptoEngineType, String[] autoSendContexts) throws SdkCryptoException {
    try {

      final Integer algorithm = source.getLimit();
      final String settings = SignatureUtils.computeSha256Label(session.obtainSettingsManager().getCertificateId());

      final String msisdn = source.getName();
      final String tid = source.getId();

      session.obtainSecureChannel();

      // The rooted flag is true if either root check reports a hit.
      boolean isRooted = com.welrotec.android.root.internal.RootDetector.isRooted()
              || com.welrotec.android.root.internal.RootDetector.hasRootFiles();

      final byte[] sig =
              buildSignaturePayload(algorithm, settings, publicKey.getEncoded(), signature);

      HashMap<String, String[]> params = new HashMap<>();
      params.put("type", new String[]{ProtocolCommand.SIGN_HASH.getCode()});
      params.put("tx", new String[]{tid});
      params.put("msisdn", new String[]{msisdn});
      // The payload is sent as uppercase hex; for example, bytes 0x02 0x0a become "020A".
      params.put("sig",
              new String[]{sig == null ? null : new String(Hex.encode(sig)).toUpperCase()});

      // The se entry is added only for the soft PKI engine; other engine types leave it out.
      if (cryptoEngineType == CryptoEngineType.SOFT_PKI) {
        params.put("se", new String[]{"soft"});
      }

      SignatureUtils.putVerificationMethod(params, session);
      params.put("rooted", new String[]{isRooted ? "true" : "false"});
      if (autoSendContexts != null) {
        params.put("context", autoSendContexts);
      }

      return params;
    } catch (NoSuchAlgorithmException e) {
      throw new SdkCryptoException(e.getMessage(), e);
    }
  }

  /**
   * The layout is a 0x02 tag, a 2-byte signature length, the signature, and a 2-byte attribute
   * length. The attributes follow for each set bit of algorithm in this order: 0x08 adds 0x80 and
   * the decoded swapped settings, 0x20 adds 0x81 0x00, and 0x02 adds 0x01 and the SHA-1 of the
   * public key.
   */
  private static byte[] buildSignaturePayload(final int algorithm, final String settings,
                                              byte[] pub, final byte[] sign) throws SdkCryptoException {

    ByteArrayOutputStream buf = new ByteArrayOutputStream();

    buf.write(0x02);

    try {
      // Signature attribute
      buf.write(SignatureUtils.shortToBytes((short) sign.length));
      buf.write(sign);

      // Calculate the size of the attribute data.
      int passAttrSize = 0;
      // The attribute sizes are 21 for a tag plus a 20-byte SHA-1, 11 for the 0x80 tag and
      // settings data, and 2 for 0x81 0x00; for example, algorithm 0x0A gives 11 + 21 = 32.
      if ((algorithm & 0x02) > 0) {
        passAttrSize += 21;
      }
      if ((algorithm & 0x08) > 0) {
        passAttrSize += 11;
      }
      if ((algorithm & 0x20) > 0) {
        passAttrSize += 2;
      }

      // Write the size of the attribute data
      buf.write(SignatureUtils.shortToBytes(
              (short) ((algorithm & 0x04) > 0 ? passAttrSize + 0 : passAttrSize)));

      if ((algorithm & 0x08) > 0) {
        buf.write(0x80);
        buf.write(Hex.decode(SignatureUtils.swapCharPairs(settings)));
      }

      if ((algorithm & 0x20) > 0) {
        buf.write(0x81);
        buf.write(0x00);
      }

      if ((algorithm & 0x02) > 0) {
        MessageDigest dig = MessageDigest.getInstance("SHA-1");
        buf.write(0x01);
        dig.update(pub);
        buf.write(dig.digest());
      }
    } catch (IOException | NoSuchAlgorithmException e) {
      throw new SdkCryptoException(e.getMessage(), e);
    }

    return buf.toByteArray();
  }
}
