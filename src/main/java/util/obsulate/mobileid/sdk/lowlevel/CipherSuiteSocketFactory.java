/*
 * Wraps another SSL socket factory so that every socket it hands out, and every suite list it
 * reports, is narrowed to an allow-list of cipher suite names. Each createSocket overload lets the
 * delegate build the socket, casts it to SSLSocket, intersects the socket's currently enabled
 * suites with the allow-list through filterCipherSuites, and returns that same socket. The default
 * and supported suite queries pass the delegate's arrays through the same filter. The allow-list
 * is fixed at construction, and the built-in CIPHER_SUITES list is used when the caller gives
 * none.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class CipherSuiteSocketFactory extends SSLSocketFactory {
    /**
     * Builds the real sockets and supplies the suite lists; every call here is forwarded to it.
     */
    private final SSLSocketFactory delegate;
    /**
     * Allow-list read by filterCipherSuites; the constructor assigns it in every case, so this
     * initializer value never survives construction.
     */
    private List<String> enabledCipherSuites = CIPHER_SUITES;
    /**
     * Built-in allow-list holding both OpenSSL-style names and standard TLS_ names; matching is by
     * exact string, so only entries spelled the way the platform reports its suites can pass the
     * filter.
     */
    public static final List<String> CIPHER_SUITES = Arrays.asList("DES-CBC3-SHA", "DHE-RSA-DES-CBC3-SHA", "AES128-SHA", "DHE-RSA-AES128-SHA", "AES256-SHA", "AES256-SHA256", "DHE-RSA-AES256-SHA", "CAMELLIA128-SHA", "DHE-RSA-CAMELLIA128-SHA", "CAMELLIA256-SHA", "DHE-RSA-CAMELLIA256-SHA", "ECDHE-ECDSA-DES-CBC3-SHA", "ECDHE-ECDSA-AES128-SHA", "ECDHE-ECDSA-AES256-SHA", "ECDHE-RSA-DES-CBC3-SHA", "ECDHE-RSA-AES128-SHA", "ECDHE-RSA-AES256-SHA", "AES128-SHA256", "AES256-SHA256", "DHE-RSA-AES128-SHA256", "DHE-RSA-AES256-SHA256", "AES128-GCM-SHA256", "AES256-GCM-SHA384", "DHE-RSA-AES128-GCM-SHA256", "DHE-RSA-AES256-GCM-SHA384", "ECDHE-ECDSA-AES128-SHA256", "ECDHE-ECDSA-AES256-SHA384", "ECDHE-RSA-AES128-SHA256", "ECDHE-RSA-AES256-SHA384", "ECDHE-ECDSA-AES128-GCM-SHA256", "ECDHE-ECDSA-AES256-GCM-SHA384", "ECDHE-RSA-AES128-GCM-SHA256", "ECDHE-RSA-AES256-GCM-SHA384", "ECDHE-ECDSA-CAMELLIA128-SHA256", "ECDHE-ECDSA-CAMELLIA256-SHA384", "ECDHE-RSA-CAMELLIA128-SHA256", "ECDHE-RSA-CAMELLIA256-SHA384", "TLS_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA", "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA", "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA", "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256", "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256", "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256", "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256", "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256", "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384", "TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256", "TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384", "TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256", "TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384", "TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256", "TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384", "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384");

    /**
     * A null or empty list both fall back to CIPHER_SUITES, so a caller cannot set an allow-list
     * that removes every suite by passing nothing.
     */
    public CipherSuiteSocketFactory(SSLSocketFactory delegate, List<String> enabledCipherSuites) {
        this.delegate = delegate;
        if (enabledCipherSuites == null || enabledCipherSuites.size() == 0) {
            this.enabledCipherSuites = CIPHER_SUITES;
        } else {
            this.enabledCipherSuites = enabledCipherSuites;
        }
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The cast below requires the delegate to return an SSLSocket, otherwise
        // ClassCastException is thrown; the enabled suites are narrowed before the socket is
        // returned, so the handshake, which runs on first use, only offers allowed suites.
        Socket ssl = this.delegate.createSocket(socket, host, port, autoClose);
        ((SSLSocket) ssl).setEnabledCipherSuites(filterCipherSuites(((SSLSocket) ssl).getEnabledCipherSuites()));
        return ssl;
    }

    /**
     * Keeps the input order and drops every name not in the allow-list, e.g. supported {A, B, C}
     * with allow-list {C, A} gives {A, C}; no match gives a zero-length array, and the caller's
     * array is copied into a new list rather than changed.
     */
    private String[] filterCipherSuites(String[] supported) {
        List<String> cipherList = new LinkedList<>(Arrays.asList(supported));
        cipherList.retainAll(this.enabledCipherSuites);
        return cipherList.toArray(new String[cipherList.size()]);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Same filter as the sockets use, so the reported defaults match what a new socket enables
        // when the delegate's sockets start from its defaults.
        return filterCipherSuites(this.delegate.getDefaultCipherSuites());
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        // Reporting only allowed supported suites keeps callers from enabling a suite that the
        // filter would not allow.
        return filterCipherSuites(this.delegate.getSupportedCipherSuites());
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // Same pattern as the layered overload: the delegate connects, then the enabled suites are
        // narrowed in place on the returned socket.
        Socket ssl = this.delegate.createSocket(host, port, localHost, localPort);
        ((SSLSocket) ssl).setEnabledCipherSuites(filterCipherSuites(((SSLSocket) ssl).getEnabledCipherSuites()));
        return ssl;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // Binding to a local address and port is left entirely to the delegate; only the suite
        // list is changed here.
        Socket ssl = this.delegate.createSocket(address, port, localAddress, localPort);
        ((SSLSocket) ssl).setEnabledCipherSuites(filterCipherSuites(((SSLSocket) ssl).getEnabledCipherSuites()));
        return ssl;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        Socket ssl = this.delegate.createSocket(address, port);
        ((SSLSocket) ssl).setEnabledCipherSuites(filterCipherSuites(((SSLSocket) ssl).getEnabledCipherSuites()));
        return ssl;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        Socket ssl = this.delegate.createSocket(host, port);
        ((SSLSocket) ssl).setEnabledCipherSuites(filterCipherSuites(((SSLSocket) ssl).getEnabledCipherSuites()));
        return ssl;
    }
}
