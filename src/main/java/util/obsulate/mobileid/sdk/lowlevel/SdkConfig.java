/*
 * Holds the client configuration in final fields, filled from a nested builder. The builder's
 * constructor validates the mandatory values (public key, context, app id, service id, signature
 * key) and throws IllegalArgumentException on the first bad one. The optional setters return the
 * builder for chaining, and build copies every field into a new SdkConfig. Other classes, such as
 * the request builders and the session cache, read the values through plain getters.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.app.Activity;
import android.content.Context;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * The configuration of the IPMS client, built with {@link Builder}.
 */

public final class SdkConfig {

  /**
   * Provides an API to build the {@link SdkConfig}.
   */

  public static final class Builder {

    private Context context;
    private String appId;
    private String clientName;
    private String serviceId;
    private BytesProvider protocolHandler;
    private KeyBytesProvider logger;
    private SecretBytesProvider featureFlags;
    private int timeout;
    private PublicKey publicKey;
    private String signatureKey;
    private List<String> cipherSuites;
    private List<String> allowedHeaders;
    /**
     * Defaults to 3 when setRetryCount is never called; timeout has no such default and stays 0
     * unless set.
     */
    private int retryCount = 3;
    private ConnectionOptions securityConfig;
    private X509TrustManager trustManager;


    public Builder(final Context context,
                   final String appId,
                   final PublicKey publicKey,
                   final String serviceId,
                   final String signatureKey) throws ConfigurationException {

      // The public key is checked first, so a call with both a null key and a null context reports
      // the key error.
      if (publicKey == null) {
        throw new IllegalArgumentException("Invalid rsa public key");
      }
      // Only RSA keys get the exponent, modulus and size checks; any other PublicKey type is
      // accepted as it is.
      if (publicKey instanceof RSAPublicKey) {
        final RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
        if (rsaKey.getPublicExponent() == null) {
          throw new IllegalArgumentException("Invalid rsa exponent");
        }
        if (rsaKey.getModulus() == null) {
          throw new IllegalArgumentException("Invalid rsa modulus");
        }
        // The modulus bytes are read back as a signed BigInteger; a 2048-bit modulus serialises
        // with a leading zero byte and still measures 2048 bits, while a 1024-bit key measures
        // 1024 and is rejected.
        if (new BigInteger(rsaKey.getModulus().toByteArray()).bitLength() < 2048) {
          throw new IllegalArgumentException("Invalid rsa key length");
        }
      }

      if (context != null) {
        // An Activity is reduced to its application context, so the stored context is not tied to
        // that Activity; other contexts are stored as given.
        if (context instanceof Activity) {
          this.context = context.getApplicationContext();
        } else if (context instanceof Context) {
          this.context = context;
        } else {
          throw new IllegalArgumentException("Context must not be null");
        }
      } else {
        throw new IllegalArgumentException("Context must not be null");
      }

      // All three strings must be non-null and non-empty; clientName is optional and comes from a
      // setter.
      if (appId != null && appId.length() != 0 && serviceId != null && serviceId.length() != 0
              && signatureKey != null && signatureKey.length() != 0) {

        this.signatureKey = signatureKey;
        this.publicKey = publicKey;
        this.appId = appId;
        this.serviceId = serviceId;


      } else {
        throw new IllegalArgumentException(
                "Either one of your parameters are null or empty.");
      }
    }

    /**
     * This assignment compiles only because IpmsClient2 is a BytesProvider; setLogger and
     * setFeatureFlags rely in the same way on it being a KeyBytesProvider and a
     * SecretBytesProvider.
     */
    public Builder setProtocolHandler(IpmsClient2 protocolHandler) {

      this.protocolHandler = protocolHandler;
      return this;
    }


    /**
     * Any value is accepted, including zero or negatives; SessionCache passes it unchanged to the
     * secure session.
     */
    public Builder setTimeout(int timeout) {
      this.timeout = timeout;
      return this;
    }

    public Builder setLogger(IpmsClient2 logger) {
      this.logger = logger;
      return this;
    }

    public Builder setFeatureFlags(IpmsClient2 featureFlags) {

      this.featureFlags = featureFlags;
      return this;
    }

    public Builder setClientName(String clientName) {

      this.clientName = clientName;
      return this;
    }

    /**
     * Both values are stored together; passing null for either leaves it null in the built config.
     */
    public Builder setSecurityConfig(ConnectionOptions securityConfig, X509TrustManager trustManager) {
      this.trustManager = trustManager;
      this.securityConfig = securityConfig;
      return this;
    }


    /**
     * The list is stored by reference, so later changes by the caller show through the matching
     * getter; setAllowedHeaders does the same.
     */
    public Builder setCipherSuites(List<String> cipherSuites) {
      this.cipherSuites = cipherSuites;
      return this;
    }

    public Builder setAllowedHeaders(List<String> allowedHeaders) {
      this.allowedHeaders = allowedHeaders;
      return this;
    }

    public Builder setRetryCount(int count) {

      // Zero and negative counts are rejected, so through the builder the stored count is at least
      // 1.
      if (count <= 0) {
        throw new IllegalArgumentException(
                "Either one of your parameters are null or empty.");
      } else {
        this.retryCount = count;
        return this;
      }
    }

    /**
     * Performs no further validation; everything was checked in the constructor or the setters.
     */
    public SdkConfig build() throws ConfigurationException {
      return new SdkConfig(this);
    }
  }

  private final Context context;

  private final String appId;
  private final String clientName;
  private final String serviceId;
  private final BytesProvider protocolHandler;
  private final KeyBytesProvider logger;
  private final SecretBytesProvider featureFlags;
  private final String signatureKey;
  private final List<String> cipherSuites;
  private final List<String> allowedHeaders;

  private final PublicKey publicKey;
  private final int timeout;
  private final int retryCount;
  private final ConnectionOptions securityConfig;
  private final X509TrustManager trustManager;

  private SdkConfig(Builder builder) {

    this.publicKey = builder.publicKey;
    this.context = builder.context;


    this.appId = builder.appId;
    this.clientName = builder.clientName;
    this.serviceId = builder.serviceId;
    this.protocolHandler = builder.protocolHandler;
    this.logger = builder.logger;
    this.featureFlags = builder.featureFlags;
    this.signatureKey = builder.signatureKey;
    this.securityConfig = builder.securityConfig;
    this.trustManager = builder.trustManager;
    this.cipherSuites = builder.cipherSuites;
    this.allowedHeaders = builder.allowedHeaders;
    this.timeout = builder.timeout;
    this.retryCount = builder.retryCount;

  }

  public X509TrustManager getTrustManager() {
    return trustManager;
  }

  public ConnectionOptions getSecurityConfig() {
    return securityConfig;
  }

  public String getAppId() {
    return appId;
  }

  public String getClientName() {
    return clientName;
  }

  public String getServiceId() {
    return serviceId;
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public Context getContext() {
    return context;
  }

  public BytesProvider getProtocolHandler() {
    return protocolHandler;
  }

  public KeyBytesProvider getLogger() {
    return logger;
  }

  public SecretBytesProvider getFeatureFlags() {

    return featureFlags;
  }

  public int getTimeout() {

    return timeout;
  }

  public String getSignatureKey() {
    return signatureKey;
  }

  public List<String> getCipherSuites() {
    return cipherSuites;
  }

  public List<String> getAllowedHeaders() {
    return allowedHeaders;
  }

  public int getRetryCount() {
    // Returns the stored count, or 3 if it is zero or negative; for example, 5 gives 5 and 0 gives
    // 3.
    return retryCount <= 0 ? 3 : retryCount;
  }
}
