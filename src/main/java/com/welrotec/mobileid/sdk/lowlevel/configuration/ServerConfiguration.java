/*
 * Getter-only server connection settings: domain, application id, URL, retry count and response
 * delay, switches that relax TLS checks, pinned keys, a seed, a public key, and lists of cipher
 * suites and headers.
 */
package com.welrotec.mobileid.sdk.lowlevel.configuration;

import java.net.URL;
import java.security.PublicKey;
import java.util.List;

public interface ServerConfiguration {

    String getDomain();

    String getApplicationId();

    int getResponseDelay();

    URL getUrl();

    int getRetryCount();

    boolean isAllowHostNameMismatch();

    boolean isAllowSelfSignedCertificates();

    byte[] getSecureSeed();

    boolean isAllowNonTrustedServers();

    String getPinnedServerPublicKey();

    String getPinnedClientPublicKey();

    boolean isAllowInsecureConnections();

    PublicKey getPublicKey();

    List<String> getWhiteListCipherSuites();

    List<String> getBlackListHeaders();

}
