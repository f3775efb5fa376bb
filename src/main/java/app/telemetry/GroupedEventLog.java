/*
 * Holds named groups of time-stamped x/y samples and writes them as a JSON payload. Each map key
 * becomes a key inside a nested "b" object, and its value is an array of that group's samples,
 * each written by Sample.writeTo. The top level also carries a timestamp and a count.
 */
package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class GroupedEventLog extends Payload {
    public ConcurrentHashMap groups = new ConcurrentHashMap();
    public long timestamp;
    /**
     * Because the field is volatile, a write from another thread is visible to the next
     * serialization. The count is written as it is set and is not derived from the samples.
     */
    public volatile int count;
    public static final Object lock = new Object();

    public GroupedEventLog() {
    }

    @Override
    public final void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("t").value(this.timestamp);
        jsonWriter.name("c").value((long)this.count);
        // With no groups, the "b" key is omitted, so the output is just the "t" and "c" fields.
        if (this.groups != null && !this.groups.isEmpty()) {
            jsonWriter.name("b");
            jsonWriter.beginObject();
            Iterator groupIterator = this.groups.entrySet().iterator();

            while(groupIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)groupIterator.next();
                // Each key must be a String and each value a Vector of Sample, or these casts
                // throw ClassCastException.
                jsonWriter.name((String)entry.getKey());
                jsonWriter.beginArray();
                // The samples are copied first, as a writer may add to the Vector meanwhile.
                Iterator sampleIterator = new Vector((Vector)entry.getValue()).iterator();

                while(sampleIterator.hasNext()) {
                    GroupedEventLog.Sample sample = (GroupedEventLog.Sample)sampleIterator.next();
                    sample.writeTo(jsonWriter);
                }

                jsonWriter.endArray();
            }

            jsonWriter.endObject();
        }

        jsonWriter.endObject();
    }

    public static final class Sample {
        public long time;
        public int x;
        public int y;

        public final void writeTo(JsonWriter jsonWriter) throws IOException {
            jsonWriter.beginObject();
            jsonWriter.name("t").value(this.time);
            jsonWriter.name("x").value((long)this.x);
            jsonWriter.name("y").value((long)this.y);
            jsonWriter.endObject();
        }

        public Sample(long time, int x, int y) {
            this.time = time;
            this.x = x;
            this.y = y;
        }
    }
}
