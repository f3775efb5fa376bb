// Stand-in for the fraud-prevention beacon SDK's client (not served by the registries here): start
// keeps the application context and session id, buildPayload makes the JSON beacon for a visited
// URL, and send posts it to the given endpoint.
package beacon;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class BeaconClient {

    public static BeaconClient instance;

    public Context appContext;

    public String sessionId;

    public void start(Context context, String sessionId) {
        this.appContext = context.getApplicationContext();
        this.sessionId = sessionId;
        instance = this;
    }

    public String buildPayload(String url) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("session_id", sessionId);
        payload.put("href", url);
        payload.put("app_id", appContext.getPackageName());
        payload.put("timestamp", System.currentTimeMillis());
        return payload.toString();
    }

    public static void send(Object payload, String endpoint) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.valueOf(payload).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("Beacon refused: HTTP " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }
}
