/*
 * Declares the read-only settings the SDK needs: server and client public-key pinning, switches
 * that relax TLS checks, retry count and timeout, cipher-suite and header lists, the logged-in
 * user id, and several key and seed byte arrays.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.List;

/**
 * Values describing SDK behaviour needed for operation.
 *
 **/
public interface SdkSettings {

    String getPinnedServerPublicKey();

    boolean isAllowNonTrustedServers();


    int getRetryCount();

    int getTimeoutSeconds();

    String getPinnedClientPublicKey();

    String getLoggedInUserId();

    boolean isAllowInsecureConnections();

    boolean isAllowHostNameMismatch();

    List<String> getWhiteListCipherSuites();

    boolean isAllowSelfSignedCertificates();

    byte[] getDeviceFingerprintKeyBytes();

    List<String> getBlackListHeaders();

    byte[] getSecureSeed();

    byte[] getUserKey() throws SecureStorageException, UserVerificationException;
}
