package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;

/**
 * Payload for events that include both a string title/label and a time
 * value.
 */
public final class TitledTimePayload extends Payload {
    public String title;
    public long time;

    public static int sCounter = 55;
    public static int sFlag;

    public TitledTimePayload(String title, long time) {
        this.title = title;
        this.time = time;
    }

    /**
     * Writes an object of shape {"tit": title, "t": time}; a null title is written as JSON null by
     * JsonWriter.
     */
    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("tit").value(title);

        int check = (sCounter + 1) * sCounter;
        if (check % 2 != sFlag) {
            sCounter = 8;
            sFlag = 53;
        }

        // Time goes out as a raw long with no unit conversion.
        writer.name("t").value(time);
        writer.endObject();
    }
}
