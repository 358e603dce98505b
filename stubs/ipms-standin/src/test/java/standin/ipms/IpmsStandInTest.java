// Test of the stand-in for the IPMS server: starts it as its own process and drives its two ports
// as the app does (enrolment, REGISTER in a DEP frame over TLS, 401, GET_MESSAGE, a keygrr reply).
package standin.ipms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.spongycastle.asn1.*;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.util.encoders.Hex;

public class IpmsStandInTest {

    static final int PORT = 28443, ADMIN = 28480;
    final SecureRandom random = new SecureRandom();
    Process process;
    int httpCode;
    String authenticate;

    @After
    public void stop() {
        process.destroy();
    }

    @Test
    public void enrolRegisterPollAndReplyWithCsr() throws Exception {
        File log = new File("target/standin-test.log");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "standin.ipms.IpmsStandIn", "--port", "" + PORT, "--admin-port", "" + ADMIN)
                .redirectErrorStream(true).redirectOutput(log).start();
        // It prints a line with "ready" once both ports listen; a port already taken ends the process.
        for (int i = 0; i < 200 && process.isAlive() && !Files.readString(log.toPath()).contains("ready"); i++) {
            Thread.sleep(100);
        }
        assertTrue("stand-in not ready, see " + log, process.isAlive());
        JsonObject e = admin("POST", "enrolments", "{\"profile\":\"loa3\"}");
        String user = e.get("userId").getAsString(), pop = e.get("popCode").getAsString();
        assertTrue(new String(Base64.getDecoder().decode(e.get("qr").getAsString()), StandardCharsets.UTF_8).endsWith(pop));

        JsonObject reg = ipms("{\"method\":\"REGISTER\",\"securityMethod\":\"REG_CODE\",\"version\":2,\"securityParameters\":"
                + "{\"domain\":\"default\",\"utcTimestamp\":0,\"registrationCode\":\"" + e.get("registrationCode").getAsString()
                + "\",\"userId\":\"" + user + "\"},\"methodParameters\":{\"applicationId\":\"application\",\"platform\":\"android\","
                + "\"notificationProfiles\":[\"PUSH:t1\"],\"clientData\":{\"osVersion\":\"15\"}}}", null);
        assertEquals(0, reg.get("statusCode").getAsInt());
        String token = "\"securityMethod\":\"TOKEN\",\"version\":2,\"securityParameters\":{\"clientId\":\"" + reg.get("clientId").getAsString()
                + "\",\"authToken\":\"" + reg.get("authToken").getAsString() + "\",\"domain\":\"default\",\"utcTimestamp\":0}";
        String get = "{\"method\":\"GET_MESSAGE\"," + token + ",\"methodParameters\":{\"responseDelaySeconds\":60}}";

        ipms(get, null);
        assertEquals(401, httpCode);
        assertEquals("X-IPMS", authenticate);
        String auth = "X-IPMS " + reg.get("sessionCredentials").getAsString();
        JsonObject msg = ipms(get, auth).getAsJsonObject("message");
        JsonObject op = JsonParser.parseString(new String(Base64.getDecoder().decode(msg.get("content").getAsString()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("keygrr", op.get("operation").getAsString());
        JsonObject p = op.getAsJsonObject("parameters");
        assertEquals("5", p.getAsJsonArray("ku").get(0).getAsString());
        String tx = p.getAsJsonArray("tx").get(0).getAsString();

        // The app's CSR: signed over the request info with the POP, sent with zeros in its place.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        s.update(cri(kp.getPublic(), pop));
        byte[] csr = new DERSequence(new ASN1Encodable[] {ASN1Primitive.fromByteArray(cri(kp.getPublic(), "000000")),
            new DERSequence(new ASN1Encodable[] {PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE}),
            new DERBitString(s.sign())}).getEncoded();
        String reply = "{\"operation\":\"keygrr\",\"parameters\":{\"type\":[\"keygrr\"],\"tx\":[\"" + tx + "\"],\"csr\":[\""
                + Hex.toHexString(csr).toUpperCase() + "\"],\"ku\":[\"5\"],\"se\":[\"soft\"],\"rooted\":[\"false\"],\"sn\":[\"1\"],\"tn\":[\"1\"]}}";
        JsonObject posted = ipms("{\"method\":\"POST_MESSAGE\"," + token + ",\"methodParameters\":{\"providerId\":\""
                + msg.get("providerId").getAsString() + "\",\"messageId\":\"" + msg.get("messageId").getAsString() + "\",\"content\":\""
                + Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)) + "\",\"contentType\":\"text/plain\"}}", auth);
        assertEquals(0, posted.get("statusCode").getAsInt());
        assertEquals("COMPLETED", admin("GET", "transactions/" + tx, null).get("state").getAsString());
    }

    static byte[] cri(PublicKey pub, String challenge) throws Exception {
        Attribute pw = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERSet(new DERPrintableString(challenge)));
        return new CertificationRequestInfo(new X500Name("CN=device0123456789ffff"), SubjectPublicKeyInfo.getInstance(pub.getEncoded()),
                new DERSet(pw)).getEncoded();
    }

    static JsonObject admin(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ADMIN + "/admin/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** One IPMS request as RequestSender2 sends it: a DEP request frame (protocol.md 2.2) over TLSv1.2. */
    JsonObject ipms(String json, String authorization) throws Exception {
        byte[] sid = new byte[4], nonce = new byte[4], kEnc = new byte[16], kMac = new byte[16];
        random.nextBytes(sid);
        random.nextBytes(kEnc);
        random.nextBytes(kMac);
        String b64 = new String(getClass().getResourceAsStream("/standin-dep-pubkey.txt").readAllBytes(), StandardCharsets.US_ASCII).trim();
        PublicKey dep = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64)));
        byte[] ski = MessageDigest.getInstance("SHA-1").digest(SubjectPublicKeyInfo.getInstance(dep.getEncoded()).getPublicKeyData().getBytes());
        DERSequence header = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), new DEROctetString(sid), new DEROctetString(nonce),
            new DEROctetString(new byte[8]), new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256)});
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        oaep.init(Cipher.ENCRYPT_MODE, dep);
        byte[] wrapped = oaep.doFinal(new DERApplicationSpecific(true, 2,
                new DERSequence(new ASN1Encodable[] {new DEROctetString(kEnc), new DEROctetString(kMac)})).getEncoded());
        DERSequence keys = new DERSequence(new ASN1Encodable[] {new DEROctetString(ski), new EncryptedContentInfo(
            new ASN1ObjectIdentifier("1.3.6.1.4.1.31746.3.1.1.1"), new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSAES_OAEP),
            new DEROctetString(wrapped))});
        byte[] der = new DEROctetString(json.getBytes(StandardCharsets.UTF_8)).getEncoded();
        byte[] enc = DepCodec.aes(Cipher.ENCRYPT_MODE, DepCodec.derive(kEnc, 1, 1, sid, nonce), Arrays.copyOf(der, (der.length + 15) / 16 * 16));
        DERSequence content = new DERSequence(new ASN1Encodable[] {new DERUTF8String("application/json"), new EncryptedContentInfo(
            DepCodec.CONTENT_OID, new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_CBC), new DEROctetString(enc))});
        byte[] mac = DepCodec.hmac(DepCodec.derive(kMac, 2, 1, sid, nonce), header.getEncoded(), content.getEncoded());
        byte[] frame = new DERApplicationSpecific(true, 0, new DERSequence(new ASN1Encodable[] {header, keys, content, new DEROctetString(mac)})).getEncoded();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(getClass().getResourceAsStream("/standin-trust.p12"), "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + PORT
                + "/ipms-messenger-service-1.2.0/api/client/v1/action").openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/vnd.welrotec.ipms.client+json");
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        c.getOutputStream().write(frame);
        httpCode = c.getResponseCode();
        authenticate = c.getHeaderFields().containsKey("WWW-Authenticate") ? c.getHeaderField("WWW-Authenticate") : null;
        if (httpCode != 200) {
            return null;
        }
        byte[] body = c.getInputStream().readAllBytes();
        // The response frame (2.3): [APPLICATION 1] { header, [0] content, [1] mac }.
        ASN1Sequence seq = ASN1Sequence.getInstance(((DERApplicationSpecific) ASN1Primitive.fromByteArray(body)).getObject());
        assertEquals(0, ASN1Integer.getInstance(ASN1Sequence.getInstance(seq.getObjectAt(0)).getObjectAt(2)).getValue().intValue());
        ASN1TaggedObject tagged = (ASN1TaggedObject) seq.getObjectAt(1);
        byte[] expected = DepCodec.hmac(DepCodec.derive(kMac, 2, 2, sid, nonce), seq.getObjectAt(0).toASN1Primitive().getEncoded(), tagged.getEncoded());
        assertTrue(Arrays.equals(expected, ASN1OctetString.getInstance(((ASN1TaggedObject) seq.getObjectAt(2)).getObject()).getOctets()));
        EncryptedContentInfo eci = EncryptedContentInfo.getInstance(ASN1Sequence.getInstance(tagged.getObject()).getObjectAt(1));
        byte[] plain = DepCodec.aes(Cipher.DECRYPT_MODE, DepCodec.derive(kEnc, 1, 2, sid, nonce), eci.getEncryptedContent().getOctets());
        byte[] out = ASN1OctetString.getInstance(new ASN1InputStream(plain).readObject()).getOctets();
        return JsonParser.parseString(new String(out, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
