package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;

/**
 * Payload for key presses: per view, the data typed at each time, in milliseconds after the first
 * recorded press, written as {"t":time,"c":count,"k":{view:{offset:data}}}.
 */
public final class KeyPressPayload extends Payload {
    public static final Object lock = new Object();
    public long timestamp;
    public volatile int count;
    public GroupedKeyValues keys = new GroupedKeyValues();

    /** What the text watcher tells of a press; it sends NONE. */
    public enum InputFlag {
        NONE
    }

    public final void record(String view, String data, EnumSet<InputFlag> flags) {
        synchronized (lock) {
            long currentTime = System.currentTimeMillis();
            if (this.keys.groups.isEmpty()) {
                this.timestamp = currentTime;
            }
            this.keys.addEntry(view, String.valueOf(currentTime - this.timestamp), data);
            this.count++;
        }
    }

    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("t").value(this.timestamp);
        writer.name("c").value(this.count);
        writer.name("k");
        writer.beginObject();
        for (Map.Entry<String, KeyValueBuffer> group : this.keys.groups.entrySet()) {
            writer.name(group.getKey());
            writer.beginObject();
            for (Map.Entry<String, String> entry : group.getValue().inner.entrySet()) {
                writer.name(entry.getKey()).value(entry.getValue());
            }
            writer.endObject();
        }
        writer.endObject();
        writer.endObject();
    }
}
