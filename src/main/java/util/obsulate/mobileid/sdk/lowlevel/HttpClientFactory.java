/*
 * Builds a new Apache DefaultHttpClient on each call. Shared parameters carry the timeout and user
 * agent. A scheme registry maps http to plain sockets on port 80 and https to a TlsSocketFactory
 * on port 443, and a single-connection manager ties them together. The TLS factory receives the
 * caller's trust manager and cipher suite list.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.net.URL;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the Apache HTTP client of the legacy path: plain http, and https over a
 * {@link TlsSocketFactory} limited to the allowed cipher suites.
 */
final class HttpClientFactory {

    static DefaultHttpClient create(X509TrustManager trustManager, String userAgent,
            List<String> cipherSuites, URL url, ConnectionOptions options) {
        HttpParams params = new BasicHttpParams();
        // The same timeout from the options bounds both connecting and each socket read, in
        // milliseconds as Apache's connection parameters take it.
        HttpConnectionParams.setConnectionTimeout(params, options.getTimeout());
        HttpConnectionParams.setSoTimeout(params, options.getTimeout());
        HttpProtocolParams.setUserAgent(params, userAgent);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(trustManager, cipherSuites);
        tlsSocketFactory.setHostnameVerifier(options.allowsHostnameMismatch()
                ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER : SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", tlsSocketFactory, 443));
        // The single-client manager holds one connection at a time, so one client must not run
        // overlapping requests.
        return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
    }
}
