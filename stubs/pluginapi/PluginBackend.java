// Stand-in for the card plug-in's backend (its config, API, banner, image and certificate hosts), which
// can't be had here: an HTTPS server on this machine. Service calls are POST
// /{service}/{clientVersion}/{platform}/{release}/{endpoint} with the body [clientInfo, {request_type, ...}];
// it checks the X-GPS-Signature header (HMAC-SHA256 of the body, keyed as the plug-in keys it) and, for
// endpoints that need one, the authorization session key it handed out; each endpoint answers from the
// state kept in this process (handlers are registered by endpoint name). Other paths serve the files a
// run or test gives it (config.json, banners, the certificate).
package pluginapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public final class PluginBackend implements Closeable {

    /** One service call as the backend saw it. */
    public static final class Call {
        public final String endpoint;
        public final JsonObject clientInfo;
        public final JsonObject body;
        public final String sessionKey;

        Call(String endpoint, JsonObject clientInfo, JsonObject body, String sessionKey) {
            this.endpoint = endpoint;
            this.clientInfo = clientInfo;
            this.body = body;
            this.sessionKey = sessionKey;
        }
    }

    /** Answers one endpoint from the backend's state; the answer is the response's JSON object. */
    public interface Handler {
        JsonObject handle(Call call, PluginBackend backend) throws IOException;
    }

    private final HttpsServer server;

    private final String signingKey;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Endpoints answered only with a session key this backend handed out. */
    public final Set<String> sessionEndpoints = ConcurrentHashMap.newKeySet();

    /** Session keys handed out and still valid. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();

    /** The backend's state: users, accounts, activity, payments ..., kept by the handlers. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    /** Service calls in the order they came. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();

    /** Requests refused for their signature. */
    public final List<String> badSignatures = new CopyOnWriteArrayList<>();

    /**
     * @param signingKey the key data the plug-in signs with (its client name); the plug-in's signer
     *                   completes it with the same suffix before keying the HMAC
     */
    public PluginBackend(SSLContext tls, int port, String signingKey) throws IOException {
        this.signingKey = signingKey;
        server = bind(port);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Waits while another test process on this machine holds the port (test runs may overlap). */
    private static HttpsServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (attempt > 3000) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public void on(String endpoint, Handler handler) {
        handlers.put(endpoint, handler);
    }

    /** A file served at the path, for GET. */
    public void putFile(String path, byte[] body) {
        files.put(path, body);
    }

    /** Hands out a new session key, which the response's authorization header carries. */
    public String openSession() {
        String key = UUID.randomUUID().toString();
        sessions.add(key);
        return key;
    }

    public Call lastCall(String endpoint) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).endpoint.equals(endpoint)) {
                return calls.get(i);
            }
        }
        return null;
    }

    String sign(byte[] data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((signingKey + "SIGNING_KEY_SUFFIX").getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = files.get(path);
                respond(exchange, file == null ? 404 : 200, file, null);
                return;
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String signature = exchange.getRequestHeaders().getFirst("X-GPS-Signature");
            if (signature == null || !signature.equals(sign(body))) {
                badSignatures.add(endpoint);
                respond(exchange, 403, error("bad_signature"), null);
                return;
            }
            JsonArray parts = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            JsonObject clientInfo = parts.get(0).getAsJsonObject();
            JsonObject data = parts.size() > 1 ? parts.get(1).getAsJsonObject() : new JsonObject();
            String sessionKey = exchange.getRequestHeaders().getFirst("authorization");
            Call call = new Call(endpoint, clientInfo, data, sessionKey);
            calls.add(call);
            if (sessionEndpoints.contains(endpoint) && (sessionKey == null || !sessions.contains(sessionKey))) {
                respond(exchange, 200, error("session_timeout"), null);
                return;
            }
            Handler handler = handlers.get(endpoint);
            if (handler == null) {
                respond(exchange, 404, error("unknown_endpoint"), null);
                return;
            }
            JsonObject answer = handler.handle(call, this);
            JsonElement newSession = answer.remove("__session");
            respond(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8),
                    newSession == null ? null : newSession.getAsString());
        } catch (RuntimeException e) {
            respond(exchange, 500, error("server_error"), null);
        }
    }

    /** An answer whose "message" object carries the code, action and message the plug-in reads. */
    public static JsonObject answer(String code, String action, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("action", action);
        if (!message.isEmpty()) {
            status.addProperty("message", message);
        }
        JsonObject answer = new JsonObject();
        answer.add("message", status);
        return answer;
    }

    /** A response carrying only an error status, as the plug-in reads it. */
    public static byte[] error(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_status", status);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, byte[] body, String sessionKey) throws IOException {
        if (sessionKey != null) {
            exchange.getResponseHeaders().add("authorization", sessionKey);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
