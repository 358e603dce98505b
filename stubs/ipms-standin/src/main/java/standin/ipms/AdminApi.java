// A stand-in for the IPMS server (test use only): the plain HTTP control port on 127.0.0.1 for
// tests and the start (enrolments, queued operations, transaction results, sessions). JSON in and out.
package standin.ipms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class AdminApi {

    private final MidService mid;
    private final HttpServer server;
    private final Gson gson = new Gson();

    AdminApi(int port, MidService mid) throws IOException {
        this.mid = mid;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/admin/", this::handle);
    }

    void start() {
        server.start();
    }

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            out = route(x.getRequestMethod(), x.getRequestURI().getPath(), in);
            if (out == null) {
                code = 404;
                out = error("not found");
            }
        } catch (RuntimeException e) {
            code = 400;
            out = error(e.toString());
        } catch (Exception e) {
            code = 500;
            out = error(e.toString());
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(String method, String path, JsonObject in) throws Exception {
        String[] seg = path.substring("/admin/".length()).split("/");
        boolean post = method.equals("POST");
        if (post && seg.length == 1 && (seg[0].equals("enrolments") || seg[0].equals("enrollments"))) {
            MidService.Enrolment e = mid.enrol(in);
            JsonObject r = new JsonObject();
            r.addProperty("userId", e.userId);
            r.addProperty("registrationCode", e.registrationCode);
            r.addProperty("popCode", e.popCode);
            r.addProperty("msisdn", e.msisdn);
            r.addProperty("profile", e.profile);
            String qr = MidService.qr(e);
            r.addProperty("qr", qr);
            r.addProperty("deepLinkSegment", URLEncoder.encode(qr, StandardCharsets.UTF_8));
            return r;
        }
        if (post && seg.length == 1 && seg[0].equals("operations")) {
            MidService.Client c = mid.findClient(MidService.str(in, "clientId", null), MidService.str(in, "userId", null));
            if (c == null) {
                return null;
            }
            MidService.Txn t = mid.queue(c, MidService.str(in, "op", ""), in, null);
            JsonObject r = new JsonObject();
            r.addProperty("tx", t.tx);
            r.addProperty("messageId", t.messageId);
            r.addProperty("popCode", t.popCode);
            return r;
        }
        if (!post && seg.length == 2 && seg[0].equals("transactions")) {
            MidService.Txn t = mid.txn(seg[1]);
            return t == null ? null : gson.toJsonTree(t);
        }
        if (!post && seg.length == 1 && seg[0].equals("clients")) {
            return gson.toJsonTree(mid.clients());
        }
        if (post && seg.length == 3 && seg[0].equals("clients") && seg[2].equals("expire-session")) {
            MidService.Client c = mid.findClient(seg[1], null);
            if (c == null) {
                return null;
            }
            mid.expireSession(c);
            return MidService.status(0, "OK");
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", message);
        return r;
    }
}
