package com.welrotec.mobileid.standaloneapplication;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: makes sure the IPMS stand-in (stubs/ipms-standin) runs on 127.0.0.1, spawning it
 * once per test JVM when its control port does not answer, and talks to that control port.
 */
public final class StandIn {
    /**
     * The control port; the server counts as running only if a socket can connect here.
     */
    private static final int ADMIN_PORT = 18480;
    /**
     * The process started by ensureRunning(); a shutdown hook destroys it when the JVM exits.
     */
    private static Process sProcess;

    private StandIn() {
    }

    /**
     * It is synchronized so that two callers cannot both find the port silent and start two
     * processes. A server already answering is reused, even one this JVM did not start.
     */
    public static synchronized void ensureRunning() throws Exception {
        if (answers()) {
            return;
        }
        // The jar path can be overridden with the system property standin.jar.
        File jar = new File(System.getProperty("standin.jar", "stubs/ipms-standin/target/ipms-standin.jar"));
        if (!jar.isFile()) {
            throw new IllegalStateException("Build the stand-in first: mvn -f stubs/ipms-standin package");
        }
        File log = new File("target/standin.log");
        // Runs the jar with the same Java installation as the tests, with standard output and
        // errors both going to target/standin.log.
        sProcess = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
        // Waits up to 300 × 100 ms, about 30 seconds, for "ready" to appear in the log. If the
        // process exits first it stops early, and either way it then throws.
        for (int i = 0; i < 300; i++) {
            if (log.isFile() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ready")) {
                return;
            }
            if (!sProcess.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("The IPMS stand-in did not start; see " + log);
    }

    private static boolean answers() {
        // Any failure to connect, such as a refused or timed-out connection, counts as not
        // running.
        try (Socket ignored = new Socket("127.0.0.1", ADMIN_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** POSTs JSON to the control port, e.g. post("/admin/enrolments", "{\"profile\":\"loa3\"}"). */
    public static JsonElement post(String path, String json) throws Exception {
        return call("POST", path, json);
    }

    /** GETs JSON from the control port, e.g. get("/admin/transactions/" + tx). */
    public static JsonElement get(String path) throws Exception {
        return call("GET", path, null);
    }

    private static JsonElement call(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + ADMIN_PORT + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above it reads the error stream, so error replies are parsed as JSON
        // too instead of the call throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
