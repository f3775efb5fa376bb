/*
 * Wraps one Payload with its metadata and writes both as a single JSON object. The payload's own
 * output goes under "pay", followed by the version, type code, pid, location, session ids,
 * timestamp, a fixed platform marker and the user flag.
 */
package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;

public final class PayloadEnvelope {
    public EventType type;
    public String location;
    public String bundleSessionId;
    public long timestamp;
    public String sessionId;
    public long pid;
    public boolean userFlag = false;
    public Payload payload;

    /**
     * The location is kept as the decimal text of the pid, so 4321 gives "4321".
     */
    public final void setPid(long pid) {
        this.pid = pid;
        this.location = String.valueOf(pid);
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void writeTo(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("pay");
        // The payload writes its value directly under "pay", so it must emit exactly one JSON
        // value.
        this.payload.serializeToJsonWriter(jsonWriter);
        jsonWriter.name("v").value((long)1);
        jsonWriter.name("type").value(this.type.code);
        jsonWriter.name("pid").value(this.pid);
        jsonWriter.name("loc").value(this.location);
        // "sid" is omitted when unset, while "bsid" and "loc" are always written, as null if
        // unset.
        if (this.sessionId != null) {
            jsonWriter.name("sid").value(this.sessionId);
        }

        jsonWriter.name("bsid").value(this.bundleSessionId);
        jsonWriter.name("ts").value(this.timestamp);
        jsonWriter.name("plat").value("a");
        jsonWriter.name("u").value(this.userFlag);
        jsonWriter.endObject();
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setPayload(Payload payload) {
        this.payload = payload;
    }

    public final Payload getPayload() {
        return this.payload;
    }
}
