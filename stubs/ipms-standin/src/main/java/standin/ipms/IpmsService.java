// A stand-in for the IPMS server (test use only): the IPMS endpoint. It DEP-decodes the request,
// dispatches on the JSON "method" and answers with a DEP frame, or with a bare 401 carrying
// "WWW-Authenticate: X-IPMS" when a token request has no valid session.
package standin.ipms;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class IpmsService implements TlsHttpListener.Handler {

    static final String CONTENT_TYPE = "application/vnd.welrotec.ipms.client+json";

    private final DepCodec dep;
    private final MidService mid;
    private final String domain;

    IpmsService(DepCodec dep, MidService mid, String domain) {
        this.dep = dep;
        this.mid = mid;
        this.domain = domain;
    }

    @Override
    public TlsHttpListener.Reply handle(Map<String, String> headers, byte[] body) {
        if (!CONTENT_TYPE.equals(headers.get("content-type"))) {
            return new TlsHttpListener.Reply(415, "Unsupported Media Type", null);
        }
        DepCodec.Request r;
        try {
            r = dep.decode(body);
        } catch (DepCodec.DepException e) {
            log("DEP frame refused, status " + e.status + ": " + e.getMessage());
            return frame(error(null, e.status));
        }
        String op = "?";
        try {
            JsonObject req = JsonParser.parseString(new String(r.json, StandardCharsets.UTF_8)).getAsJsonObject();
            op = MidService.str(req, "method", "?");
            JsonObject sec = req.has("securityParameters") ? req.getAsJsonObject("securityParameters") : new JsonObject();
            JsonObject mp = req.has("methodParameters") ? req.getAsJsonObject("methodParameters") : new JsonObject();
            JsonObject resp;
            if (!req.has("version") || req.get("version").getAsInt() != 2 || !domain.equals(MidService.str(sec, "domain", null))) {
                resp = MidService.status(1, "Bad version or domain");
            } else if (op.equals("REGISTER")) {
                resp = mid.register(sec, mp);
            } else if (op.equals("AUTHENTICATE")) {
                resp = mid.authenticate(sec);
            } else if (op.equals("GET_MESSAGE") || op.equals("POST_MESSAGE") || op.equals("UPDATE_NOTIFICATION_PROFILE")) {
                MidService.Client c = mid.sessionClient(MidService.str(sec, "clientId", null), headers.get("authorization"));
                if (c == null) {
                    log(op + " -> 401 (no valid session)");
                    TlsHttpListener.Reply unauthorized = new TlsHttpListener.Reply(401, "Unauthorized", null);
                    unauthorized.headers.put("WWW-Authenticate", "X-IPMS");
                    return unauthorized;
                }
                if (!c.authToken.equals(MidService.str(sec, "authToken", null))) {
                    resp = MidService.status(2, "Unknown client or token");
                } else if (op.equals("GET_MESSAGE")) {
                    resp = mid.getMessage(c);
                } else if (op.equals("POST_MESSAGE")) {
                    resp = mid.postMessage(c, mp);
                } else {
                    resp = mid.updateProfiles(c, mp);
                }
            } else {
                resp = MidService.status(1, "Unsupported method");
            }
            log(op + " -> " + resp.get("statusCode") + " " + resp.get("statusDescription").getAsString());
            return frame(dep.encode(r, resp.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            log(op + " failed: " + e);
            return frame(error(r.nonce, 20));
        }
    }

    private static byte[] error(byte[] nonce, int status) {
        try {
            return DepCodec.error(nonce, status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TlsHttpListener.Reply frame(byte[] body) {
        TlsHttpListener.Reply reply = new TlsHttpListener.Reply(200, "OK", body);
        reply.headers.put("Content-Type", CONTENT_TYPE);
        return reply;
    }

    static void log(String line) {
        System.out.println("[ipms] " + line);
    }
}
