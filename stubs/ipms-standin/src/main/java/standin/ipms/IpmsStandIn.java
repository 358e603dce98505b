// A stand-in for the IPMS server (test use only): the launcher. It loads the fixed test keys
// (standin.p12), starts the IPMS endpoint (HTTPS, TLSv1.2) and the control port (plain HTTP),
// both on 127.0.0.1, and runs until the process is stopped.
//   java -jar target/ipms-standin.jar [--port 18443] [--admin-port 18480]
package standin.ipms;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class IpmsStandIn {

    static final char[] PASSWORD = "standin".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = 18443, adminPort = 18480;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--admin-port")) {
                adminPort = Integer.parseInt(args[i + 1]);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = IpmsStandIn.class.getResourceAsStream("/standin.p12")) {
            store.load(in, PASSWORD);
        }
        KeyStore tls = KeyStore.getInstance("PKCS12");
        tls.load(null, null);
        tls.setKeyEntry("tls", store.getKey("tls", PASSWORD), PASSWORD, store.getCertificateChain("tls"));
        PrivateKey depKey = (PrivateKey) store.getKey("dep", PASSWORD);
        Certificate depCert = store.getCertificate("dep");

        MidService mid = new MidService();
        new TlsHttpListener(port, tls, PASSWORD, new IpmsService(new DepCodec(depKey, depCert.getPublicKey()), mid, "default")).start();
        new AdminApi(adminPort, mid).start();
        IpmsService.log("IPMS stand-in ready: https://127.0.0.1:" + port + " (IPMS), http://127.0.0.1:" + adminPort + "/admin/ (control)");
    }
}
