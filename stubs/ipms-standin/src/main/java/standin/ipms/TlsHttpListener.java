// A stand-in for the IPMS server (test use only): a minimal HTTP/1.1 listener over TLSv1.2 on
// 127.0.0.1. It writes its own HTTP so that header names (WWW-Authenticate) go out as written.
package standin.ipms;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

final class TlsHttpListener {

    /** One HTTP reply; headers are written exactly as put here. */
    static final class Reply {
        final int code;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Reply(int code, String reason, byte[] body) {
            this.code = code;
            this.reason = reason;
            this.body = body == null ? new byte[0] : body;
        }
    }

    interface Handler {
        /** headers are keyed by lower-case name. */
        Reply handle(Map<String, String> headers, byte[] body);
    }

    private final SSLServerSocket server;
    private final Handler handler;

    /** tlsStore holds only the TLS key entry, so the key manager has a single choice. */
    TlsHttpListener(int port, KeyStore tlsStore, char[] password, Handler handler) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tlsStore, password);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.setEnabledProtocols(new String[] {"TLSv1.2"});
        server.setEnabledCipherSuites(new String[] {
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"});
        this.handler = handler;
    }

    void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "ipms-conn").start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        System.err.println("[ipms] accept: " + e);
                    }
                }
            }
        }, "ipms-accept");
        t.start();
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            if (readLine(in) == null) { // the request line: one endpoint, so method and path are not read
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            Reply reply;
            try {
                reply = handler.handle(headers, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "Internal Server Error", null);
            }
            write(sock.getOutputStream(), reply);
        } catch (Exception e) {
            System.err.println("[ipms] connection: " + e);
        }
    }

    private static void write(OutputStream out, Reply r) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.code).append(' ').append(r.reason).append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(r.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }
}
