// Stand-in for the app's configuration server (configuration-api.example) and its bundle host, which
// can't be had here: an HTTPS server on this machine that answers GET /version with the config a run
// or test gives it, and GET of a bundle path with the bundle file it was given.
package configapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class ConfigApiServer implements Closeable {

    private final HttpsServer server;

    private volatile String config;

    private final Map<String, byte[]> bundles = new ConcurrentHashMap<>();

    /** Paths with their query, in the order they were asked for. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ConfigApiServer(SSLContext tls, int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The JSON that /version answers; null answers 404. */
    public void setConfig(String json) {
        this.config = json;
    }

    /** A bundle file served at the given path (BaseUrl's path followed by FileName). */
    public void putBundle(String path, byte[] body) {
        bundles.put(path, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = path.equals("/version")
                ? (config == null ? null : config.getBytes(StandardCharsets.UTF_8))
                : bundles.get(path);
        if (!"GET".equals(exchange.getRequestMethod()) || body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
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
