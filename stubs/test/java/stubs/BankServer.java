// Stand-in for the bank's server: a JDK HttpServer on a loopback port, with its data in stubs/test/bank-data.json.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CryptoHelper;

public final class BankServer {

    /** Endpoint name (the last path segment of the URL) to its handler. */
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static JsonObject data;

    private BankServer() {
    }

    /** Starts the server once, loads the data file and points the app at it (system property bank.server). */
    public static synchronized HttpServer start() throws IOException {
        if (server != null) {
            return server;
        }
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/test/bank-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        ROUTES.clear();
        // the public-IP lookup answers the caller's address
        register("ip", ex -> text(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress()));
        // endpoint groups, one line each: GroupName.register();
        BranchEndpoints.register();
        StartupEndpoints.register();
        RegistrationEndpoints.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", BankServer::dispatch);
        server.start();
        System.setProperty("bank.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("bank.server");
    }

    public static void register(String endpoint, HttpHandler handler) {
        ROUTES.put(endpoint, handler);
    }

    /** The data file's top-level section of that name (each endpoint group owns one); changes stay in memory. */
    public static JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler handler = ROUTES.get(path.substring(path.lastIndexOf('/') + 1));
            if (handler == null) {
                text(ex, 404, "ERROR: unknown endpoint " + path);
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException e) {
            text(ex, 500, "ERROR: " + e);
        } finally {
            ex.close();
        }
    }

    public static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The request body as JSON; an empty body gives an empty object. */
    public static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = body(ex);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** The request header of that name (case-insensitive), or null. */
    public static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body);
    }

    public static void json(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString());
    }

    /** Encrypts a JSON answer as the app expects it from the bank (CryptoHelper's payload form). */
    public static String encrypt(Object json) {
        return CryptoHelper.encryptPayload(json.toString());
    }

    /** Decrypts a payload the app encrypted with CryptoHelper.encryptPayload. */
    public static String decrypt(String text) {
        return CryptoHelper.decryptPayload(text);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
