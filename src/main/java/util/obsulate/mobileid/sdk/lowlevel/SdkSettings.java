package util.obsulate.mobileid.sdk.lowlevel;

import java.util.List;

/**
 * Values describing SDK behaviour needed for operation.
 *
 **/
public interface SdkSettings {

    /**
     * Get user agent string.
     *
     * @return user agent string
     **/
    String getUserAgent();

    boolean isDebugMode();


    int getMaxRetries();

    int getTimeoutSeconds();

    String getLocale();

    String getServerUrl();

    boolean isCompressionEnabled();

    boolean isTlsEnabled();

    List<String> getAllowedHosts();

    boolean isLoggingEnabled();

    byte[] getPublicKeyBytes();

    List<String> getTrustedRoots();

    byte[] getSessionKey();

    byte[] getCertificate() throws SecureStorageException, UserVerificationException;
}
