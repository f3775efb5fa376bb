/*
 * A payload that carries a single timestamp and writes it as an object with one "t" field,
 * wherever an envelope places it.
 */
package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;

public final class TimestampPayload3 extends Payload {
    public long timestamp;

    public TimestampPayload3(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("t").value(this.timestamp);
        jsonWriter.endObject();
    }
}
