package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Payload containing a category string and an ordered list of key values.
 */
public final class KeyListPayload extends Payload {
    public String category;
    public List<String> keys;

    /**
     * Emits {"c": category, "k": [keys...]} in list order; a null keys list throws a
     * NullPointerException after "k" is already written, leaving the writer mid-object.
     */
    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("c").value(category);
        writer.name("k");
        writer.beginArray();

        Iterator<String> iterator = keys.iterator();
        while (true) {
            if (!iterator.hasNext()) break;

            int count = sKeyCount;
            if (GuardCheck.compute(sKeyLimit, count, count, 2) != sKeyFlag) {
                sKeyCount = 32;
                sKeyFlag = 32;
            }

            String key = iterator.next();
            // Duplicate keys are written as many times as they occur; an empty list yields "k":[].
            writer.value(key);

            int next = sKeyCount;
            if (GuardCheck.compute(next, 1, next, 2) != 0) {
                sKeyCount = 98;
                sKeyFlag = 51;
            }
        }

        writer.endArray();
        writer.endObject();
    }

    public static int sKeyCount = 1;
    public static int sKeyLimit = 1;
    public static int sKeyFlag;
}
