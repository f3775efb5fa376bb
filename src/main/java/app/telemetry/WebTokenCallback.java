package app.telemetry;

import android.webkit.ValueCallback;

import androidx.appcompat.widget.GuardCheck;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belnevio.uba.WebTokenPayload;

/**
 * Receives a web token as a JSON string, parses it, and enqueues it as a
 * {@link EventType#WEB_TOKEN} event.
 */
public final class WebTokenCallback implements ValueCallback {

    public final UbaSessionManager tracker;

    public WebTokenCallback(UbaSessionManager tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onReceiveValue(Object value) {
        UbaSessionManager ubaSessionManager = this.tracker;
        String token = (String) value;
        // The value is JSON text, so a string token arrives quoted; parsing strips the quotes.
        // Malformed input makes Gson throw out of this callback.
        JsonElement element = JsonParser.parseString(token);

        int counter = UbaSessionManager.sCounter;
        if (GuardCheck.compute(counter, 1, counter, 2) != 0) {
            UbaSessionManager.sCounter = 8;
            UbaSessionManager.sFlag = 8;
        }

        // A JSON null result drops the event silently; non-primitive elements make getAsString
        // throw.
        String webToken = element.isJsonNull() ? null : element.getAsString();
        if (webToken == null) {
            return;
        }

        // Unlike the store's getters, this envelope gets no pid and is enqueued directly, not kept
        // in a per-id map.
        PayloadEnvelope event = new PayloadEnvelope();
        event.setTimestamp(System.currentTimeMillis());
        event.setSessionId(ubaSessionManager.sessionId);
        event.bundleSessionId = ubaSessionManager.ubaSessionId;
        event.type = EventType.WEB_TOKEN;
        event.setPayload(new WebTokenPayload(webToken));
        ubaSessionManager.enqueue(event);
    }
}
