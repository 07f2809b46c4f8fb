/*
 * Stand-in, written for this project, for the two outside hosts of the ApMediation SDK
 * (com.sellerio.apmediationsdk): its remote JSON config host (cdn.mediation-sdk.example,
 * GET /androidm/<ap_config_id>.json, answered from the file <ap_config_id>.json in
 * stubs/standin/mediation/data) and its log intake (POST /api/v2/logs, where ApLogger sends its
 * event and log payloads, plain or gzip; they are recorded in memory, and GET /api/v2/logs lists
 * them as a JSON array). The SDK reaches it through the system property "apmediation.server"
 * (default http://127.0.0.1:8093). Plain JDK code (com.sun.net.httpserver); see README.md here.
 */
package standin.mediation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class ConfigServer {

    /** The system property the SDK reads its server from (see ApMediationUtils.serverBase). */
    public static final String PROPERTY = "apmediation.server";
    public static final int DEFAULT_PORT = 8093;

    private final HttpServer http;
    private final File dataDir;
    private final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> postedLogs = Collections.synchronizedList(new ArrayList<String>());

    private ConfigServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/androidm/", this::config);
        http.createContext("/api/v2/logs", this::logs);
        http.start();
    }

    /** Serves the config files of the folder in the system property "standin.mediation.data". */
    public static ConfigServer start(int port) {
        return start(port, new File(System.getProperty("standin.mediation.data", "stubs/standin/mediation/data")));
    }

    public static ConfigServer start(int port, File dataDir) {
        try {
            return new ConfigServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the mediation config server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the "apmediation.server" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The config ids asked for, in order. */
    public List<String> configRequests() {
        synchronized (configRequests) {
            return new ArrayList<>(configRequests);
        }
    }

    /** The JSON payloads posted to the log intake, in order (gzip bodies unpacked). */
    public List<String> postedLogs() {
        synchronized (postedLogs) {
            return new ArrayList<>(postedLogs);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void config(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/androidm/".length());
        if (!"GET".equals(ex.getRequestMethod()) || !name.endsWith(".json") || name.contains("/")) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        configRequests.add(name.substring(0, name.length() - ".json".length()));
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "No config " + name);
            return;
        }
        send(ex, 200, "application/json", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void logs(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            StringBuilder json = new StringBuilder("[");
            for (String log : postedLogs()) {
                json.append(json.length() > 1 ? "," : "").append(log);
            }
            send(ex, 200, "application/json", json.append(']').toString());
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "Method not allowed");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String payload = new String(body, StandardCharsets.UTF_8);
        postedLogs.add(payload);
        System.out.println("ConfigServer: log posted: " + payload);
        // ApLogger counts a log as stored when the intake answers "ok".
        send(ex, 200, "text/plain", "ok");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server from the project root: port 8093 unless given. */
    public static void main(String[] args) {
        ConfigServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Mediation config server on " + server.baseUrl() + ", configs from " + server.dataDir);
    }
}
