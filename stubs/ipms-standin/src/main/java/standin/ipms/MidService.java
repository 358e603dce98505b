// A stand-in for the IPMS server (test use only): the in-memory state (enrolments, clients,
// sessions, queued operations, transactions), the MID operations it sends and the checks of
// what the app sends back (CSR with the POP put back, sign text, sign hash, error codes).
package standin.ipms;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongycastle.asn1.*;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.util.encoders.Hex;

final class MidService {

    static final String PROVIDER_ID = "mid-standin";
    static final long SESSION_MS = 15 * 60 * 1000L;
    /** CSR subject template: a Name CN=<20 bytes> whose 20 value bytes the app appends (3.3). */
    static final String CRI = "3010020100301F311D301B06035504030C14";
    static final ASN1ObjectIdentifier RANDOM_NONCE = new ASN1ObjectIdentifier("1.2.840.113549.1.9.25.3");

    static final class Enrolment {
        String userId, registrationCode, popCode, msisdn, profile;
        boolean used;
    }

    static final class Client {
        String clientId, authToken, userId, msisdn, userAlias, osVersion;
        transient String session;
        transient long sessionExpires;
        List<String> notificationProfiles = new ArrayList<>();
        /** "ki:ku" -> base64 SubjectPublicKeyInfo from the app's CSR. */
        Map<String, String> keys = new LinkedHashMap<>();
        transient Deque<Out> queue = new ArrayDeque<>();
        transient Map<String, Out> delivered = new HashMap<>();
    }

    /** A queued server message (one MID operation). */
    static final class Out {
        String messageId, tx, content;
    }

    static final class Txn {
        String tx, messageId, clientId, op, state, detail, popCode, text, hash;
        Integer ec;
        String em;
        int ki, ku, ho, cp;
        JsonObject reply;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Enrolment> enrolments = new ArrayList<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, Txn> txns = new LinkedHashMap<>();
    private int counter;

    // ---- control port ----

    synchronized Enrolment enrol(JsonObject a) {
        Enrolment e = new Enrolment();
        counter++;
        e.userId = str(a, "userId", String.format("user%04d", counter));
        e.registrationCode = "RC-" + Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
        e.popCode = newPop();
        e.msisdn = str(a, "msisdn", String.format("+4910000%04d", counter));
        e.profile = str(a, "profile", "loa3");
        enrolments.add(e);
        return e;
    }

    /** QR content (QrCodeParser): base64 of 8 inclusive offsets, then userId, registration code and POP; no hash. */
    static String qr(Enrolment e) {
        byte[] u = e.userId.getBytes(StandardCharsets.UTF_8);
        byte[] r = e.registrationCode.getBytes(StandardCharsets.UTF_8);
        byte[] p = e.popCode.getBytes(StandardCharsets.UTF_8);
        int rs = 8 + u.length, ps = rs + r.length;
        byte[] q = new byte[ps + p.length];
        byte[] hdr = {8, (byte) (rs - 1), (byte) rs, (byte) (ps - 1), (byte) ps, (byte) (ps - 1), (byte) ps, (byte) (q.length - 1)};
        System.arraycopy(hdr, 0, q, 0, 8);
        System.arraycopy(u, 0, q, 8, u.length);
        System.arraycopy(r, 0, q, rs, r.length);
        System.arraycopy(p, 0, q, ps, p.length);
        return Base64.getEncoder().encodeToString(q);
    }

    synchronized Client findClient(String clientId, String userId) {
        Client found = clients.get(clientId == null ? "" : clientId);
        for (Client c : clients.values()) {
            if (found == null && c.userId.equals(userId)) {
                found = c;
            }
        }
        return found;
    }

    synchronized List<Client> clients() {
        return new ArrayList<>(clients.values());
    }

    synchronized Txn txn(String tx) {
        return txns.get(tx);
    }

    synchronized void expireSession(Client c) {
        c.session = null;
    }

    /** Queues one MID operation (keygrr, registration, signtext, signhash) for the client. */
    synchronized Txn queue(Client c, String op, JsonObject a, String pop) throws Exception {
        Txn t = new Txn();
        t.tx = "TX-" + (++counter);
        t.clientId = c.clientId;
        t.op = op;
        t.ki = num(a, "ki", 1);
        t.ku = num(a, "ku", 5);
        t.ho = num(a, "ho", 2);
        boolean usePop = pop != null || (a.has("pop") && a.get("pop").getAsBoolean());
        Map<String, String> p = new LinkedHashMap<>();
        p.put("tx", t.tx);
        p.put("msisdn", c.msisdn);
        p.put("ki", String.valueOf(t.ki));
        p.put("ku", String.valueOf(t.ku));
        p.put("ho", Integer.toBinaryString(t.ho));
        switch (op) {
            case "keygrr":
            case "registration":
                t.cp = usePop ? 0x84 : 0;
                p.put("cri", CRI);
                if (op.equals("keygrr")) {
                    String mode = str(a, "mode", "create");
                    p.put("ops", mode.equals("reset") ? "1" : mode.equals("replace") ? "10" : "0");
                    p.put("kts", "RSA:2048");
                    p.put("ses", "soft");
                    if (t.ku != 6) {
                        p.put("vms", "any");
                    }
                }
                break;
            case "signtext":
                t.cp = usePop ? 0x44 : 0;
                t.text = str(a, "text", usePop ? "Pay 10 EUR to ACME, code %POPCODE%" : "Pay 10 EUR to ACME");
                p.put("ops", a.has("oneStep") && a.get("oneStep").getAsBoolean() ? "1000000" : "0");
                p.put("ttbs", t.text);
                break;
            case "signhash":
                t.cp = 0x04;
                byte[] hash = a.has("hash") ? Hex.decode(a.get("hash").getAsString())
                        : MessageDigest.getInstance(hashName(t.ho)).digest(("stand-in document " + t.tx).getBytes(StandardCharsets.UTF_8));
                t.hash = Hex.toHexString(hash);
                p.put("ops", "0");
                p.put("hash", t.hash);
                p.put("dtbd", "document.pdf");
                break;
            default:
                throw new IllegalArgumentException("unknown op " + op);
        }
        p.put("cp", Integer.toBinaryString(t.cp));
        if (usePop) {
            t.popCode = pop != null ? pop : newPop();
            p.put("ps", String.valueOf(luhn(t.popCode)));
        }
        JsonObject params = new JsonObject();
        p.forEach((k, v) -> {
            JsonArray arr = new JsonArray();
            arr.add(v);
            params.add(k, arr);
        });
        JsonObject content = new JsonObject();
        content.addProperty("operation", op);
        content.add("parameters", params);
        Out o = new Out();
        o.messageId = t.messageId = UUID.randomUUID().toString();
        o.tx = t.tx;
        o.content = Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8));
        c.queue.add(o);
        t.state = "QUEUED";
        txns.put(t.tx, t);
        return t;
    }

    // ---- IPMS methods ----

    synchronized JsonObject register(JsonObject sec, JsonObject mp) throws Exception {
        Enrolment e = null;
        for (Enrolment x : enrolments) {
            if (!x.used && x.userId.equals(str(sec, "userId", null)) && x.registrationCode.equals(str(sec, "registrationCode", null))) {
                e = x;
            }
        }
        if (e == null) {
            return status(3, "Unknown or used enrolment");
        }
        e.used = true;
        Client c = new Client();
        c.clientId = token();
        c.authToken = token();
        c.userId = e.userId;
        c.msisdn = e.msisdn;
        c.userAlias = str(mp, "userAlias", null);
        c.osVersion = mp.has("clientData") ? str(mp.getAsJsonObject("clientData"), "osVersion", null) : null;
        setProfiles(c, mp);
        clients.put(c.clientId, c);
        newSession(c);
        if (!e.profile.equals("none")) {
            JsonObject a = new JsonObject();
            a.addProperty("ku", e.profile.equals("loa2") ? 6 : e.profile.equals("multi") ? 0 : 5);
            queue(c, "keygrr", a, e.popCode);
        }
        JsonObject r = status(0, "OK");
        r.addProperty("clientId", c.clientId);
        r.addProperty("authToken", c.authToken);
        r.addProperty("sessionCredentials", c.session);
        r.addProperty("messagesPending", !c.queue.isEmpty());
        return r;
    }

    synchronized JsonObject authenticate(JsonObject sec) {
        Client c = clients.get(str(sec, "clientId", ""));
        if (c == null || !c.authToken.equals(str(sec, "authToken", null))) {
            return status(2, "Unknown client or token");
        }
        newSession(c);
        JsonObject r = status(0, "OK");
        r.addProperty("sessionCredentials", c.session);
        return r;
    }

    /** The client whose current session the Authorization header names, or null (then 401). */
    synchronized Client sessionClient(String clientId, String authorization) {
        Client c = clients.get(clientId == null ? "" : clientId);
        boolean valid = c != null && c.session != null && System.currentTimeMillis() < c.sessionExpires
                && ("X-IPMS " + c.session).equals(authorization);
        return valid ? c : null;
    }

    synchronized JsonObject getMessage(Client c) {
        JsonObject r = status(0, "OK");
        Out o = c.queue.poll();
        if (o != null) {
            c.delivered.put(o.messageId, o);
            txns.get(o.tx).state = "DELIVERED";
            JsonObject m = new JsonObject();
            m.addProperty("providerId", PROVIDER_ID);
            m.addProperty("messageId", o.messageId);
            m.addProperty("readNotificationRequested", false);
            m.addProperty("content", o.content);
            m.addProperty("contentType", "text/plain");
            m.addProperty("utcMessageExpireDate", System.currentTimeMillis() + 600000L);
            r.add("message", m);
        }
        r.addProperty("messagesPending", !c.queue.isEmpty());
        return r;
    }

    synchronized JsonObject updateProfiles(Client c, JsonObject mp) {
        setProfiles(c, mp);
        return status(0, "OK");
    }

    /** A reply of the app to a delivered message: verify it and record the transaction's result. */
    synchronized JsonObject postMessage(Client c, JsonObject mp) {
        String a = str(mp, "providerId", ""), b = str(mp, "messageId", "");
        // providerId and messageId are matched as a set (the client may swap them).
        Out o = c.delivered.get(b) != null && a.equals(PROVIDER_ID) ? c.delivered.get(b)
                : c.delivered.get(a) != null && b.equals(PROVIDER_ID) ? c.delivered.get(a) : null;
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(Base64.getDecoder().decode(str(mp, "content", "")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return status(1, "Bad content");
        }
        JsonObject p = req.getAsJsonObject("parameters");
        if (o == null || p == null || !o.tx.equals(first(p, "tx"))) {
            return status(4, "No such message or transaction");
        }
        Txn t = txns.get(o.tx);
        t.reply = p;
        if ("error".equals(str(req, "operation", null))) {
            t.ec = Integer.valueOf(first(p, "ec"));
            t.em = first(p, "em");
            t.state = t.ec == 33 || t.ec == 255 ? "REJECTED" : t.ec == 37 ? "TIMEOUT" : "FAILED";
            c.delivered.remove(o.messageId);
            return status(0, "OK");
        }
        String failure;
        try {
            failure = t.op.equals("signtext") ? checkSignText(c, t, p)
                    : t.op.equals("signhash") ? checkSignHash(c, t, p) : checkCsr(c, t, p);
        } catch (Exception e) {
            failure = e.toString();
        }
        if (failure != null) {
            t.state = "FAILED";
            t.detail = failure;
            c.delivered.remove(o.messageId);
            return status(5, "Verification failed: " + failure);
        }
        boolean last = !p.has("tn") || first(p, "tn").equals(first(p, "sn"));
        if (last) {
            t.state = "COMPLETED";
            c.delivered.remove(o.messageId);
        }
        JsonObject r = status(0, "OK");
        r.addProperty("messagesPending", !c.queue.isEmpty());
        return r;
    }

    // ---- checks ----

    /** keygrr / registration: the CSR's signature over its request info with the POP put back (3.3, 3.4). */
    private String checkCsr(Client c, Txn t, JsonObject p) throws Exception {
        ASN1Sequence csr = ASN1Sequence.getInstance(Hex.decode(first(p, "csr")));
        ASN1Sequence cri = ASN1Sequence.getInstance(csr.getObjectAt(0));
        AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(csr.getObjectAt(1));
        byte[] sig = DERBitString.getInstance(csr.getObjectAt(2)).getBytes();
        int ku = Integer.parseInt(first(p, "ku"));
        if (t.ku == 0 ? ku != 2 && ku != 6 : ku != t.ku) {
            return "unexpected key usage " + ku;
        }
        if (!alg.getAlgorithm().equals(sigOid(t.ho))) {
            return "signature algorithm " + alg.getAlgorithm() + " does not match ho";
        }
        byte[] spki = cri.getObjectAt(2).toASN1Primitive().getEncoded("DER");
        RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
        if (pub.getModulus().bitLength() < 2048) {
            return "RSA key below 2048 bits";
        }
        byte[] signed = cri.getEncoded("DER");
        if ((t.cp & 0x04) != 0) {
            Attribute pw = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERSet(new DERPrintableString(t.popCode)));
            signed = new DERSequence(new ASN1Encodable[] {cri.getObjectAt(0), cri.getObjectAt(1), cri.getObjectAt(2),
                new DERTaggedObject(false, 0, new DERSet(pw))}).getEncoded("DER");
        }
        Signature s = Signature.getInstance(sigName(t.ho));
        s.initVerify(pub);
        s.update(signed);
        if (!s.verify(sig)) {
            return "CSR signature does not verify" + ((t.cp & 0x04) != 0 ? " with the POP code" : "");
        }
        String key = t.ki + ":" + ku, b64 = Base64.getEncoder().encodeToString(spki);
        if (t.op.equals("registration") && !b64.equals(c.keys.get(key))) {
            return "registration CSR carries another key than the one stored for " + key;
        }
        c.keys.put(key, b64);
        return null;
    }

    /** signtext: SHA*withRSA over the CMS authenticated attributes rebuilt from the expected text (3.5). */
    private String checkSignText(Client c, Txn t, JsonObject p) throws Exception {
        byte[] blk = Hex.decode(first(p, "sig"));
        int n = blk.length;
        if (n < 13 || blk[0] != 1 || blk[1] != 1 || blk[n - 9] != 2) {
            return "malformed signature block";
        }
        byte[] sig = Arrays.copyOfRange(blk, 4, 4 + (((blk[2] & 0xff) << 8) | (blk[3] & 0xff)));
        byte[] nonce = Arrays.copyOfRange(blk, n - 8, n);
        String text = t.text;
        if (t.popCode != null) {
            int pos = text.indexOf("%POPCODE%");
            text = pos >= 0 ? text.substring(0, pos) + t.popCode + text.substring(pos + 9) : text + t.popCode;
        }
        byte[] digest = MessageDigest.getInstance(hashName(t.ho)).digest(text.getBytes(StandardCharsets.UTF_8));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(PKCSObjectIdentifiers.data)));
        v.add(new Attribute(RANDOM_NONCE, new DERSet(new DEROctetString(nonce))));
        v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(digest))));
        return verify(c, t, sigName(t.ho), new DERSet(v).getEncoded("DER"), sig);
    }

    /** signhash: a PKCS#1 v1.5 signature over DigestInfo(ho) || hash (3.6). */
    private String checkSignHash(Client c, Txn t, JsonObject p) throws Exception {
        byte[] blk = Hex.decode(first(p, "sig"));
        if (blk.length < 3 || blk[0] != 2) {
            return "malformed signature block";
        }
        byte[] sig = Arrays.copyOfRange(blk, 3, 3 + (((blk[1] & 0xff) << 8) | (blk[2] & 0xff)));
        byte[] info = new DigestInfo(new AlgorithmIdentifier(hashOid(t.ho), DERNull.INSTANCE), Hex.decode(t.hash)).getEncoded("DER");
        return verify(c, t, "NONEwithRSA", info, sig);
    }

    private static String verify(Client c, Txn t, String alg, byte[] data, byte[] sig) throws Exception {
        String b64 = c.keys.get(t.ki + ":" + t.ku);
        if (b64 == null) {
            return "no key stored for " + t.ki + ":" + t.ku;
        }
        Signature s = Signature.getInstance(alg);
        s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(b64))));
        s.update(data);
        return s.verify(sig) ? null : "signature does not verify against the key of " + t.ki + ":" + t.ku;
    }

    // ---- helpers ----

    static int luhn(String s) {
        String d = new StringBuilder(s.replaceAll("\\D", "")).reverse().toString();
        int sum = 0;
        for (int i = 0; i < d.length(); i++) {
            int x = (d.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += x > 9 ? x - 9 : x;
        }
        return (10 - sum % 10) % 10;
    }

    private static String hashName(int ho) {
        return ho == 1 ? "SHA-1" : ho == 3 ? "SHA-512" : "SHA-256";
    }

    private static String sigName(int ho) {
        return ho == 1 ? "SHA1withRSA" : ho == 3 ? "SHA512withRSA" : "SHA256withRSA";
    }

    private static ASN1ObjectIdentifier sigOid(int ho) {
        return ho == 1 ? PKCSObjectIdentifiers.sha1WithRSAEncryption
                : ho == 3 ? PKCSObjectIdentifiers.sha512WithRSAEncryption : PKCSObjectIdentifiers.sha256WithRSAEncryption;
    }

    private static ASN1ObjectIdentifier hashOid(int ho) {
        return ho == 1 ? OIWObjectIdentifiers.idSHA1 : ho == 3 ? NISTObjectIdentifiers.id_sha512 : NISTObjectIdentifiers.id_sha256;
    }

    private void newSession(Client c) {
        c.session = token();
        c.sessionExpires = System.currentTimeMillis() + SESSION_MS;
    }

    private static void setProfiles(Client c, JsonObject mp) {
        c.notificationProfiles.clear();
        if (mp.has("notificationProfiles")) {
            for (JsonElement e : mp.getAsJsonArray("notificationProfiles")) {
                c.notificationProfiles.add(e.getAsString());
            }
        }
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String newPop() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static JsonObject status(int code, String description) {
        JsonObject r = new JsonObject();
        r.addProperty("statusCode", code);
        r.addProperty("statusDescription", description);
        return r;
    }

    static String str(JsonObject o, String name, String dflt) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : dflt;
    }

    private static int num(JsonObject o, String name, int dflt) {
        return o.has(name) ? o.get(name).getAsInt() : dflt;
    }

    private static String first(JsonObject params, String name) {
        return params.has(name) ? params.getAsJsonArray(name).get(0).getAsString() : null;
    }
}
