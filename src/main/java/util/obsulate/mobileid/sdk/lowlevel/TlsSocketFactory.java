/*
 * Supplies TLS sockets to Apache HttpClient through its SocketFactory and LayeredSocketFactory
 * interfaces. Both createSocket methods share one lazily built SSLContext that uses the given
 * X509TrustManager. Each new socket's enabled cipher suites are cut down to those also named in
 * the allowed list. connectSocket uses a socket from createSocket when none is passed, connects it
 * with the timeouts from HttpParams, and then checks the host name. That check uses
 * STRICT_HOSTNAME_VERIFIER unless setHostnameVerifier has replaced it. The allowed list is a
 * static field, so every instance shares it.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory
        implements LayeredSocketFactory,
        SocketFactory {
    /**
     * The list holds both OpenSSL-style names and standard names, but the filter keeps only exact
     * matches with the socket's enabled names, so only entries written the way the provider
     * reports them take effect.
     */
    public static final List<String> CIPHER_SUITES = Arrays.asList(
            "DES-CBC3-SHA",
            "DHE-RSA-DES-CBC3-SHA",
            "AES128-SHA",
            "DHE-RSA-AES128-SHA",
            "AES256-SHA",
            "AES256-SHA256",
            "DHE-RSA-AES256-SHA",
            "CAMELLIA128-SHA",
            "DHE-RSA-CAMELLIA128-SHA",
            "CAMELLIA256-SHA",
            "DHE-RSA-CAMELLIA256-SHA",
            "ECDHE-ECDSA-DES-CBC3-SHA",
            "ECDHE-ECDSA-AES128-SHA",
            "ECDHE-ECDSA-AES256-SHA",
            "ECDHE-RSA-DES-CBC3-SHA",
            "ECDHE-RSA-AES128-SHA",
            "ECDHE-RSA-AES256-SHA",
            "AES128-SHA256",
            "AES256-SHA256",
            "DHE-RSA-AES128-SHA256",
            "DHE-RSA-AES256-SHA256",
            "AES128-GCM-SHA256",
            "AES256-GCM-SHA384",
            "DHE-RSA-AES128-GCM-SHA256",
            "DHE-RSA-AES256-GCM-SHA384",
            "ECDHE-ECDSA-AES128-SHA256",
            "ECDHE-ECDSA-AES256-SHA384",
            "ECDHE-RSA-AES128-SHA256",
            "ECDHE-RSA-AES256-SHA384",
            "ECDHE-ECDSA-AES128-GCM-SHA256",
            "ECDHE-ECDSA-AES256-GCM-SHA384",
            "ECDHE-RSA-AES128-GCM-SHA256",
            "ECDHE-RSA-AES256-GCM-SHA384",
            "ECDHE-ECDSA-CAMELLIA128-SHA256",
            "ECDHE-ECDSA-CAMELLIA256-SHA384",
            "ECDHE-RSA-CAMELLIA128-SHA256",
            "ECDHE-RSA-CAMELLIA256-SHA384",
            "TLS_RSA_WITH_3DES_EDE_CBC_SHA",
            "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_256_CBC_SHA",
            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA",
            "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA",
            "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA",
            "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_RSA_WITH_AES_256_CBC_SHA256",
            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256",
            "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
            "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256",
            "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256",
            "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384",
            "TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
            "TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384",
            "TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256",
            "TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384",
            "TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
            "TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384");
    /**
     * Static, so each constructor call replaces the list for every instance; a null or empty
     * argument restores CIPHER_SUITES.
     */
    private static List<String> enabledCipherSuites = CIPHER_SUITES;
    /**
     * Built on first use by either createSocket method and reused afterwards.
     */
    private SSLContext sslContext = null;
    private TrustManager trustManager;
    private X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

    public TlsSocketFactory(X509TrustManager x509TrustManager, List<String> cipherSuites) {
        if (cipherSuites == null || cipherSuites.size() == 0) {
            enabledCipherSuites = CIPHER_SUITES;
        } else {
            enabledCipherSuites = cipherSuites;
        }
        this.trustManager = x509TrustManager;
    }

    private SSLContext createSslContext() throws IOException {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // The supplied trust manager decides which server certificates are accepted; key
            // managers and the random source are left to the provider defaults.
            sc.init(null, new TrustManager[]{this.trustManager}, null);
            return sc;
        } catch (Exception e) {
            // Any setup failure, such as a missing TLS algorithm, surfaces as an IOException that
            // carries only the original message.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        // Both timeouts are in milliseconds, and 0 means no limit for the connect and for later
        // reads.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket that is passed in is cast to SSLSocket, so it has to come from createSocket();
        // null gets a new socket.
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());
        // Binding happens only when a local address or a positive port is given, and a negative
        // port becomes 0 so the system picks one. A null address with port -1 skips binding, while
        // an address with port -1 binds to that address on port 0.
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        try {
            // The host name is checked only after the connection is up; on a mismatch the socket
            // is closed and the IOException rethrown, so no open socket is returned.
            this.hostnameVerifier.verify(host, sslSocket);
        } catch (IOException e) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return sslSocket;
    }

    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public Socket createSocket() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = this.createSslContext();
        }
        Socket socket = this.sslContext.getSocketFactory().createSocket();
        ((SSLSocket) socket).setEnabledCipherSuites(TlsSocketFactory.filterCipherSuites(((SSLSocket) socket).getEnabledCipherSuites()));
        return socket;
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Reports every socket as secure, whatever socket is passed.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        if (this.sslContext == null) {
            this.sslContext = this.createSslContext();
        }
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        ((SSLSocket)sslSocket).setEnabledCipherSuites(TlsSocketFactory.filterCipherSuites(((SSLSocket)sslSocket).getEnabledCipherSuites()));
        return sslSocket;
    }

    private static String[] filterCipherSuites(String[] suites) {
        // The copy goes into a LinkedList because the fixed-size list from Arrays.asList cannot
        // shrink under retainAll. With provider suites {A, B, C} and allowed {B, C, D}, the result
        // is {B, C} in the provider's order; with no overlap the array is empty.
        LinkedList<String> list = new LinkedList<String>(Arrays.asList(suites));
        list.retainAll(enabledCipherSuites);
        return list.toArray(new String[list.size()]);
    }

    @Override
    public boolean equals(Object object) {
        // Any two objects of exactly this class compare equal, whatever their trust manager or
        // cipher list, and hashCode is built to agree with that.
        return object != null && object.getClass().equals(TlsSocketFactory.class);
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }
}
