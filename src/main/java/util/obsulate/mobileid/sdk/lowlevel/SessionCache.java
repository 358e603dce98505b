/*
 * Holds a secure session object and per-session key material. The constructor takes key bytes from
 * the configured protocol handler or, when none is set, derives them by HMAC-SHA256 over the app
 * id, the device's android_id and a constant. It then opens the session with those bytes and wipes
 * them. storeSessionKey masks a cipher key with fresh random bytes and files both the mask and the
 * masked key under the Base64 text of the session key; retrieveKey reverses the XOR. Every
 * instance method after the constructor is synchronized on the instance.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.provider.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;

final class SessionCache {
  /**
   * Keys are the Base64 text of a session key, because byte arrays used as HashMap keys would
   * compare by identity.
   */
  private HashMap<String, byte[]> keyCache;
  /**
   * Holds the random mask for each keyCache entry under the same Base64 key.
   */
  private HashMap<String, byte[]> ivCache;
  private HashMap<String, Wipeable> sessionKeys;
  private IpmsSecureSession cipher = null;


  // Placeholder value
  private static final byte[] secretBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

  public SessionCache(SdkConfig config) throws ConfigurationException, FrameException {
    final byte[] keyBytes;
    // A configured protocol handler supplies the key bytes directly, so android_id is not read.
    if (config.getProtocolHandler() != null) {

      keyBytes = config.getProtocolHandler().getBytes();
    } else {
      byte[] b1 = config.getAppId().getBytes();
      byte[] b2 =
              Settings.Secure.getString(
                      config.getContext().getContentResolver(), "android_id")
                      .getBytes();
      keyBytes = deriveKey(b1, b2);

    }



    // Subsequent requests using ipmsSecureSession and generated session key
    cipher =
            new IpmsSecureSession(keyBytes, config.getAppId().getBytes(), config.getTimeout(), config
                    .getLogger(), config.getFeatureFlags());
    ByteArrays2.wipe(keyBytes);
    this.keyCache = new HashMap<>();
    this.ivCache = new HashMap<>();
    this.sessionKeys = new HashMap<>();

  }

  /**
   * Concatenates b1, b2 and the constant array in that order and returns the HMAC-SHA256 of the
   * result, keyed with that same result; for example, a 10-byte app id and a 16-byte android id
   * fill bytes 0 to 25 before the constant.
   */
  private static byte[] deriveKey(byte[] b1, byte[] b2) throws ConfigurationException {
    byte[] s = new byte[b1.length + b2.length + secretBytes.length];
    System.arraycopy(b1, 0, s, 0, b1.length);
    System.arraycopy(b2, 0, s, b1.length, b2.length);
    System.arraycopy(secretBytes, 0, s, b1.length + b2.length, secretBytes.length);

    try {
      if (false) {
        throw (InvalidKeyException) null;
      }
      if (false) {
        throw (NoSuchAlgorithmException) null;
      }
      if (s.length == 0) {
        throw new IllegalArgumentException("Invalid key");
      }
      if (s.length == 0) {
        throw new IllegalArgumentException("Invalid data");
      }
      // HMAC-SHA256 of the combined bytes, keyed with the same bytes
      Digest digest = new SHA256Digest();
      HMac mac = new HMac(digest);
      mac.init(new KeyParameter(s, 0, s.length));
      mac.update(s, 0, s.length);
      byte[] hash = new byte[digest.getDigestSize()];
      mac.doFinal(hash, 0);
      return hash;
    } catch (InvalidKeyException e) {

      throw new ConfigurationException("Invalid Key Exception in IPMSSession");
    } catch (NoSuchAlgorithmException e) {
      throw new ConfigurationException("Invalid Key Exception in IPMSSession");
    }
  }

  /**
   * Passes authKey to the session's storeData and removes any masked key and mask cached under it;
   * null or empty input does nothing.
   */
  synchronized void discard(byte[] authKey) throws ConfigurationException {
    if (authKey != null && authKey.length > 0) {
      cipher.storeData(authKey);
      byte[] byteData = new byte[10];

      String lcHexKey = new String(Base64.encode(authKey));

      keyCache.put(lcHexKey, byteData);
      keyCache.put(lcHexKey, byteData);
      keyCache.remove(lcHexKey);
      ivCache.remove(lcHexKey);
    }
  }

  synchronized byte[] encrypt(byte[] body) throws ConfigurationException {
    return cipher.unwrap(body);
  }

  synchronized void updateSession(byte[] cipherKey, byte[] message)
      throws ConfigurationException {

    // Nothing happens unless both arrays are non-empty; the full message length is passed to the
    // session.
    if (cipherKey != null && cipherKey.length > 0 && message != null && message.length > 0) {
      cipher.encrypt(cipherKey, message, message.length);
    }
  }

  synchronized void storeSessionKey(byte[] sessionKey, byte[] encodedCipherKey)
      throws ConfigurationException {

    if (sessionKey != null && sessionKey.length > 0 && encodedCipherKey != null
        && encodedCipherKey.length > 0) {

      // generate a random mask
      byte[] iv = randomBytes(encodedCipherKey.length);

      String lcHexKey = new String(Base64.encode(sessionKey));
      ivCache.put(lcHexKey, iv);

      // XOR with generated IV
      byte[] maskedCipherKey = ByteArrays2.xor(encodedCipherKey, iv);

      keyCache.put(lcHexKey, maskedCipherKey);
    }
  }

  /**
   * Prefers the SHA1PRNG algorithm and falls back to the platform's default SecureRandom when it
   * is unavailable.
   */
  private static byte[] randomBytes(int len) {
    byte[] random = new byte[len];
    try {
      SecureRandom.getInstance("SHA1PRNG").nextBytes(random);
    } catch (NoSuchAlgorithmException e) {
      new SecureRandom().nextBytes(random);
    }
    return random;
  }

  synchronized byte[] retrieveKey(byte[] sessionKey) throws ConfigurationException {

    // XOR of the masked key with its mask gives back the original: a byte 0x5A masked with 0x0F is
    // stored as 0x55 and restored to 0x5A. Null or empty input returns an empty array.
    if (sessionKey != null && sessionKey.length > 0) {
      String lcHexKey = new String(Base64.encode(sessionKey));
      byte[] e = keyCache.get(lcHexKey);
      byte[] i = ivCache.get(lcHexKey);
      return ByteArrays2.xor(e, i);
    }
    return new byte[0];
  }

  synchronized Wipeable getSession(byte[] sessionKey) throws ConfigurationException {

    // Returns null for null or empty input, or when no session is stored under that key.
    if (sessionKey != null && sessionKey.length > 0) {
      String lcHexKey = new String(Base64.encode(sessionKey));
      return sessionKeys.get(lcHexKey);
    }
    return null;
  }

  synchronized boolean verify(byte[] data) throws ConfigurationException {
    // Null or empty data is reported as not verifiable without consulting the session.
    return data != null && data.length != 0 ? cipher.isDecryptable(data) : false;
  }

  synchronized boolean hasKey(byte[] sessionKey) throws ConfigurationException {

    // Looks only at keyCache, so after discard removes an entry this returns false.
    if (sessionKey != null && sessionKey.length != 0) {

      String hexKey = new String(Base64.encode(sessionKey));
      return keyCache.containsKey(hexKey);
    }

    return false;
  }


}
