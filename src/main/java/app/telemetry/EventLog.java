/*
 * Keeps a bounded log of leveled messages and writes it as a JSON payload. addEntry and
 * serializeToJsonWriter lock the same instance, so the entry list never changes while it is being
 * written. Each entry's time is the number of milliseconds since the log was created.
 */
package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public final class EventLog extends Payload {
    // state for the GuardCheck.compute parity checks
    public static int sCounter;
    public static int sFlag;
    public long startTime;
    public LinkedList entries = new LinkedList();
    /**
     * Counts every addEntry call, including entries that were later dropped, so "c" can exceed the
     * number of entries written.
     */
    public long eventCount = 0;

    public EventLog() {
        this.startTime = System.currentTimeMillis();
    }

    public final void addEntry(int level, String message) {
        synchronized (this) {
            if (message == null) {
                message = "null message";
            }
            // This is elapsed time, not wall time: for a log created at 1000 ms and written to at
            // 1250 ms, the entry records 250.
            long timestamp = System.currentTimeMillis() - this.startTime;
            this.eventCount++;
            // Keep at most 50 entries, dropping the oldest one first.
            if (this.entries.size() >= 50) {
                this.entries.remove();
            }
            this.entries.add(new EventLog.Entry(level, message, timestamp));
        }
    }

    @Override
    public final synchronized void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("t").value(this.startTime);
        jsonWriter.name("c").value(this.eventCount);
        jsonWriter.name("e");
        jsonWriter.beginArray();

        // endObject runs as the loop's update step, so it closes each entry's object after that
        // entry's fields are written.
        for(Iterator iterator = this.entries.iterator(); iterator.hasNext(); jsonWriter.endObject()) {
            EventLog.Entry entry = (EventLog.Entry)iterator.next();
            jsonWriter.beginObject();
            jsonWriter.name("m").value(entry.message);
            jsonWriter.name("c").value((long)entry.level);
            jsonWriter.name("t").value(entry.elapsed);
        }

        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    public static final class Entry {
        public String message;
        public int level;
        public long elapsed;

        public Entry(int level, String message, long elapsed) {
            // Messages are cut to their first 255 chars, so a 300-char message keeps indices 0 to
            // 254.
            this.message = message.substring(0, Math.min(message.length(), 255));
            this.level = level;
            this.elapsed = elapsed;
        }
    }
}
