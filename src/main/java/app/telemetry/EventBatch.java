/*
 * Serializes a batch of envelopes as one JSON object: a fixed version 1, the batch timestamp, an
 * optional user token, and a "payload" array that each envelope fills through its own writeTo, in
 * list order.
 */
package app.telemetry;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class EventBatch {
    public List<PayloadEnvelope> events;
    public String userToken = null;
    public long timestamp;

    public EventBatch() {
    }

    public final void writeTo(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("v").value((long)1);
        jsonWriter.name("timestamp").value(this.timestamp);
        // When no token is set, the "utok" key is left out entirely rather than written as null.
        if (this.userToken != null) {
            jsonWriter.name("utok").value(this.userToken);
        }

        jsonWriter.name("payload");
        jsonWriter.beginArray();
        Iterator<PayloadEnvelope> iterator = this.events.iterator();

        while(iterator.hasNext()) {
            PayloadEnvelope envelope = (PayloadEnvelope)iterator.next();
            envelope.writeTo(jsonWriter);
        }

        jsonWriter.endArray();
        jsonWriter.endObject();
    }
}
